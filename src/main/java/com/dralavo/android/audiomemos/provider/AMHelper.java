/*
 * Static helpers that each take a Preference: checks for the paid version and for extension
 * browsing, actions that open the import dialog or the product list, and a version label. Several
 * ignore their argument and read only ProductCatalog state.
 */
package com.dralavo.android.audiomemos.provider;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.preference.Preference;

import com.dralavo.android.audiomemos.util.PreferencesActivity;

import app.crashreport.Analytics;
import app.crashreport.CrashReporter;
import app.memo.ProductCatalog;
import app.ui.MemoDialogs;
import app.ui.ProductListHelper;

public class AMHelper {
    public static boolean isPaidVersion(Preference preference) {
        // True for any appType except 1.
        return ProductCatalog.appType != 1;
    }

    /**
     * Always false, whatever the preference.
     */
    public static boolean no(Preference preference) {
        return false;
    }

    public static void importFromFree(Preference preference) {
        Context context = preference.getContext();
        if (context instanceof Activity) {
            MemoDialogs.showImportFromFreeDialog((Activity) context);
        }
    }

    public static void browseExtensions(Preference preference) {
        Analytics.logEventWithParam("Browsed extensions", "Source", "Settings");
        // The context is cast without a check, so the preference must belong to an Activity. The
        // flag passed is false only inside PreferencesActivity.
        Activity activity = (Activity) preference.getContext();
        ProductListHelper.showProductList(activity, activity instanceof PreferencesActivity ? false : true);
    }

    public static boolean canBrowseExtensions(Preference preference) {
        return ProductCatalog.stores != null;
    }

    /**
     * Builds the version name plus one letter for the crash reporter state, plus F when appType is
     * 1. Example: name N, state 2 and appType 1 give NAF. A missing package leaves the name empty.
     */
    public static String version(Preference preference) {
        Context context = preference.getContext();
        String versionName = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (versionName == null) {
            versionName = "";
        }
        int state = CrashReporter.getInstance().getState();
        return versionName +
                (state == 2 ? "A"
                : state == 1 ? "G"
                : state == 3 ? "B" : "") +
                (ProductCatalog.appType == 1 ? "F" : "");
    }
}
