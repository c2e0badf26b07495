/*
 * Holds tags in a case-insensitively sorted list, adding a tag only if no tag equal to it ignoring
 * case is present. getShared loads one process-wide list from the 'AllTags' string list and saves
 * the whole list back on each change its listener hears about. joinTags and parseTags convert
 * between a list and a comma-separated string of quoted tags, with commas escaped by a backslash.
 */
package app.memo;

import android.content.Context;

import app.crashreport.StringListPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagList extends ComparatorSortedList {
    private static TagList sharedInstance;

    public TagList() {
        super(String.CASE_INSENSITIVE_ORDER); // case-insensitive ordering
    }

    public static synchronized TagList getShared(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new TagList();
            sharedInstance.addAll(StringListPrefs.loadList(context, "AllTags"));
            // Registered after the initial load, so loading the saved tags does not save them
            // straight back.
            TagList.sharedInstance.addListener((observableList, objects, action) -> saveTags(context, observableList, objects, action));
        }
        return sharedInstance;
    }

    private static void saveTags(Context context, final ObservableList observableList, Collection collection, int action) {
        // Ignores the change details and writes the whole shared list.
        StringListPrefs.saveList(context, "AllTags", sharedInstance);
    }

    public static String joinTags(List tags) {
        return joinTagsQuoted(tags, false);
    }

    public static String joinTagsQuoted(List tags, boolean noQuote) {
        StringBuilder result = new StringBuilder();
        String quote = noQuote ? "" : "\"";
        boolean first = true;
        for (String tag : (List<String>)tags) {
            if (first) {
                first = false;
            } else {
                result.append(", ");
            }
            // The quoted form escapes commas: tags x,y and z join to "x\,y", "z". With noQuote the
            // tags are joined as they are.
            result.append(quote).append(noQuote ? tag : tag.replaceAll(",", "\\\\,")).append(quote);
        }
        return result.toString();
    }

    public static TagList parseTags(String tagsString) {
        TagList result = new TagList();
        if (tagsString.length() == 0) return result;
        // Splits only on commas not preceded by a backslash, then unescapes each piece and drops
        // its first and last character, the quotes: "x\,y", "z" gives x,y and z. Empty input gives
        // an empty list, and a one-character piece is kept as is.
        String[] tagsArray = tagsString.split("(?<!\\\\),");
        for (String tag : tagsArray) {
            String nextTag = tag.trim().replaceAll("\\\\,", ",");
            if (nextTag.length() > 1) nextTag = nextTag.substring(1, nextTag.length() - 1);
            // Goes through insertSorted and then add(int, Object), so tags that differ only in
            // case are dropped.
            result.add(nextTag);
        }
        return result;
    }

    public void addIfAbsent(int index, String object) {
        if (!contains(object)) {
            super.add(index, object);
        }
    }

    @Override
    public void add(int index, Object object) {
        // insertSorted also lands here, so single adds enforce uniqueness at this point.
        addIfAbsent(index, (String)object);
    }

    @Override
    public boolean addAll(int index, Collection collection) {
        List newTags = new ArrayList();
        for (String string : (Collection<String>)collection) {
            // Skips tags already in the list, compared ignoring case.
            if (!contains(string)) newTags.add(string);
        }
        return super.addAll(index, newTags);
    }

    @Override
    public String toString() {
        // An empty list prints as a dash; otherwise the tags are joined unquoted.
        if (isEmpty()) return "-";

        return joinTagsQuoted(this, true);
    }

    @Override
    public boolean addAll(Collection collection) {
        return addAll(size(), collection);
    }
}
