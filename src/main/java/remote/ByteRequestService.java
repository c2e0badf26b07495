/*
 * Binder interface that sends a byte-array query, singly or as a batch, and reports the outcome
 * through a ServiceCallback.
 */
package remote;

import android.os.IInterface;

public interface ByteRequestService extends IInterface {
    void sendRequest(byte[] query, ServiceCallback cb);
    void sendBatch(byte[] query, ServiceCallback cb);
}
