package app.memo;

import app.crashreport.JsonConverter;
import app.crashreport.MapConvertible;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class BookmarkList extends ComparatorSortedList<Bookmark> implements MapConvertible {
    /**
     * Relative tolerance: at position 100 searches start from 110 or 90.
     */
    private float tolerance = 0.1f;

    public BookmarkList() {
        super(Bookmark.positionComparator);
    }

    public void removeBookmark(Bookmark bm) {
        // lastIndexOf matches the instance itself, so another bookmark at the same position stays.
        int index = lastIndexOf(bm);
        if (index >= 0) remove(index);
    }

    public Bookmark findByUidLowBits(long uidLowBits) {
        // Linear scan that parses each uid on every call.
        for (Bookmark bookmark : this) {
            if (bookmark.getUidLowBits() == uidLowBits) {
                return bookmark;
            }
        }
        return null;
    }

    public Bookmark findByUid(String uid) {
        if (uid == null) return null;

        for (Bookmark bookmark : this) {
            if (Objects.equals(bookmark.getUid(), uid)) {
                return bookmark;
            }
        }
        return null;
    }

    public float getTolerance() {
        return tolerance;
    }

    // Bookmarks are considered to be within a tolerance range. Returns the position of the first bookmark
    // after the current position plus the tolerance. If none, returns defaultValue.
    public float nextPositionAfter(float currentPosition, float defaultValue) {
        // At position 50 the probe is 55, so bookmarks in (50, 55] are skipped; at position 0
        // nothing is skipped.
        Bookmark nextBookmark = (Bookmark) findLeastAbove(Bookmark.atPosition(currentPosition * (1 + getTolerance())));
        if (nextBookmark != null)
            return nextBookmark.getPosition();
        return defaultValue;
    }

    // Bookmarks are considered to be within a tolerance range. Returns the position of the last bookmark
    // below the current position minus the tolerance. If none, returns zero.
    public float previousPositionBefore(float currentPosition) {
        // At position 50 the probe is 45; the result is the last bookmark strictly below 45.
        Bookmark previousBookmark = (Bookmark) findGreatestBelow(Bookmark.atPosition(currentPosition * (1 - getTolerance())));
        if (previousBookmark != null)
            return previousBookmark.getPosition();
        return 0;
    }

    @Override
    public Map toMap(JsonConverter converter) {
        Map map = converter.createEnvelope(this);
        // Bookmarks are stored under "array" as a plain list copy.
        map.put("array", new ArrayList(this));
        return map;
    }

    public BookmarkList(Map m) {
        this();
        Collection array = (Collection) m.get("array");
        if (array != null) addAll(array);
    }
}
