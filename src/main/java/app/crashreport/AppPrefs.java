/*
 * Typed reads of the preference keys CrashReporter writes, each with a default for an absent key:
 * feedback is on by default, and a first-run time of 0 means not yet recorded.
 */
package app.crashreport;

public abstract class AppPrefs {

    public static boolean isFeedbackEnabled() {
        return PreferenceStore.getBoolean("feedback", true);
    }

    public static long getFirstRunTime() {
        return PreferenceStore.getLong("first_run_time", 0L);
    }

    public static String getLastAlertShowed() {
        return PreferenceStore.getString("last_alert_showed", "");
    }

    public static String getUpdateAskedVersion() {
        return PreferenceStore.getString("update_asked_version", "");
    }

}
