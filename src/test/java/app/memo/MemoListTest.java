/*
 * Checks the database-backed memo list against audio files placed in the app's external files
 * folder. It covers which files the list shows, how the sorting preference orders them, which
 * edited fields survive a save and a fresh load, and that a commit requested during a save leads
 * to one more save. Each scenario builds a new list with loadList, which clears the shared
 * instance and waits for the first folder scan, so a later load reads what the earlier list wrote.
 * Sorting is switched by writing the "memos_sorting" preference, and the list already loaded
 * reorders on its next iteration without a reload.
 */
package app.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoListTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // External storage must report mounted before the list looks for files in the external
        // files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The store is set up before any test reads or writes preferences through getInstance.
        PreferencesStore.init(context);
    }

    /** A fresh list over the database, returned once its first scan of the folders is done. */
    private MemoList loadList() throws InterruptedException {
        // Dropping the shared instance makes getInstance build a new list, so a second call reads
        // back what the previous list saved instead of returning that list.
        MemoList.setInstance(null);
        MemoList list = DatabaseMemoList.getInstance(context);
        // Polls up to 1000 times at 10 ms, about ten seconds, before the assertion fails.
        for (int i = 0; i < 1000 && !list.isSuspended(); i++) Thread.sleep(10);
        assertTrue(list.isSuspended());
        return list;
    }

    private static List<String> titles(MemoList list) {
        List<String> titles = new ArrayList<>();
        for (Memo memo : list) titles.add(memo.getTitle());
        return titles;
    }

    @Test
    public void listsStorageFolderInSortOrderAndKeepsMemosInDatabase() throws Exception {
        PreferencesStore.getInstance().getPreferences().edit().putString("memos_sorting", "1").commit();
        File dir = context.getExternalFilesDir(null);
        // notes.txt is left out of the list and the upper-case .M4A is kept; titles are the names
        // without their extensions.
        String[] names = {"b.mp3", "c.M4A", "a.mp3", "notes.txt"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            assertTrue(file.createNewFile());
            // Dates rise with the index: b gets 1000000, c 2000000, a 3000000 and notes.txt
            // 4000000 ms.
            assertTrue(file.setLastModified(1000000L * (i + 1)));
        }
        MemoList list = loadList();
        assertEquals(Arrays.asList("a", "b", "c"), titles(list));

        // Under sorting by title the memo at index 1 is b.
        Memo memo = list.get(1);
        memo.setTitle("b2");
        memo.setTags(Arrays.asList("work", "two words"));
        memo.setStar(1);
        memo.setDuration(12.5);
        memo.setFileSize(1234);
        memo.setChannelCount(2);
        memo.setQuality(2);
        memo.setVolume(0.5);
        memo.setDownloaded(true);
        memo.setReminderDate(new Date(5000));
        memo.setReminderActive(true);
        list.saveChangedMemos();

        MemoList reloaded = loadList();
        assertEquals(Arrays.asList("a", "b2", "c"), titles(reloaded));
        Memo copy = reloaded.findByKey(memo.getUid());
        // The new title does not rename the file.
        assertEquals("b.mp3", copy.getFileName());
        assertEquals(2, copy.getStorageType());
        assertEquals(memo.getDate(), copy.getDate());
        // Tags come back in sorted order, whatever order they were set in.
        assertEquals(Arrays.asList("two words", "work"), copy.getTags());
        assertEquals(1, copy.getStar());
        assertEquals(12.5, copy.getDuration(), 0);
        assertEquals(1234, copy.getFileSize());
        assertEquals(2, copy.getChannelCount());
        // The quality set to 2 is what comes back as a 44100 Hz sample rate.
        assertEquals(44100, copy.getSampleRate(), 0);
        assertEquals(0.5, copy.getVolume(), 0);
        assertTrue(copy.isDownloaded());
        assertEquals(new Date(5000), copy.getReminderDate());
        assertTrue(copy.isReminderActive());
        assertTrue(reloaded.get(0).getTags().isEmpty());

        // newest first once the sorting preference says by date
        PreferencesStore.getInstance().getPreferences().edit().putString("memos_sorting", "0").commit();
        // By the dates set above, a (3000000) is newer than c (2000000), which is newer than b2
        // (1000000).
        assertEquals(Arrays.asList("a", "c", "b2"), titles(reloaded));

        // by reminder date: latest reminder first, memos without a reminder after them
        reloaded.get(1).setReminderDate(new Date(9000));
        PreferencesStore.getInstance().getPreferences().edit().putString("memos_sorting", "2").commit();
        assertEquals(Arrays.asList("c", "b2", "a"), titles(reloaded));

        // a memo created to record into has no file yet: an update keeps it, after the reminders
        Memo fresh = Memo.create(context);
        reloaded.addMemo(fresh);
        reloaded.removeInvalidMemos();
        assertSame(fresh, reloaded.findByKey(fresh.getUid()));
        // An index of 2 or more places the fresh memo after c and b2, the two memos with
        // reminders.
        assertTrue(titles(reloaded).indexOf(fresh.getTitle()) >= 2);
    }

    @Test
    public void memoAbove44100HzIsHighQuality() {
        Memo memo = Memo.create(context);
        memo.setSampleRate(48000);
        // A 48000 Hz rate gives the same quality value 2 that the previous test stored.
        assertEquals(2, memo.getQuality());
    }

    @Test
    public void commitRequestedWhileSavingSavesAgain() throws Exception {
        CountDownLatch saving = new CountDownLatch(1), release = new CountDownLatch(1);
        AtomicInteger saves = new AtomicInteger();
        // The override counts saves and blocks each one until release opens, which holds the first
        // save in progress while a second commit is requested.
        MemoList list = new MemoList(context) {
            @Override
            protected void saveChangedMemos() {
                saves.incrementAndGet();
                saving.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        list.scheduleCommit();
        saving.await();
        // This request arrives while the first save is blocked; the list must run another save
        // after it rather than drop the request.
        list.scheduleCommit();
        release.countDown();
        // Polls for up to five seconds for the second save.
        for (int i = 0; i < 500 && saves.get() < 2; i++) Thread.sleep(10);
        assertEquals(2, saves.get());
    }
}
