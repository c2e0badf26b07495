/*
 * dispatch only queues frames under a lock. writePending drains the queue through dispatchNow,
 * which writes each frame with a FileWriterTask on the calling thread. ensureFile opens the
 * current file through the PolicyGuard sink, finishFile closes and renames it, and checkRotation
 * trims old finished files. The constructor starts the one-second timer.
 */
package app.metrics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

/**
 * The agent's file sink. Frames wait until the timer tick writes them to the current file in the
 * app's files folder; a flush frame ends that file, which stays as a ".flurryagent." file.
 */
final class FileWriter implements FrameDispatcher {
    final PolicyGuard sink = new PolicyGuard();
    volatile WriterState state = WriterState.IDLE;
    /**
     * LifecycleRunnable sets this flag on the agent executor; volatile makes that write visible to
     * any other thread that reads it.
     */
    volatile boolean forceFlush;
    private final List<Frame> pending = new ArrayList<>();
    private File currentFile;
    private Timer timer;

    FileWriter() {
        startFile();
    }

    @Override
    public final void post(Runnable runnable) {
        TaskQueue.AGENT.executor.execute(runnable);
    }

    @Override
    public final void dispatch(Frame frame) {
        synchronized (this.pending) {
            this.pending.add(frame);
        }
    }

    @Override
    public final void dispatchNow(Frame frame) {
        new FileWriterTask(this, frame).run();
    }

    final void writePending() {
        List<Frame> frames;
        synchronized (this.pending) {
            // Copies and clears under the lock, then writes outside it, so dispatch is never
            // blocked by file I/O. Frames added in the meantime wait for the next call.
            frames = new ArrayList<>(this.pending);
            this.pending.clear();
        }
        for (Frame frame : frames) {
            dispatchNow(frame);
        }
    }

    final boolean ensureFile(String name) {
        // currentFile is set even when opening fails, so after a false result it names the file
        // that could not be opened.
        this.currentFile = new File(AppContext.getContext().getFilesDir(), name);
        try {
            this.sink.open(this.currentFile);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    final void finishFile() {
        this.sink.close();
        this.currentFile.renameTo(new File(this.currentFile.getParentFile(), ".flurryagent." + System.currentTimeMillis()));
    }

    final void startFile() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        // A daemon timer does not keep the process alive. It first ticks after 1000 ms, then every
        // 1000 ms.
        this.timer = new Timer("FileWriterModule", true);
        this.timer.schedule(new FlushTimerTask(this, (byte) 0), 1000, 1000);
    }

    /**
     * Keeps the ten newest finished files.
     */
    final void checkRotation() {
        File[] files = AppContext.getContext().getFilesDir().listFiles(new AgentFileFilter(this));
        if (files != null && files.length > 10) {
            // Sorting by path puts names that differ only in equal-length millisecond suffixes
            // oldest first. With 13 files, indices 0 to 2 are deleted.
            Arrays.sort(files);
            for (int i = 0; i < files.length - 10; i++) {
                files[i].delete();
            }
        }
    }
}
