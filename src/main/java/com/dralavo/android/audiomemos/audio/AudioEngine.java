/*
 * Base for audio players and recorders: it holds the engine's state, current file, progress and
 * listener list, runs two timers while audio is active, and manages a partial wake lock. Changes
 * go through setState, setFile and setProgress. Each skips no-op updates and then calls
 * notifyListeners with code 1, 3 or 7; notifyListeners stays silent while the running flag is set.
 * startTimers cancels both timers first, so callers can restart them freely, and reset clears
 * listeners, timers and the wake lock. The static helpers resample and apply gain to raw PCM bytes
 * in place, for 8-bit unsigned or 16-bit little-endian samples.
 */
package com.dralavo.android.audiomemos.audio;

import android.content.Context;
import android.os.PowerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AudioEngine {
    private final Context context;
    private PlayerState state;
    private File file;
    private Timer periodTimer;
    private Timer checkerTimer;
    private double periodSeconds;
    private boolean running;
    private int progress;
    /**
     * Raw list of StateListener, created by addListener; it stays null until the first listener is
     * added.
     */
    private List listeners;

    /**
     * Changes the sample rate of inLen bytes from start, in place, by picking source samples at
     * the output index times ratio, and returns the new byte length. A ratio above 1 shrinks the
     * data and one below 1 stretches it. With inLen 1000 and ratio 2 the result is 500 bytes; with
     * ratio 0.5 it is 2000, which must fit between start and the end of the array. Channels are
     * not treated separately, and any bitsPerSample other than 16 is handled as one byte per
     * sample.
     */
    protected static int resampleBuffer(byte[] buffer, int start, int inLen, double ratio, int bitsPerSample) {
        int count;

        // Same rate: nothing moves and the length is unchanged.
        if (ratio == 1.0) {
            return inLen;
        }
        if (ratio > 1.0) {
            count = (int) (inLen / ratio);
        } else {
            count = (int) (inLen / ratio);
        }
        int skip = 1;
        if (bitsPerSample == 16) {
            skip = 2;
        }
        // Whole samples only, so a 16-bit count stays even.
        count -= count % skip;
        // Output sample 0 maps to source 0 and stays in place, so the loop starts at the second
        // sample. For ratio 2 in 16-bit, i = 2 takes the bytes at 4 and 5.
        if (ratio > 1.0) {
            // compression
            for (int i = skip; i < count; i += skip) {
                // Compression runs forward: offix is never below i, so each source is read before
                // it can be overwritten. It starts a whole sample, as in expansion.
                int offix = (int) Math.round((double) i / skip * ratio) * skip;
                buffer[start + i] = buffer[start + offix];
                if (bitsPerSample == 16) {
                    buffer[start + i + 1] = buffer[start + offix + 1];
                }
            }
        } else {
            // expansion
            if (start + count <= buffer.length) {
                // Expansion runs backward: offix is at most i, so writing from the end never
                // overwrites a source before it is read. For ratio 0.5 in 16-bit, i = 6 reads from
                // offix floor(3 * 0.5) * 2 = 2.
                for (int i = count - skip; i >= 0; i -= skip) {
                    int offix = (int) Math.floor((double) i / skip * ratio) * skip;
                    buffer[start + i] = buffer[start + offix];
                    if (bitsPerSample == 16) {
                        buffer[start + i + 1] = buffer[start + offix + 1];
                    }
                }
            } else {
                throw new IllegalArgumentException("Buffer is too small to change sample rate");
            }
        }
        return count;
    }

    /**
     * Scales the samples from offsetStart up to the exclusive offsetEnd by gain, in place, and
     * soft-limits the result so that loud peaks bend toward full scale. For 16-bit data each step
     * reads two bytes, low byte first.
     */
    protected static void applyGainWithLimiter(byte[] buffer, int offsetStart, int offsetEnd, double gain, int bitsPerSample) {
        int maxValue;
        int step = 1;

        if (bitsPerSample == 16) {
            step = 2;
            maxValue = 32767;
        } else {
            maxValue = 127;
        }
        for (int i = offsetStart; i < offsetEnd; i += step) {
            int sample = buffer[i] & 0xFF;
            if (bitsPerSample == 16) {
                sample |= (buffer[i + 1] & 0xFF) << 8;
            }
            // Convert to signed audio value; 8-bit samples are unsigned, with zero at 128
            if (bitsPerSample != 16) {
                sample -= 128;
            } else if (sample > maxValue) {
                // A 16-bit value above 32767 has its top bit set and is mapped to a negative
                // number.
                sample = -(~sample & 0xFFFF);
            }
            // Convert to double in the range [-1, 1]
            double d = sample / (double) maxValue;
            // Apply gain
            d *= gain;
            // Apply non-linear limiter (tanh soft clipping)
            double threshold = 0.6;
            // Past 0.6 in magnitude, tanh squeezes the excess into the remaining 0.4, so the
            // output stays below 1.0. Example: gain 2 on a half-scale sample gives d = 1.0, then
            // 0.6 + tanh(1) * 0.4 ≈ 0.905.
            if (d < -threshold) {
                d = -threshold + Math.tanh((d + threshold) / (1.0 - threshold)) * (1.0 - threshold);
            } else if (d > threshold) {
                d = threshold + Math.tanh((d - threshold) / (1.0 - threshold)) * (1.0 - threshold);
            }
            // Renormalize to -maxValue..maxValue
            sample = (int) (d * maxValue + 0.5);
            // Store sample back in little endian order
            buffer[i] = (byte) ((bitsPerSample == 16 ? sample : sample + 128) & 0xFF);
            if (bitsPerSample == 16) {
                buffer[i + 1] = (byte) ((sample >> 8) & 0xFF);
            }
        }
    }

    protected boolean isRunning() {
        return running;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Delivers the change code to each listener from a copy of the list, so a listener may add or
     * remove listeners during its callback. Nothing is sent while the running flag is set or
     * before any listener was added.
     */
    public void notifyListeners(int type) {
        if (listeners != null && !isRunning()) {
            ArrayList list = new ArrayList<>(listeners);
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ((StateListener) iterator.next()).onEngineState(this, type);
            }
        }
    }

    /**
     * Detaches all listeners and stops the timers, then releases and drops the wake lock so that a
     * later updateWakeLock(true) builds a new one.
     */
    public synchronized void reset() {
        if (listeners != null) {
            listeners.clear();
        }
        cancelTimers();
        updateWakeLock(false);
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public synchronized void removeListener(StateListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Wall-clock milliseconds recorded when the timers start; it has package visibility, so
     * classes in this package can read it.
     */
    long lastPeriodTime;

    /**
     * Replaces any running timers: task runs wrapped in TimestampedTask every periodSeconds, and
     * an InactivityTimeoutTask is built with, and scheduled at, ten times that interval. With the
     * default 0.3 s that is 300 ms and 3000 ms. New Timer objects are made each call because a
     * cancelled Timer cannot take new tasks.
     */
    protected synchronized void startTimers(TimerTask task) {
        cancelTimers();
        lastPeriodTime = System.currentTimeMillis();
        periodTimer = new Timer("AudioPeriodTimer");
        long delay = (long) (periodSeconds * 1000.0);
        periodTimer.schedule(new TimestampedTask(this, task), delay, delay);
        checkerTimer = new Timer("AudioPeriodCheckerTimer");
        delay *= 10;
        checkerTimer.schedule(new InactivityTimeoutTask(this, delay), delay, delay);
    }

    protected void startPositionUpdates() {
        startTimers(new PositionUpdateTask(this));
    }

    /**
     * Notifies with code 7 only when the value actually changes.
     */
    protected void setProgress(int value) {
        if (progress == value) {
            return;
        }
        progress = value;
        notifyListeners(7);
    }

    protected void setRunning(boolean value) {
        running = value;
    }

    public abstract void stop();

    private PowerManager.WakeLock wakeLock;

    /**
     * Creates the partial wake lock on the first lock request. It is not reference-counted, so one
     * release undoes any number of acquires, and the isHeld checks keep acquire and release from
     * repeating. A false request before any lock exists does nothing.
     */
    protected synchronized void updateWakeLock(boolean lock) {
        if (wakeLock == null && lock) {
            PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AudioRecorder.class.getName());
            wakeLock.setReferenceCounted(false);
        }
        if (wakeLock != null) {
            if (lock && !wakeLock.isHeld()) {
                wakeLock.acquire();
            } else if (!lock && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    public void setPeriodSeconds(double seconds) {
        periodSeconds = seconds;
    }

    protected void setState(PlayerState value) {
        if (value == state) {
            return;
        }
        state = value;
        notifyListeners(1);
    }

    /**
     * Code 3 is sent only for a file that differs by equals; null to null is a no-op.
     */
    public synchronized void setFile(File file) {
        if (Objects.equals(file, this.file)) {
            return;
        }
        this.file = file;
        notifyListeners(3);
    }

    public File getFile() {
        return file;
    }

    public PlayerState getState() {
        return state;
    }

    public synchronized void addListener(StateListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(listener);
    }

    protected synchronized void cancelTimers() {
        if (periodTimer != null) {
            periodTimer.cancel();
        }
        if (checkerTimer != null) {
            checkerTimer.cancel();
        }
    }

    public int getProgress() {
        return progress;
    }

    public synchronized File getCurrentFile() {
        return file;
    }

    public double getPeriodSeconds() {
        return periodSeconds;
    }

    public boolean hasListeners() {
        return listeners != null && listeners.size() > 0;
    }

    public AudioEngine(Context context) {
        this(context, null);
    }

    /**
     * Starts Stopped with a 0.3 second period. The file field is still null when setFile runs, so
     * a null file sends nothing, and no listeners exist yet to hear a non-null one.
     */
    public AudioEngine(Context context, File file) {
        this.context = context;
        state = PlayerState.Stopped;
        setFile(file);
        setPeriodSeconds(0.3);
    }
}
