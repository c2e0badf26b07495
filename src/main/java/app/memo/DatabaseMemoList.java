/*
 * Keeps the app's memo list in step with an SQLite table named "memos": one shared instance is
 * built, reads every row on a background thread, and writes additions, removals and changed memos
 * back to the table. The constructor starts the loading thread and blocks until that thread holds
 * the list lock, so code that synchronizes on that lock waits until all rows are read. Each row's
 * "pk" becomes the memo's uuid seed, which updates and deletes later use to find the row. Memos
 * read from the table go in through addAllInMemory, while addAll and removeAll also write to the
 * table.
 */
package app.memo;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DatabaseMemoList extends MemoList {
    private final MemosDatabaseHelper dbHelper;

    /**
     * Both the superclass and the database helper get the application context.
     */
    protected DatabaseMemoList(Context context, @Nullable MemoCallback callback) {
        super(context.getApplicationContext());
        dbHelper = new MemosDatabaseHelper(context.getApplicationContext());
        if(callback != null)
            setLoadCallback(callback);
        // The monitor of this is taken before the thread starts, so runLoad's notify cannot run
        // before wait: it needs that monitor, which wait releases. If the wait is interrupted, the
        // constructor returns without knowing the load has started.
        try {
            synchronized (this) {
                startLoadingThread(); // load memos in other thread
                wait(); // wait until the loading thread signals us
                // that it holds the list lock and we can proceed
            }
        } catch(InterruptedException ie) {
            // ignore
        }
    }


    public static MemoList getInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * Initial capacity 20 covers the seventeen columns that fillValues puts.
     */
    private ContentValues toContentValues(Memo memo) {
        ContentValues values = new ContentValues(20);
        fillValues(values, memo);
        return values;
    }

    /**
     * Clears first so one ContentValues can be reused across rows. A null title or file name is
     * stored as an empty string, and a missing reminder as 0; readMemos maps both back to unset
     * values. "pk" is never put, so inserts get a new key from the table.
     */
    private void fillValues(ContentValues values, Memo memo) {
        values.clear();
        values.put("uid", memo.getUid());
        String value = memo.getTitle();
        values.put("title", value != null ? value : "");
        value = memo.getFileName();
        values.put("filename", value != null ? value : "");
        values.put("storage", memo.getStorageType());
        values.put("date", memo.getDate().getTime());
        values.put("tags", TagList.joinTags(memo.getTags()));
        values.put("star", memo.getStar());
        values.put("duration", memo.getDuration());
        values.put("fileSize", memo.getFileSize());
        values.put("channelsCount", memo.getChannelCount());
        values.put("quality", memo.getQuality());
        values.put("sampleRate", memo.getSampleRate());
        values.put("sent", memo.isDownloaded() ? 1 : 0);
        values.put("volume", memo.getVolume());
        Date date = memo.getReminderDate();
        values.put("reminderDate", date != null ? date.getTime() : 0L);
        values.put("reminderActive", memo.isReminderActive() ? 1 : 0);
        values.put("fileDescriptions", "");
        values.put("fileModificationDate", memo.getFileModified());
    }

    @SuppressLint("NewApi")
    public static MemoList getInstance(Context context, @Nullable MemoCallback callback) {
        // Only the first call builds the list; later calls reuse it and only set a non-null
        // callback.
        MemoList ml = MemoList.peekInstance();
        if(ml == null) { // singleton
            // The instance is registered only after the constructor returns, which is after the
            // loading thread holds the list lock.
            ml = new DatabaseMemoList(context.getApplicationContext(), callback);
            setInstance(ml);
        } else if(callback != null) {
            ml.setLoadCallback(callback);
        }
        return ml;
    }

    /**
     * Runs on the loading thread. The list lock is taken before the notify, so the constructor
     * cannot resume and the list cannot be used until readMemos and requestUpdate(true) have both
     * run.
     */
    private void runLoad() {
        synchronized (lock) {
            synchronized(this) {
                notify(); // let the waiting constructor continue; the list lock is held now
            }
            readMemos();
            requestUpdate(true);
        }
    }

    /**
     * Column indexes are looked up once before the loop. The lock is reentrant, so taking it again
     * inside runLoad does not block.
     */
    private void readMemos() {
        synchronized (lock) { // hold the list lock while the memos are read
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor mCursor = db.query("memos", null,
                    null, null, null, null, sortOrder(PreferencesStore.getInstance().getMemosSorting()));
            int idxPK = mCursor.getColumnIndex("pk");
            int idxUid = mCursor.getColumnIndex("uid");
            int idxTitle = mCursor.getColumnIndex("title");
            int idxFilename = mCursor.getColumnIndex("filename");
            int idxStorage = mCursor.getColumnIndex("storage");
            int idxDate = mCursor.getColumnIndex("date");
            int idxTags = mCursor.getColumnIndex("tags");
            int idxStar = mCursor.getColumnIndex("star");
            int idxDuration = mCursor.getColumnIndex("duration");
            int idxFilesize = mCursor.getColumnIndex("fileSize");
            int idxChannelCount = mCursor.getColumnIndex("channelsCount");
            int idxQuality = mCursor.getColumnIndex("quality");
            int idxSampleRate = mCursor.getColumnIndex("sampleRate");
            int idxSent = mCursor.getColumnIndex("sent");
            int idxVolume = mCursor.getColumnIndex("volume");
            int idxReminderDate = mCursor.getColumnIndex("reminderDate");
            int idxReminderActive = mCursor.getColumnIndex("reminderActive");
            int idxFileModificationDate = mCursor.getColumnIndex("fileModificationDate");
            List<Memo> memos = new ArrayList<Memo>();
            while(mCursor.moveToNext()) {
                Memo memo = new Memo();
                memo.setDate(new Date(mCursor.getLong(idxDate)));
                String sTags = mCursor.getString(idxTags);
                // An empty tags string leaves the memo's tags untouched instead of parsing an
                // empty list.
                if(sTags != null && sTags.length() > 0)
                    memo.setTags(TagList.parseTags(sTags));
                memo.setStar(mCursor.getInt(idxStar));
                memo.setDuration(mCursor.getDouble(idxDuration));
                String sFileName = mCursor.getString(idxFilename);
                if(sFileName != null && sFileName.length() > 0)
                    memo.setFileName(sFileName);
                memo.setFileSize(mCursor.getLong(idxFilesize));
                memo.setStorageType(mCursor.getInt(idxStorage));
                // The row key becomes the uuid seed; saveChangedMemos and removeAll match rows
                // with "pk = " plus this value.
                memo.setUuidSeed(mCursor.getLong(idxPK));
                memo.setChannelCount(mCursor.getInt(idxChannelCount));
                memo.setQuality(mCursor.getInt(idxQuality));
                long reminderTime = mCursor.getLong(idxReminderDate);
                // Only positive times count as a reminder, matching the 0 that fillValues writes
                // for a missing one.
                if(reminderTime > 0)
                    memo.setReminderDate(new Date(reminderTime));
                memo.setReminderActive(mCursor.getInt(idxReminderActive) > 0);
                memo.setSampleRate(mCursor.getDouble(idxSampleRate));
                memo.setDownloaded(mCursor.getInt(idxSent) > 0);

                String sUid = mCursor.getString(idxUid);
                if(sUid != null && sUid.length() > 0) {
                    memo.setUid(sUid);
                }

                String sTitle = mCursor.getString(idxTitle);
                if(sTitle != null && sTitle.length() > 0) {
                    memo.setTitle(sTitle);
                }

                memo.setVolume(mCursor.getDouble(idxVolume));

                long fileModifiedDate = mCursor.getLong(idxFileModificationDate);
                if(fileModifiedDate > 0)
                    memo.setFileModified(fileModifiedDate);

                // Loaded memos start clean, so saveChangedMemos does not write them back until
                // they change again.
                memo.markDirty(false);
                memo.setDirty(false);
                memo.reloadIfChanged(context, getLoadCallback());
                memos.add(memo);
            }
            // addAllInMemory is used because addAll would insert every loaded memo into the table
            // a second time.
            addAllInMemory(memos);
            mCursor.close();
        }
    }

    private void startLoadingThread() {
        Thread thread = new Thread(() -> runLoad());
        thread.setName("DatabaseLoading");
        thread.start();
    }

    /**
     * Maps the sorting preference to an ORDER BY clause: 0 puts the newest date first, 1 sorts by
     * title, and 2 puts the latest reminder first. Any other value gives null.
     */
    private String sortOrder(int sortOption) {
        String sortOrder = null;
        switch(sortOption) {
            case 0:
                sortOrder = "date DESC";
                break;
            case 1:
                sortOrder = "title";
                break;
            case 2:
                sortOrder = "reminderDate DESC";
                break;
        }
        return sortOrder;
    }


    @Override
    protected void saveChangedMemos() {
        super.saveChangedMemos();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues(20);
        // Only dirty memos are written. The flag is cleared before the update, and the update's
        // row count is ignored.
        for(Memo memo : (MemoList) clone())
            if(memo.isDirty()) {
                memo.setDirty(false);
                fillValues(values, memo);
                db.update("memos", values,
                        "pk = " + memo.getUuidSeed(), null);
            }
    }

    @Override
    public synchronized boolean addAll(Collection collection) {
        // The memos are first added in memory, then inserted one by one, and the new row id is
        // stored as each memo's uuid seed. Android's insert returns -1 on failure, so such a memo
        // gets seed -1.
        boolean result = addAllInMemory(collection);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for(Object o : collection) {
            Memo memo = (Memo) o;
            memo.setUuidSeed(db.insert("memos", null, toContentValues(memo)));
        }
        return result;
    }


    @Override
    protected void reloadMemos() {
        // Holding the list lock keeps a reload from interleaving with readMemos.
        synchronized (lock) {
            super.reloadMemos();
        }
    }

    /**
     * Changes only the in-memory list; the table is not touched.
     */
    public synchronized boolean addAllInMemory(Collection collection) {
        return super.addAll(collection);
    }

    @Override
    public synchronized boolean removeAll(Collection collection) {
        // The memos leave memory before the deletes run. The result is true only if the list
        // changed and each memo deleted exactly one row: for 3 memos where one has no row,
        // numRemoved is 2 and the method returns false, yet all 3 are already gone from memory.
        boolean result = super.removeAll(collection);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int numRemoved = 0;
        for(Object o : collection) {
            Memo memo = (Memo)o;
            numRemoved += db.delete("memos",
                    "pk = " + memo.getUuidSeed(), null);
        }
        return result && numRemoved == collection.size();
    }
}
