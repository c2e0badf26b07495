// Stands in for the store's licensing service interface, which no package serves.
package com.android.vending.licensing;

import android.os.IInterface;
import android.os.RemoteException;

import app.licensing.LicenseResultListener;

/**
 * Stand-in for the store's licensing service interface, which no package serves: a licence check
 * for a package, answered through the listener.
 */
public interface ILicensingService extends IInterface {
    /**
     * The store's interface takes an ILicenseResultListener, not this app's listener type.
     */
    void checkLicense(long nonce, String packageName, LicenseResultListener listener)
            throws RemoteException;
}
