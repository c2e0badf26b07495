package app.media;

/**
 * The type of a remote controller's identity: package name, pid and uid.
 */
interface RemoteUserInfoKey {
}
