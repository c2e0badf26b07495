/*
 * Tests memo persistence in wav files under Robolectric with mounted external storage. A
 * one-second silent wav is written and loaded as a memo. It is given a title, tags, a star and
 * bookmarks, then saved and loaded again. Further cases cover commas inside tags, bookmark
 * replacement, range-removal events and multi-line bookmark text stored as valid JSON in a wav
 * chunk. PreferencesStore.init runs before Memo.load in each test that loads files.
 */
package app.memo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.dralavo.android.audiomemos.audio.WaveFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoFilesTest {

    /** A mono 16-bit wav of one second at 11025 Hz. */
    private static void writeWav(File file) throws Exception {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data bytes. The byte rate is 22050 = 11025 samples times 1
        // channel times 2 bytes, and the block align is 2. So 22050 data bytes hold 11025 samples,
        // exactly one second.
        header.put("RIFF".getBytes()).putInt(36 + 22050).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(11025).putInt(22050)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(22050);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            // The data bytes are all zero, so the audio is silence of the declared length.
            out.write(new byte[22050]);
        }
    }

    @Test
    public void metadataAndBookmarksWrittenIntoWavAreReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferencesStore.init(context);
        writeWav(new File(context.getExternalFilesDir(null), "m.wav"));

        Memo memo = Memo.load(context, "m.wav", 2, null);
        // The duration works out as 22050 data bytes divided by 22050 bytes per second, giving
        // 1.0.
        assertEquals(1.0, memo.getDuration(), 0.001);
        assertEquals(0, memo.getQuality());
        // A wav with no saved bookmarks yields null rather than an empty list.
        assertNull(MemoFiles.loadBookmarks(context, memo));
        // The backslash checks that title escaping survives the save and load round trip.
        memo.setTitle("Meeting \\ notes");
        memo.setTags(Arrays.asList("work", "ideas"));
        memo.setStar(1);
        Bookmark intro = new Bookmark(0.25f, "intro", null);
        memo.setBookmarks(Arrays.asList(intro, new Bookmark(0.5f, "start", new byte[] {1, 2, 3})));
        memo.saveToFile(context);

        Memo copy = Memo.load(context, "m.wav", 2, null);
        assertEquals(memo.getUid(), copy.getUid());
        assertEquals("Meeting \\ notes", copy.getTitle());
        assertEquals(memo.getDate(), copy.getDate());
        // Tags come back sorted, not in the order they were set.
        assertEquals(Arrays.asList("ideas", "work"), copy.getTags());
        assertEquals(1, copy.getStar());
        assertEquals(1.0, copy.getDuration(), 0.001);
        BookmarkList bookmarks = MemoFiles.loadBookmarks(context, copy);
        assertEquals(2, bookmarks.size());
        assertEquals("intro", bookmarks.findByUid(intro.getUid()).getDescription());
        // The first bookmark after position 0.25 is the one at 0.5.
        assertEquals(0.5f, bookmarks.nextPositionAfter(0.25f, -1), 0);
        assertArrayEquals(new byte[] {1, 2, 3}, ((Bookmark) bookmarks.get(1)).getImageData());

        // a bookmark added while the stored ones load joins them in position order
        BookmarkList merged;
        synchronized (copy) {
            merged = copy.getBookmarks(context);
            merged.add(new Bookmark(0.1f, "early", null));
        }
        // Polls for up to 500 times 10 ms, or five seconds, until the background load brings the
        // list to three entries.
        for (int i = 0; i < 500 && merged.size() < 3; i++) Thread.sleep(10);
        // The new bookmark at 0.1 sorts before the stored 0.25, so it is the first position after
        // 0.
        assertEquals(0.1f, merged.nextPositionAfter(0, -1), 0);
    }

    @Test
    public void tagWithCommaStaysOneTag() {
        List<String> tags = Arrays.asList("a,b", "c");
        // Joining and then parsing must give back two tags, not the three a plain comma split
        // would give.
        assertEquals(tags, TagList.parseTags(TagList.joinTags(tags)));
    }

    @Test
    public void bookmarkEditsKeepTheUidAndReachListeners() {
        BookmarkList bookmarks = new BookmarkList();
        Bookmark pending = new Bookmark(1f, "b", null);
        bookmarks.add(pending);
        // a picture taken for a bookmark replaces it under the same uid
        bookmarks.remove(pending);
        // withImageData yields a bookmark with the same uid, so findByUid still finds the
        // replacement.
        bookmarks.add(pending.withImageData(new byte[] {1}));
        assertArrayEquals(new byte[] {1}, bookmarks.findByUid(pending.getUid()).getImageData());

        // clearing a range tells the listeners which bookmarks left
        List<Object> removed = new ArrayList<>();
        bookmarks.add(new Bookmark(2f, "c", null));
        // The listener is registered after both adds, so only the removal by clear is recorded.
        bookmarks.addListener((list, changed, type) -> removed.addAll(changed));
        // Clearing the two-element sublist removes both bookmarks, at 1 and 2, and the listener
        // receives both.
        bookmarks.subList(0, 2).clear();
        assertEquals(2, removed.size());
    }

    @Test
    public void noteOfSeveralLinesIsStoredAsValidJson() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferencesStore.init(context);
        File file = new File(context.getExternalFilesDir(null), "m.wav");
        writeWav(file);
        Memo memo = Memo.load(context, "m.wav", 2, null);
        memo.setBookmarks(Arrays.asList(new Bookmark(0.25f, "first\nsecond\nthird", null)));
        memo.saveToFile(context);
        try (WaveFile audio = new WaveFile(file, false, null)) {
            String json = new String(audio.readChunk(1095590508), StandardCharsets.UTF_8); // 'AMbl'
            // The newlines must appear as backslash-n escapes inside the JSON string, not as raw
            // line breaks.
            assertTrue(json, json.contains("\"first\\nsecond\\nthird\""));
        }
    }
}
