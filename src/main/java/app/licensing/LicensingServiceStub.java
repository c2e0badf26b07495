/*
 * Converts a binder into an ILicensingService. It returns the in-process object when one with the
 * matching descriptor exists, and otherwise wraps the binder in a LicensingServiceProxy.
 */
package app.licensing;

import com.android.vending.licensing.ILicensingService;

/** An abstract class to read {@code ILicensingService} from the binder
 * object.
 *
 */
public abstract class LicensingServiceStub
    extends android.os.Binder implements ILicensingService {

    public static ILicensingService asInterface(android.os.IBinder obj) {
        if (obj == null) {
            return null;
        }
        android.os.IInterface iin =
            obj.queryLocalInterface("com.android.vending.licensing.ILicensingService");
        // A null binder yields null, and a local object of another type falls through to the
        // proxy.
        if (iin != null && iin instanceof ILicensingService) {
            return (ILicensingService) iin;
        }
        return new LicensingServiceProxy(obj);
    }

}
