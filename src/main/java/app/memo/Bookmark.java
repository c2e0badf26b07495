/*
 * Models a bookmark as an immutable position, an optional description, optional JPEG image bytes
 * and a UUID string uid. New bookmarks get a random uid, while copies made by withImageData keep
 * theirs. toMap and the Map constructor carry all four fields through a JsonConverter under the
 * same keys. BookmarkList orders bookmarks with positionComparator and uses atPosition probes as
 * search keys. getBitmap decodes the stored bytes on demand and holds the result only through a
 * soft reference.
 */
package app.memo;

import android.content.Context;
import android.graphics.Bitmap;

import app.crashreport.BitmapUtilities;
import app.crashreport.JsonConverter;
import app.crashreport.MapConvertible;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;

public class Bookmark implements MapConvertible {
    private final float position;
    private final String description;
    private final byte[] imageData;
    private final String uid;
    /**
     * Holds the decoded image softly, so memory pressure can clear it and getBitmap then decodes
     * again. It is read and written only under the instance lock.
     */
    private SoftReference bitmapCache;

    /**
     * Orders by position only; comparePositions explains how near positions still differ.
     */
    public static final Comparator positionComparator = (Comparator<Bookmark>)(a, b) -> comparePositions(a, b);

    public Bookmark(float position, String description, byte[] imageData) {
        this(position, description, imageData, UUID.randomUUID().toString());
    }

    protected static Bookmark atPosition(float position) {
        return new Bookmark(position, null, null);
    }

    public static Bookmark create(Context context, float position) {
        // PreferencesStore.init must have run first, or getInstance gives null here.
        String description = Memo.expandDatePlaceholders(context, PreferencesStore.getInstance().getDefaultBookmarkDescription());
        return new Bookmark(position, description, null);
    }

    /**
     * Decodes the file sampled for 640 by 640, then forces it to exactly 640 by 640 without
     * filtering, so the aspect ratio is not kept. It encodes the result as JPEG at quality 90. A
     * failed decode, an IOException or empty output all give null.
     */
    public static byte[] encodeImage(File imageFile) {
        byte[] bytes = null;
        Bitmap bmp;
        try {
            bmp = BitmapUtilities.decodeSampledFile(imageFile, 320 * 2, 320 * 2);
            if (bmp != null) bmp = Bitmap.createScaledBitmap(bmp, 320 * 2, 320 * 2, false);
            if (bmp != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.close();
                bytes = stream.toByteArray();
            }
        } catch (IOException e) {
            // ignore
        }
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        return bytes;
    }

    private static int comparePositions(Bookmark a, Bookmark b) {
        float delta = a.getPosition() - b.getPosition();
        // A delta strictly between -1 and 1 becomes its sign, so near positions still compare
        // unequal: 3.4 against 3.1 gives a delta of 0.3 and a result of 1, where plain rounding
        // would give 0. Larger deltas are rounded, so 5.0 against 2.4 gives 2.6 and then 3. Only
        // equal positions give 0.
        return Math.round(-1 < delta && delta < 1 ?Math.signum(delta):delta);
    }

    /**
     * Position and description carry over, and the new instance starts without a cached bitmap.
     */
    public Bookmark withImageData(byte[] imageData) {
        // The copy keeps the uid, so lookups by it find the copy.
        return new Bookmark(position, description, imageData, uid);
    }

    // lower 64 bits of the uid
    public long getUidLowBits() {
        // UUID.fromString throws if the uid is not in UUID form, for example one read from a map.
        return UUID.fromString(uid).getLeastSignificantBits();
    }

    @Override
    public Map toMap(JsonConverter converter) {
        Map map = converter.createEnvelope(this);
        map.put("position", getPosition());
        map.put("description", getDescription());
        map.put("imageData", getImageData());
        map.put("uid", getUid());
        return map;
    }

    public synchronized byte[] getImageData() {
        return imageData;
    }

    public float getPosition() {
        return position;
    }

    public String getUid() {
        return uid;
    }

    public String getDescription() {
        return this.description;
    }

    public synchronized Bitmap getBitmap() {
        // Uses the cached bitmap while the soft reference still holds it. Otherwise it decodes
        // imageData sampled for 160 by 160 and caches that. The result is null when there is no
        // image data or decoding fails.
        Bitmap result = bitmapCache != null ? (Bitmap) bitmapCache.get() : null;
        if (result == null && this.imageData != null) {
            try (InputStream stream = new ByteArrayInputStream(getImageData())) {
                result = BitmapUtilities.decodeSampledStream(stream, 320 / 2, 320 / 2);
                bitmapCache = new SoftReference(result);
            } catch (IOException ignored) {
            }
        }

        return result;
    }

    public Bookmark(float position, String description, byte[] imageData, String uid) {
        this.position = position;
        this.description = description;
        this.imageData = imageData;
        this.uid = uid;
    }

    public Bookmark(Map map) {
        // A missing position becomes 0, and any Number is accepted, so a Double 12.5 becomes
        // 12.5f. A missing description, imageData or uid becomes null, and the uid is taken as
        // stored rather than generated.
        this(map.get("position") != null ? ((Number) map.get("position")).floatValue() : 0, (String) map.get("description"), (byte[]) map.get("imageData"), (String) map.get("uid"));
    }
}
