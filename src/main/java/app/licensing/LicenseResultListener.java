/*
 * Binder-capable callback that receives a license response code, signed data and signature.
 */
package app.licensing;

public interface LicenseResultListener extends android.os.IInterface {
    void onLicenseResult(int responseCode, String signedData, String signature);
}
