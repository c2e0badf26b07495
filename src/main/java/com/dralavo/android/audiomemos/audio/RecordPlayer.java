/*
 * Records into the file of the current Memo. On start it creates a WAV file in the chosen storage
 * directory if the memo has none; when continuing an existing file, it adds a bookmark at the
 * current position if that preference is on. Audio levels raise the memo's stored peak volume, and
 * message 5 copies the duration onto the memo. A stop that ends capture syncs the memo in the
 * background. When the recorder moves on to a new file part, openNextFile hands the recording to a
 * newly created memo.
 */
package com.dralavo.android.audiomemos.audio;

import android.content.Context;

import app.crashreport.StorageFiles;
import app.memo.Bookmark;
import app.memo.Memo;
import app.memo.Observer;
import app.memo.PreferencesStore;

import java.io.File;
import java.util.Objects;

// Recorder bound to a Memo
public class RecordPlayer extends AudioRecorder implements PlayerInterface, Observer {
    private String baseName;
    private Memo memo;

    public RecordPlayer(Context context)
    {
        super(context);
    }

    @Override
    public void notifyListeners(int message) {
        // On message 5 store the duration on the memo
        if (message == 5) {
            Memo memo = getCurrentMemo();
            if (memo != null) {
                memo.setDuration(getDuration());
            }
        }
        super.notifyListeners(message);
    }

    @Override
    public synchronized void reset() {
        super.reset();
        MemoPlayerHelper.clearMemo(this);
    }

    @Override
    public synchronized Memo getCurrentMemo() {
        return memo;
    }

    // Keeps the memo's peak volume up to date
    @Override
    protected void setCurrentLevel(float level) {
        super.setCurrentLevel(level);

        Memo memo = getCurrentMemo();

        // Scaled by 6 and clamped to 0..1; for example, 0.1 becomes 0.6 and 0.2 becomes 1. The
        // memo changes only when the result is higher, so it keeps the peak.
        level *= 6;
        if (level < 0) level = 0;
        if (level > 1) level = 1;

        if (memo != null && level > memo.getVolume()) {
            memo.setVolume(level);
        }
    }

    // Continues the recording in a new memo for the next file part
    @Override
    protected synchronized void openNextFile(int part, File file) {
        // Example with title "Talk": part 1 renames the current memo "Talk 1" and the new memo
        // gets "Talk 2". Part 2 reuses baseName "Talk" and the new memo gets "Talk 3". A current
        // memo is required.
        String newBaseName;
        if (part == 1) {
            newBaseName = getCurrentMemo().getTitle();
            // This memo is the first file of the recording: update it and use it
            getCurrentMemo().setTitleForFile(newBaseName + " " + (part), getContext());
        }
        else {
            newBaseName = baseName;
        }
        // Next part: we create memo copy and use it for next file
        Memo memo = Memo.create(getContext());
        Memo currentMemo = getCurrentMemo();
        memo.setTitleForFile(newBaseName + " " + (part + 1), getContext());
        memo.setTags(currentMemo.getTags());
        memo.setChannelCount(currentMemo.getChannelCount());
        memo.setSampleRate(currentMemo.getSampleRate());

        // Setup and assign new file and save old record
        memo.setFile(file, getContext());
        // With reset false, capture keeps running while the recorder switches to the new memo and
        // file. baseName is assigned after this call because setMemo clears it.
        setMemo(memo, false);
        baseName = newBaseName;
        // The finished part's memo is saved while recording continues in the new one.
        currentMemo.syncInBackground(getContext());
        // Notify listeners
        notifyListeners(10);
    }

    /**
     * An equal memo is a no-op. reset true stops the recorder first; false is used when switching
     * parts mid-recording. A null memo opens no file.
     */
    public synchronized void setMemo(Memo memo, boolean reset) {
        if (Objects.equals(memo, this.memo))
            return;
        if (this.memo != null) {
            this.memo.removeListener(this);
        }
        if (reset) {
            stop();
        }
        this.memo = memo;
        baseName = null;
        notifyListeners(100);
        if (memo != null) {
            openFile(memo.getFile(getContext()), reset);
            memo.addListener(this);
        } else {
            openFile(null, reset);
        }
    }

    @Override
    public void onChanged(Object message) {
        MemoPlayerHelper.updateMemoIfChanged(this, message, memo);
    }

    @Override
    public synchronized void setCurrentMemo(Memo memo) {
        setMemo(memo, true);
    }

    @Override
    public void next() {
    }

    @Override
    public void previous() {
    }

    @Override
    public synchronized void start() {
        // Without a memo nothing starts, not even the base recorder.
        if (memo == null) return;

        String file = memo.getFileName();
        if (file != null && file.length() != 0) {
            // The bookmark is added only past position zero, which means the recording is
            // continuing an existing file.
            if (getPosition() > 0 && PreferencesStore.getInstance().isBookmarkOnRecord()) {
                Bookmark bookmark = Bookmark.create(getContext(), (float)getPosition());
                memo.getBookmarks(getContext()).add(bookmark);
            }
        } else {
            // No file yet: create one in the storage directory
            AudioSettings format = getFormat();
            format.sampleRate = (long) memo.getSampleRate();
            format.channels = memo.getChannelCount();
            boolean external = PreferencesStore.getInstance().isUseExternalStorage();
            File dir = Memo.storageDirectory(getContext(), external);
            // Storage type: 2 external, 1 internal
            if (external) {
                memo.setStorageType(2);
            } else {
                memo.setStorageType(1);
            }
            // The name comes from the memo's export path and is resolved as a wav child of the
            // storage directory.
            String fileName = memo.buildExportPath("", getContext());
            memo.setFile(StorageFiles.resolveChildFile(dir, fileName, "wav"), getContext());
        }

        super.start();
    }

    @Override
    public synchronized void stop() {
        // Capture state and memo are read before super.stop(), so the sync below depends on
        // whether capture was running when stop was called.
        boolean isRecord = isCaptureActive();
        Memo memo = getCurrentMemo();

        super.stop();

        if (isRecord && memo != null) {
            memo.syncInBackground(getContext());
        }
    }
}
