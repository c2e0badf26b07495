/*
 * Configures global settings for this edition when the class is initialized. Reading
 * ProductCatalog.appType runs ProductCatalog's static initializer first, because that field is
 * assigned there. For appType 1 it records the internal app ID, passes storeCode to the crash
 * reporter as its state, and stores the keys for store code 1, 2 or 3 in GlobalStore. Other codes
 * store no keys, and onLoginMapModified only delegates to the parent.
 */
package com.dralavo.android.audiomemosfree;

import android.content.Context;

import app.memo.ProductCatalog;

import app.crashreport.CrashReporter;
import app.crashreport.GlobalStore;

public class DDApplicationEventListener extends com.dralavo.android.audiomemos.DDApplicationEventListener {
    static {
        if (ProductCatalog.appType == 1) {
            GlobalStore.setValue("AppInternalID", "AudioMemosFreeAndroid");

            CrashReporter.getInstance().setState(ProductCatalog.storeCode);
            // Store code 1 sets three keys, code 2 sets two and code 3 sets four.
            if (ProductCatalog.storeCode == 2) {
                // Amazon
                GlobalStore.setValue("AppFlurryKey", "YOUR_FLURRY_KEY_1");
                GlobalStore.setValue("AppAdMobKey", "YOUR_ADMOB_AD_UNIT_ID_1");
            } else if (ProductCatalog.storeCode == 1) {
                // Google
                GlobalStore.setValue("AppFlurryKey", "YOUR_FLURRY_KEY_2");
                GlobalStore.setValue("AppAdMobKey", "YOUR_ADMOB_AD_UNIT_ID_2");
                GlobalStore.setValue("AppAdMobInterKey", "YOUR_ADMOB_AD_UNIT_ID_3");
            } else if (ProductCatalog.storeCode == 3) {
                GlobalStore.setValue("AppFlurryKey", "YOUR_FLURRY_KEY_3");
                GlobalStore.setValue("AppExternalID", "YOUR_APP_EXTERNAL_ID");
                GlobalStore.setValue("PaidAppExternalID", "YOUR_PAID_APP_EXTERNAL_ID");
                GlobalStore.setValue("AppAdMobKey", "YOUR_ADMOB_AD_UNIT_ID_4");
            }
        }
    }

    @Override
    public void onLoginMapModified(CrashReporter crashReporter, Context context) {
        super.onLoginMapModified(crashReporter, context);
    }
}
