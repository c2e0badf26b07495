// Stands in for the store's licence server, which can't be had here: it always refuses.
package com.android.vending.licensing;

import android.os.RemoteException;

import app.licensing.LicenseResultListener;
import app.licensing.LicensingServiceStub;

/**
 * Stand-in for the store's licence server, which can't be had here: it answers every check
 * NOT_LICENSED, with no signed data.
 */
public class RefusingLicensingService extends LicensingServiceStub {
    public static final int NOT_LICENSED = 0x1;

    public RefusingLicensingService() {
        attachInterface(this, "com.android.vending.licensing.ILicensingService");
    }

    @Override
    public void checkLicense(long nonce, String packageName, LicenseResultListener listener)
            throws RemoteException {
        // The answer comes at once on the caller's thread, whereas the store's one-way call
        // answers later through the binder.
        listener.onLicenseResult(NOT_LICENSED, null, null);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }
}
