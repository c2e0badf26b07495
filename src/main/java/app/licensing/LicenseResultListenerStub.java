/*
 * Receiving side of the license result callback. Incoming binder transactions are unpacked and
 * dispatched to onLicenseResult, which concrete subclasses implement.
 */
package app.licensing;

/** The base Java class of the {@code ILicenseResultListener} AIDL interface
 *
 */
public abstract class LicenseResultListenerStub
    extends android.os.Binder implements LicenseResultListener {
    public LicenseResultListenerStub() {
        // Attaching under this descriptor lets queryLocalInterface return this same object for
        // in-process callers.
        this.attachInterface(this, "com.android.vending.licensing.ILicenseResultListener");
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(
            int code, android.os.Parcel data, android.os.Parcel reply, int flags)
            throws android.os.RemoteException {
        if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION
                && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
            // Call transactions must carry the matching interface token, or enforceInterface
            // throws a SecurityException.
            data.enforceInterface("com.android.vending.licensing.ILicenseResultListener");
        }
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.android.vending.licensing.ILicenseResultListener");
                return true;
            }
            // Transaction 1 reads an int and then two strings, so the sender must write them in
            // that order. No reply is written.
            case 1: {
                // onLicenseResult
                int _arg0 = data.readInt();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                this.onLicenseResult(_arg0, _arg1, _arg2);
                return true;
            }
            default: {
                // Any other code falls back to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
