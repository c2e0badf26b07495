/*
 * Pairs a platform RemoteUserInfo with the base identity fields. It can be built from an existing
 * platform object or from a raw package, pid and uid.
 */
package app.media;

import android.media.session.MediaSessionManager;

final class RemoteUserInfoImpl extends RemoteUserInfoBase {
    final MediaSessionManager.RemoteUserInfo userInfo;

    RemoteUserInfoImpl(MediaSessionManager.RemoteUserInfo userInfo) {
        super(userInfo.getPackageName(), userInfo.getPid(),
                userInfo.getUid());
        this.userInfo = userInfo;
    }

    static String getPackageName(MediaSessionManager.RemoteUserInfo remoteUserInfo) {
        return remoteUserInfo.getPackageName();
    }

     /* package */ RemoteUserInfoImpl(String packageName, int pid, int uid) {
        super(packageName, pid, uid);
        // The platform object is created from the same three values, so it matches the base fields
        // used for equality.
        userInfo = RemoteUserInfoCompat.createRemoteUserInfo(packageName, pid, uid);
    }
}
