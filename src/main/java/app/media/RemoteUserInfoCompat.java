package app.media;

import android.media.session.MediaSessionManager;

/** A compatibility class for the {@code android.media.session.MediaSessionManager.RemoteUserInfo}.
 *
 *
 */

public abstract class RemoteUserInfoCompat {
    /** Creates {@code MediaSessionManager.RemoteUserInfo}
     */
    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(
            String packageName, int pid, int uid) {
        // MediaSessionManager.RemoteUserInfo exists only from API 28, so this call needs that
        // level or newer.
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }
}
