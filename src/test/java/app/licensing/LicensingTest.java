/*
 * Tests the licensing binder stubs. A raw transaction parcel is unpacked into a listener call.
 * asInterface returns a local service object itself, and that service's refusal is delivered to
 * the listener.
 */
package app.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.IBinder;
import android.os.Parcel;

import com.android.vending.licensing.ILicensingService;
import com.android.vending.licensing.RefusingLicensingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicensingTest {
    /**
     * Holds the last response code the listener received. -1 means no callback has arrived yet.
     */
    private final int[] codes = {-1};

    private final LicenseResultListenerStub listener = new LicenseResultListenerStub() {
        @Override
        public void onLicenseResult(int responseCode, String signedData, String signature) {
            codes[0] = responseCode;
        }
    };

    @Test
    public void listenerStubDispatchesTheTransactionToItsListener() throws Exception {
        Parcel data = Parcel.obtain();
        // The parcel must begin with the listener's interface token, followed by the arguments in
        // declared order: response code, signed data, then signature.
        data.writeInterfaceToken("com.android.vending.licensing.ILicenseResultListener");
        data.writeInt(0x100);
        data.writeString("signed");
        data.writeString("signature");
        // Rewinds the parcel so the stub reads from the start rather than after the last write.
        data.setDataPosition(0);
        listener.transact(IBinder.FIRST_CALL_TRANSACTION, data, Parcel.obtain(), 0);
        assertEquals(0x100, codes[0]);
    }

    @Test
    public void asInterfaceHandsBackAnInProcessServiceWhichRefuses() throws Exception {
        RefusingLicensingService server = new RefusingLicensingService();
        ILicensingService service = LicensingServiceStub.asInterface(server);
        // The same object comes back, so calls go directly to the in-process service without a
        // proxy.
        assertSame(server, service);
        service.checkLicense(42L, "com.dralavo.android.audiomemosfree", listener);
        assertEquals(RefusingLicensingService.NOT_LICENSED, codes[0]);
    }
}
