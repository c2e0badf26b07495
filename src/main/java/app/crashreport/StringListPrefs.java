/*
 * Stores a list of strings in the default SharedPreferences as a count under prefix + Count, plus
 * one entry per index under prefix + 0, prefix + 1, and so on. Reads walk the indexes below the
 * stored count and skip missing entries. Writes set the count and every index in one editor. A
 * null prefix makes each method do nothing or return null.
 */
package app.crashreport;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public abstract class StringListPrefs {

    public static String countKey(String keyPrefix) {
        // Prefix tags gives tagsCount.
        return keyPrefix == null ? null : keyPrefix + "Count";
    }

    public static String indexedKey(String keyPrefix, int i) {
        // Prefix tags with i = 2 gives tags2.
        return keyPrefix == null ? null : keyPrefix + i;
    }

    public static List loadList(Context context, String defaultKeyPrefix) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return readList(preferences, defaultKeyPrefix);
    }

    /**
     * Returns null for a null prefix but an empty list when nothing is stored.
     */
    public static List readList(SharedPreferences preferences, String defaultKeyPrefix) {
        final List items = new ArrayList();
        if (defaultKeyPrefix == null) {
            return null;
        }

        // Get the count of saved items.
        final String countKey = countKey(defaultKeyPrefix);
        final int    count    = preferences.getInt(countKey, 0);

        int i = 0;
        while (i < count) {
            final String indexedKey = indexedKey(defaultKeyPrefix, i);
            final String value = preferences.getString(indexedKey, null);
            // A missing index is skipped, so the list can be shorter than the stored count.
            if (value != null) {
                items.add(value);
            }
            ++i;
        }

        return items;
    }

    /**
     * Writes only when the stored count is 0, so a list saved earlier is kept; a saved empty list
     * also has count 0 and is replaced.
     */
    public static void saveListIfEmpty(Context context, String defaultKeyPrefix, List items) {
        if (defaultKeyPrefix == null) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        int count = preferences.getInt(countKey(defaultKeyPrefix), 0);
        if (count != 0) {
            return;
        }

        saveList(context, defaultKeyPrefix, items);
    }

    public static void saveList(Context context, String defaultKeyPrefix, List items) {
        if (defaultKeyPrefix == null) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        writeList(editor, defaultKeyPrefix, items);
        editor.apply();
    }

    /**
     * Writing a shorter list lowers the count but leaves higher-index entries in place, and
     * readList ignores them because it stops at the count.
     */
    public static void writeList(SharedPreferences.Editor editor, String defaultKeyPrefix, List items) {
        if (defaultKeyPrefix == null) {
            return;
        }

        // Set the count of saved items.
        String countKey = countKey(defaultKeyPrefix);

        int count = items.size();
        editor.putInt(countKey, count);

        // Save all items using keys suffixed with incremental numbers.
        int i = 0;
        while (i < items.size()) {
            String indexedKey = indexedKey(defaultKeyPrefix, i);
            // Items must be strings; any other type throws ClassCastException before saveList
            // reaches apply, so nothing is saved.
            editor.putString(indexedKey, (String) items.get(i));
            ++i;
        }
    }

}
