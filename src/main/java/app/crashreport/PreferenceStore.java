/*
 * Gives process-wide access to the default SharedPreferences through one registered instance. A
 * subclass constructor first applies the default values of a preference resource, then keeps the
 * default preferences, and setInstance publishes that store. Every static getter reads through
 * currentPreferences and returns the caller's default while no instance is set.
 */
package app.crashreport;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public abstract class PreferenceStore {
    private static PreferenceStore instance;
    private final SharedPreferences preferences;

    protected PreferenceStore(Context context, int preferenceResource) {
        // With readAgain false, defaults already applied earlier are not applied again.
        androidx.preference.PreferenceManager.setDefaultValues(context, preferenceResource, false);
        preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences preferences = currentPreferences();
        return preferences != null
                ? preferences.getBoolean(key, defaultValue)
                : defaultValue;
    }

    /**
     * Reads and writes of instance share the class lock, so a store set on one thread is seen by
     * getters on another.
     */
    public static synchronized PreferenceStore getInstance() {
        return instance;
    }

    public static long getLong(String key, long defaultValue) {
        SharedPreferences preferences = currentPreferences();
        return preferences != null
                ? preferences.getLong(key, defaultValue)
                : defaultValue;
    }

    public static Object getAny(String key, Object defaultValue) {
        SharedPreferences preferences = currentPreferences();
        if (preferences != null) {
            Map<String, ?> all = preferences.getAll();
            // A missing key and a key stored as null both give the default; otherwise the stored
            // object is returned whatever its type, so the caller must cast it.
            if (!all.containsKey(key) || all.get(key) == null)
                return defaultValue;

            defaultValue = all.get(key);
        }
        return defaultValue;
    }

    public static SharedPreferences currentPreferences() {
        PreferenceStore store = getInstance();
        // Null here, when no store is registered, is what makes every getter fall back to its
        // default.
        return store != null ? store.getPreferences() : null;
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences preferences = currentPreferences();
        return preferences != null
                ? preferences.getString(key, defaultValue)
                : defaultValue;
    }

    protected static synchronized void setInstance(PreferenceStore instance) {
        PreferenceStore.instance = instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
