/*
 * Binder callback that reports either a failure message or the result bytes of a request.
 */
package remote;

import android.os.IInterface;

public interface ServiceCallback extends IInterface {
    void onFailure(String error);
    void onSuccess(byte[] result);
}
