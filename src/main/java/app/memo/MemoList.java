/*
 * Keeps the app's memos as one shared list sorted by a comparator, with two hash indexes, by uid
 * and by file name, that are checked on each lookup and refilled by a linear scan on a miss. Memos
 * enter through addAll, which gives a clashing uid a fresh random UUID and indexes each memo, and
 * leave through removeAll, which unindexes them. Background threads do the slow work: a commit
 * thread saves dirty memos, an update thread drops memos whose file is gone and loads new files,
 * and an import thread moves legacy files in. The list listens to its own memos and to the sorting
 * preference, and re-sorts when either puts a memo out of order.
 */
package app.memo;

import android.content.Context;
import android.content.SharedPreferences;

import app.crashreport.StorageFiles;

import app.util.NameCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class MemoList extends ComparatorSortedList<Memo> implements Observer, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Shared instance, created lazily by getInstance or replaced through setInstance; peekInstance
     * reads it without creating one, so it may return null.
     */
    private static MemoList instance;
    protected final Object lock = new Object();
    /**
     * Index from uid to memo; an entry can go stale after a uid change, so findByKey checks it
     * before use.
     */
    private final Hashtable<String, Memo> memosByKey = new Hashtable<>();
    /**
     * Index from file name to memo; findByFileName drops an entry whose memo now has a different
     * file name.
     */
    private final Hashtable<String, Memo> memosByFileName = new Hashtable<>();
    /**
     * True while an update thread runs; requestUpdate uses getAndSet, so a request made while one
     * is running starts no second thread.
     */
    private final AtomicBoolean updateRunning;
    protected Context context;
    /**
     * Set by scheduleCommit and cleared by runCommit before it saves.
     */
    private boolean commitScheduled = false;
    private MemoCallback loadCallback;
    /**
     * Guard for notifyListeners: while true, nested calls return at once.
     */
    private boolean sorting;
    /**
     * Set only by requestUpdate(true); runUpdate reads it after reloading to decide whether to
     * suspend the list.
     */
    private volatile boolean updatePending;

    /**
     * Starts sorted by the comparator for the stored sorting preference and registers for
     * preference changes so onSharedPreferenceChanged can swap it; only the application context is
     * kept.
     */
    protected MemoList(Context context) {
        super(Memo.getComparator(PreferencesStore.getInstance().getMemosSorting()));
        PreferencesStore.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);
        this.context = context.getApplicationContext();
        updateRunning = new AtomicBoolean();
    }

    /**
     * True when dir lists at least one audio file; a null dir, or one that File.list cannot read
     * and so returns null for, gives false.
     */
    public static boolean hasMemoFiles(File dir) {
        if (dir == null) {
            return false;
        }
        String[] files = dir.list(Memo.AUDIO_FILE_FILTER);
        return files != null && files.length != 0;
    }

    public static MemoList getInstance(Context context) {
        if (instance == null) {
            setInstance(new MemoList(context.getApplicationContext()));
        }
        return instance;
    }

    protected static MemoList peekInstance() {
        return instance;
    }

    private void runCommit() {
        commitScheduled = false;
        saveChangedMemos();
    }

    /**
     * Runs on the thread started by startImport and moves audio files from the legacy external
     * data directory into current storage.
     */
    private void importLegacyMemos() {
        importFolder(StorageFiles.getExternalDataDir("com.dralavo.android.audiomemosfree", false));
    }

    /**
     * Clears updateRunning after the reload so the next request can start a thread; if a replacing
     * update was requested and the list is not yet suspended, it is suspended, which notifies
     * listeners with CHANGE_SUSPENDED.
     */
    private void runUpdate() {
        reloadMemos();
        updateRunning.set(false);
        if (!isSuspended() && updatePending) {
            suspend();
        }
    }

    /**
     * A memo without a file name is indexed by uid only; Hashtable rejects null keys, so the uid
     * must be non-null.
     */
    private void indexMemo(Memo memo) {
        if (memo == null) return;
        memosByKey.put(memo.getUid(), memo);
        String fileName = memo.getFileName();
        if (fileName != null) {
            memosByFileName.put(fileName, memo);
        }
    }

    protected static void setInstance(MemoList list) {
        instance = list;
    }

    private void unindexMemo(Memo memo) {
        memosByKey.remove(memo.getUid());
        String fileName = memo.getFileName();
        if (fileName != null) {
            memosByFileName.remove(fileName);
        }
    }

    /**
     * Goes through addAll, so a clashing uid is replaced and the memo is indexed before the
     * superclass adds it.
     */
    public final synchronized boolean addMemo(Memo memo) {
        return addAll(Collections.singletonList(memo));
    }

    /**
     * Does exactly what addMemo does; listeners are notified the same way.
     */
    public final synchronized void addMemoQuietly(Memo memo) {
        addMemo(memo);
    }

    /**
     * Loads each audio file in dir that no listed memo already holds under the same name with an
     * overlapping storage type, and adds all new memos in one addAll call. Example: a memo named x
     * with type 2 does not stop x being loaded from a dir passed with type 1, since 2 & 1 is 0.
     */
    public void loadMemosFrom(File dir, int storageType) {
        if (dir == null) {
            return;
        }

        String[] files = dir.list(Memo.AUDIO_FILE_FILTER);
        if (files == null) {
            return;
        }

        List<Memo> memos = new ArrayList<>();
        for (String fileName : files) {
            if (findByFileName(fileName, storageType) == null) {
                memos.add(Memo.load(context, fileName, storageType, getLoadCallback()));
            }
        }
        if (memos.size() > 0) {
            addAll(memos);
        }
    }

    /**
     * Holds this list's monitor across both directories, the same lock the synchronized add and
     * remove methods take, so they cannot interleave with the loading. The external app directory
     * is loaded as type 2, the storage directory chosen with false as type 1.
     */
    public void loadAllMemos() {
        synchronized (this) {
            loadMemosFrom(StorageFiles.getExternalAppDir(context), 2);
            loadMemosFrom(Memo.storageDirectory(context, false), 1);
        }
    }

    /**
     * At most one commit thread is started until runCommit clears the flag before saving, so a
     * request made while it saves starts another.
     */
    public final synchronized void scheduleCommit() {
        if (commitScheduled) {
            return;
        }
        commitScheduled = true;
        Thread thread = new Thread(() -> runCommit());
        thread.setName("MemoListCommit");
        thread.start();
    }

    /**
     * Iterates a clone so memos added or removed meanwhile do not disturb the loop; only memos
     * with the dirty flag are written.
     */
    protected void saveChangedMemos() {
        for (Memo memo : (MemoList) clone()) {
            if (memo.hasDirtyFlag()) {
                memo.saveToFile(context);
            }
        }
    }

    public final void removeMemo(Memo memo) {
        removeMemos(Collections.singletonList(memo));
    }

    /**
     * Deletes each memo's file before removing the memos from the list and the indexes.
     */
    public void removeMemos(Collection<Memo> memos) {
        for (Memo memo : memos) {
            memo.deleteFile(context);
        }
        removeAll(memos);
    }

    public synchronized MemoCallback getLoadCallback() {
        return loadCallback;
    }

    /**
     * Hashtable.get throws on a null key, so fileName must be non-null. Storage types act as bit
     * masks: a memo matches when its type and the requested one share a bit, e.g. type 2 asked
     * with 1 gives 2 & 1 = 0, a miss, and with 3 gives 2, a hit.
     */
    public Memo findByFileName(String fileName, int storageType) {
        Memo memo = memosByFileName.get(fileName);
        // The memo was renamed after it was indexed under this name, so the entry is dropped.
        if (memo != null && !Objects.equals(fileName, memo.getFileName())) {
            memosByFileName.remove(fileName);
            memo = null;
        }
        // A type mismatch keeps the index entry, since the name still belongs to that memo.
        if (memo != null && ((memo.getStorageType() & storageType) <= 0)) {
            memo = null;
        }

        // Fall back to a linear search and refresh the index on a hit.
        if (memo == null) {
            for (Memo candidate : this) {
                if (Objects.equals(fileName, candidate.getFileName()) && ((candidate.getStorageType() & storageType) > 0)) {
                    memo = candidate;
                    indexMemo(memo);
                    break;
                }
            }
        }
        return memo;
    }

    /**
     * The memo after the given one in list order, or null after the last one.
     */
    public synchronized Memo getNext(Memo memo) {
        int index = indexOf(memo);
        return index >= 0 && index + 1 < size() ? get(index + 1) : null;
    }

    /**
     * A memo picked at random among the others, or null when there is no other.
     */
    public synchronized Memo getNextRandom(Memo memo) {
        // Working on a copy leaves the list unchanged; remove drops only the first element equal
        // to memo.
        List<Memo> others = new ArrayList<>(this);
        others.remove(memo);
        return others.isEmpty() ? null : others.get(new Random().nextInt(others.size()));
    }

    /**
     * Compares getUuidLeastBits with bits in a linear scan and returns the first hit, or null.
     */
    public Memo findByUuidLeastBits(long bits) {
        for (Memo memo : this) {
            if (memo.getUuidLeastBits() == bits) {
                return memo;
            }
        }
        return null;
    }

    /**
     * A null key returns null before the lookup, since Hashtable does not accept null keys; stale
     * entries are handled as in findByFileName.
     */
    public Memo findByKey(String key) {
        if (key == null) {
            return null;
        }
        Memo memo = memosByKey.get(key);
        if (memo != null && !key.equals(memo.getUid())) {
            memosByKey.remove(key);
            memo = null;
        }
        if (memo == null) {
            for (Memo candidate : this) {
                if (key.equals(candidate.getUid())) {
                    memo = candidate;
                    indexMemo(memo);
                    break;
                }
            }
        }
        return memo;
    }

    /**
     * Moves each audio file from dir into the storage directory chosen by the external storage
     * preference, under the name resolveChildFile gives for its base name and extension, and loads
     * it as type 2 when external and 1 otherwise. A file whose rename fails stays in dir and is
     * not loaded.
     */
    public void importFolder(File dir) {
        if (dir == null) {
            return;
        }

        String[] files = dir.list(Memo.AUDIO_FILE_FILTER);
        if (files == null) {
            return;
        }

        boolean useExternal = PreferencesStore.getInstance().isUseExternalStorage();
        File dstDir = Memo.storageDirectory(context, useExternal);
        int storageType = useExternal ? 2 : 1;
        List<Memo> memos = new ArrayList<>();
        for (String fileName : files) {
            String baseName = NameCodec.stripExtension(fileName);
            String extension = NameCodec.extension(fileName);
            File srcFile = new File(dir, fileName);
            File dstFile = StorageFiles.resolveChildFile(dstDir, baseName, extension);
            String dstFileName = dstFile.getName();

            boolean renamed = srcFile.renameTo(dstFile);
            if (renamed) {
                memos.add(Memo.load(context, dstFileName, storageType, getLoadCallback()));
            }
        }
        if (memos.size() > 0) {
            addAll(memos);
        }
    }

    public synchronized void setLoadCallback(MemoCallback memoCallback) {
        loadCallback = memoCallback;
    }

    /**
     * Routes single adds through addMemo so they get the same uid and index handling.
     */
    @Override
    public boolean add(Memo memo) {
        return addMemo(memo);
    }

    @Override
    public synchronized boolean addAll(Collection<? extends Memo> c) {
        for (Memo memo : c) {
            String key = memo.getUid();
            UUID uuid = null;
            // Pick a fresh random key while the current one is already taken.
            while (findByKey(key) != null) {
                uuid = UUID.randomUUID();
                key = uuid.toString();
            }
            // Only a memo whose key was regenerated gets a new seed and uid.
            if (uuid != null) {
                memo.setUuidSeed(uuid.getLeastSignificantBits());
                memo.setUid(key);
            }
            indexMemo(memo);
        }
        return super.addAll(c);
    }

    /**
     * A memo with a file name whose file is gone is collected and removed in one removeAll; every
     * other memo, including one without a file name, gets reloadIfChanged.
     */
    public void removeInvalidMemos() {
        List<Memo> invalidMemos = new ArrayList<>();
        for (Memo memo : (MemoList) clone()) {
            if (memo.getFileName() != null && !memo.fileExists(context)) {
                invalidMemos.add(memo);
            } else {
                memo.reloadIfChanged(context, getLoadCallback());
            }
        }
        if (invalidMemos.size() > 0) {
            removeAll(invalidMemos);
        }
    }

    /**
     * Each call starts a new thread running importLegacyMemos.
     */
    public void startImport() {
        Thread thread = new Thread(() -> importLegacyMemos());
        thread.setName("MemoListImport");
        thread.start();
    }

    /**
     * Runs on the update thread: drops memos whose file vanished, then loads files not yet in the
     * list.
     */
    protected void reloadMemos() {
        removeInvalidMemos();
        loadAllMemos();
    }

    @Override
    public void notifyListeners(Collection observables, int type) {
        if (sorting) return;
        sorting = true;
        if (observables != null) {
            Iterator it = observables.iterator();
            switch (type) {
                case ObservableList.CHANGE_REMOVED:
                    while (it.hasNext()) {
                        Memo memo = (Memo) it.next();
                        memo.removeListener(this);
                    }
                    break;
                case ObservableList.CHANGE_ADDED:
                    while (it.hasNext()) {
                        Memo memo = (Memo) it.next();
                        memo.addListener(this);
                    }
                    break;
            }
            if (observables.size() > 0) {
                Collections.sort(this, getComparator());
            }
        }

        super.notifyListeners(observables, type);
        sorting = false;
    }

    /**
     * Requests an update without setting updatePending.
     */
    public void scheduleUpdate() {
        requestUpdate(false);
    }

    /**
     * A request made while an update runs starts nothing, although replace still sets
     * updatePending for the running one to see.
     */
    protected void requestUpdate(boolean replace) {
        if (replace && !updatePending) {
            updatePending = true;
        }
        if (updateRunning.getAndSet(true)) {
            return;
        }
        Thread thread = new Thread(() -> runUpdate());
        thread.setName("MemoListUpdate");
        thread.start();
    }

    @Override
    public void onChanged(Object object) {
        Memo memo = (Memo) object;
        int index = indexOf(memo);
        Comparator<Memo> comparator = getComparator();

        // Re-sort only when the changed memo is out of order with a neighbour.
        boolean resort = false;
        if ((index > 0) && (comparator.compare(get(index - 1), memo) > 0)) {
            resort = true;
        }
        if (!resort) {
            if ((index + 1 < size()) && (comparator.compare(memo, get(index + 1)) > 0)) {
                resort = true;
            }
        }
        if (resort) {
            Collections.sort(this, comparator);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (Objects.equals(key, "memos_sorting")) {
            setComparator(Memo.getComparator(PreferencesStore.getInstance().getMemosSorting()));
        }
    }

    @Override
    public synchronized boolean removeAll(Collection<?> collection) {
        for (Object object : collection) {
            unindexMemo((Memo) object);
        }
        if (collection.size() == 1) {
            return super.remove(collection.iterator().next());
        } else {
            return super.removeAll(collection);
        }
    }

}
