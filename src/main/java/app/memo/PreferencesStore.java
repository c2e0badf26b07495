/*
 * Gives typed access to the app's preferences through a PreferenceStore singleton that init
 * installs once, using the application context. Numeric settings are stored as strings and parsed
 * on each read, with the defaults given here used when a setting is unset. isBookmarkOnRecord is
 * also gated by the licenseCheck filter.
 */
package app.memo;

import android.content.Context;

import com.dralavo.android.audiomemosfree.R;

import app.crashreport.LongFilter;
import app.crashreport.PreferenceStore;

public class PreferencesStore extends PreferenceStore {
    /**
     * A feature counts as enabled when applying this filter to the feature's flag returns the flag
     * unchanged.
     */
    private static LongFilter licenseCheck;

    private PreferencesStore(Context context) {
        super(context, R.xml.preferences);
    }

    public static synchronized PreferencesStore getInstance() {
        return (PreferencesStore) PreferenceStore.getInstance();
    }

    private int getIntPref(String key) {
        String value = getPreferences().getString(key, "0");
        // A stored value that is not an integer makes parseInt throw NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public static synchronized void init(Context context) {
        if (getInstance() == null || !(getInstance() instanceof PreferencesStore)) {
            // Keeps only the application context, so the singleton does not hold an Activity
            // alive.
            setInstance(new PreferencesStore(context.getApplicationContext()));
        }
    }

    public int getPlaybackEndAction() {
        return getIntPref("action_at_playback_end");
    }

    public boolean isImportFromFreePending() {
        return getPreferences().getBoolean("asked_import_from_free", false);
    }

    public int getAutoSplitMinutes() {
        return getIntPref("auto_split");
    }

    public boolean isBookmarkOnRecord() {
        // 2 is the bookmarks feature flag
        if (licenseCheck.apply(2L) != 2L) return false;
        // Reached only when the feature is enabled; the user setting then decides, and an unset
        // setting gives false.
        return getPreferences().getBoolean("bookmark_on_record", false);
    }

    public String getDefaultBookmarkDescription() {
        return getPreferences().getString("default_bookmark_description", "$h:$m");
    }

    public int getDefaultQuality() {
        return getIntPref("default_quality");
    }

    public boolean isDefaultStereo() {
        return getPreferences().getBoolean("default_stereo", false);
    }

    public String getDefaultTitle() {
        return getPreferences().getString("default_title", "$y-$M-$d $h:$m");
    }

    public float getFastForwardSpeed() {
        // Throws NumberFormatException if the stored text is not a number; an unset setting gives
        // 1.8.
        return Float.parseFloat(getPreferences().getString("fast_forward", "1.8"));
    }

    public int getMemosSorting() {
        return getIntPref("memos_sorting");
    }

    public boolean isNormalize() {
        return getPreferences().getBoolean("normalize", true);
    }

    public int getRewindSeconds() {
        // Parses the same way as the fast-forward speed, giving 5 seconds when unset.
        return Integer.parseInt(getPreferences().getString("rewind_seconds", "5"));
    }

    public boolean isBluetoothMic() {
        return getPreferences().getBoolean("use_bluetooth_mic", false);
    }

    public boolean isUseExternalStorage() {
        return getPreferences().getBoolean("use_external_storage", true);
    }

    public boolean isUseTrashcan() {
        return getPreferences().getBoolean("use_trashcan", false);
    }
}
