/*
 * Binder interface for storage operations keyed by byte arrays or names, each taking a
 * ServiceCallback that receives the outcome. cancelRequest takes only that callback.
 */
package remote;

import android.os.IInterface;

public interface StorageService extends IInterface {
    void uploadData(byte[] data, ServiceCallback cb);
    void downloadData(byte[] data, ServiceCallback cb);
    void cancelRequest(ServiceCallback cb);
    void fetchByName(String name, ServiceCallback cb);
    void sendPayload(byte[] data, ServiceCallback cb);
    void queryByName(String name, ServiceCallback cb);
    void syncData(byte[] data, ServiceCallback cb);
    void deleteByName(String name, ServiceCallback cb);
}
