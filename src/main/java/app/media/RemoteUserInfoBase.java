/*
 * Identifies a remote caller by package name, pid and uid. Equality ignores the pid whenever
 * either side's pid is negative.
 */
package app.media;

import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

class RemoteUserInfoBase implements RemoteUserInfoKey {
    private String packageName;
    private int pid;
    private int uid;

    RemoteUserInfoBase(String packageName, int pid, int uid) {
        this.packageName = packageName;
        this.pid = pid;
        this.uid = uid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RemoteUserInfoBase)) {
            return false;
        }
        RemoteUserInfoBase otherComp = (RemoteUserInfoBase) obj;
        // Example: (pkg, -1, 1000) equals (pkg, 42, 1000), but (pkg, 41, 1000) and (pkg, 42, 1000)
        // differ.
        if (this.pid < 0 || otherComp.pid < 0) {
            // If any of the two has invalid pid, compare package name && uid.
            return TextUtils.equals(this.packageName, otherComp.packageName)
                    && this.uid == otherComp.uid;
        }
        return TextUtils.equals(this.packageName, otherComp.packageName)
                && this.pid == otherComp.pid
                && this.uid == otherComp.uid;
    }

    @Override
    public int hashCode() {
        // The pid is left out of the hash, so objects that are equal under the negative-pid rule
        // still hash alike.
        return ObjectsCompat.hash(packageName, uid);
    }
}
