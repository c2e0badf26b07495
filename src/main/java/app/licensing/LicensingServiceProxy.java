/*
 * Client-side binder proxy. checkLicense packs its arguments into a parcel in the order the
 * service reads them and sends the parcel without waiting for a reply. Any answer can only come
 * back through the listener's binder.
 */
package app.licensing;

import com.android.vending.licensing.ILicensingService;

/**
 * Calls a remote {@code ILicensingService} through its binder: transaction 1 carries the nonce,
 * the package name and the listener's binder, one way.
 */
class LicensingServiceProxy implements ILicensingService {
    private final android.os.IBinder remote;

    LicensingServiceProxy(android.os.IBinder remote) {
        this.remote = remote;
    }

    @Override
    public android.os.IBinder asBinder() {
        return remote;
    }

    @Override
    public void checkLicense(long nonce, String packageName, LicenseResultListener listener)
            throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        try {
            // The token goes first so the receiving side can check that the parcel belongs to this
            // interface; the fields after it must keep this order.
            data.writeInterfaceToken("com.android.vending.licensing.ILicensingService");
            data.writeLong(nonce);
            data.writeString(packageName);
            // A null listener is written as a null binder.
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // FLAG_ONEWAY returns without waiting for the service, which is why there is no reply
            // parcel.
            remote.transact(android.os.IBinder.FIRST_CALL_TRANSACTION, data, null,
                    android.os.IBinder.FLAG_ONEWAY);
        } finally {
            // The parcel is recycled even when transact throws RemoteException.
            data.recycle();
        }
    }
}
