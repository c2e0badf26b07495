/*
 * Captures microphone audio through an Android AudioRecord, writes it into a wave file, and feeds
 * per-channel RMS and peak meters. start goes through startRecording, which takes audio focus and
 * calls beginCapture. beginCapture builds the recorder and starts timers with a ReadAudioTask.
 * readAudio hands each buffer to onAudioData, which updates the meters, writes the bytes and, with
 * auto-split on, moves to a numbered next file. Adding a level listener starts a meter-only
 * capture in which stopPending is true, so buffers are measured but not written. The recorder,
 * buffer, writer and format are read through synchronized getters.
 */
package com.dralavo.android.audiomemos.audio;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import app.util.NameCodec;
import app.memo.PreferencesStore;
import app.crashreport.FormatUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.WeakHashMap;

/**
 * Сутність здійснення запису
 */
public class AudioRecorder extends AudioEngine
        implements LevelSource, Serializable, RecorderControl {

    /**
     * Null until createRecorder gets an initialized device; it is released by reset, by a format
     * change in beginCapture, and by openFile when aborting an idle recorder.
     */
    private AudioRecord recorder;
    private byte buffer[];
    /**
     * Destination of captured bytes; null when no file is open or the WaveFile could not be
     * created, and then data is metered but not written.
     */
    private RandomAccessAudioFile writer;
    /**
     * Format the device actually delivers, read back by createFormat; beginCapture compares it
     * with getFormat() to decide whether the recorder must be rebuilt.
     */
    protected AudioSettings recordFormat;
    /**
     * Passed to resampleBuffer. It is above 1.0 only when the fallback in createRecorder captures
     * at 44100 Hz for a lower file rate, e.g. 44100 / 22050 = 2.0.
     */
    private double resampleFactor;
    /**
     * Per-channel meter arrays, allocated by ensureLevelBuffers when metering turns on;
     * computeLevels does nothing while they are null.
     */
    private float[] peakLevels;
    private float[] rmsLevels;
    /**
     * Highest RMS seen since openFile set it to 0; computeLevels only raises it.
     */
    private float currentLevel;
    /**
     * True while the device runs only for the meters: onAudioData then skips writing and
     * isCapturing(false) reports false.
     */
    private boolean stopPending;
    /**
     * This is the metering flag, and isMetering reports it.
     */
    private boolean active;

    /**
     * Requested format, returned by getFormat when no file is open; createRecorder overwrites its
     * fields as it falls back to settings the device accepts.
     */
    private AudioSettings defaultFormat;
    /**
     * Set when beginCapture muted the system stream; stopRecording then restores the stream to
     * wasMuted.
     */
    private boolean muteApplied;
    private boolean wasMuted = false;
    /**
     * Set when the recorder was rebuilt for a new format; the next non-empty buffer is then not
     * written, and onAudioData clears the flag.
     */
    private boolean restartPending;
    private int autoSplitSeconds;
    /**
     * Parts created by rotateFile since the last openFile, which resets it to 0.
     */
    private int fileIndex;
    /**
     * 0 means nothing to resume; 1 resumes meter-only capture and 2 resumes recording, as resume()
     * maps them to beginCapture(true) and beginCapture(false).
     */
    private int pendingState;
    /**
     * First file of an auto-split series, kept so every later part is named from it rather than
     * from the previous part.
     */
    private File currentFile;

    /**
     * Listeners are held as weak keys; only removeLevelListener checks whether the map has become
     * empty.
     */
    private WeakHashMap levelListeners;

    public AudioRecorder(final Context context) {
        this(context, new AudioSettings(), null);
    }

    public AudioRecorder(final Context context,
                         final AudioSettings defaultFormat,
                         final File file
    ) {
        super(context, file);
        this.defaultFormat = defaultFormat;
        // Starts with a 0.1 s read period; the read buffer is sized to 1.5 periods.
        setPeriodSeconds(0.1);
    }

    @Override
    public synchronized void reset() {
        super.reset();
        // Releases the device and closes the writer, printing any close failure; the listener map
        // is dropped and recreated on the next add or remove.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            writer = null;
        }
        buffer = null;
        stopPending = false;
        levelListeners = null;
    }

    /**
     * Periods above 0.375 s are clamped, so a read buffer never holds more than 1.5 × 0.375 ≈ 0.56
     * s of audio.
     */
    @Override
    public void setPeriodSeconds(final double periodSeconds) {
        // the period is capped at 0.375 s
        double period = periodSeconds < 0.375
                ? periodSeconds : 0.375;
        super.setPeriodSeconds(period);
    }

    // byte count for the given duration, rounded to a multiple of 4
    private int alignedSize(final double seconds) {
        // Example at 88200 bytes per second (44100 Hz, 16-bit mono) and 0.15 s: 13230 / 4 =
        // 3307.5, rounded to 3308, times 4 gives 13232, so frames of 1, 2 or 4 bytes are never
        // split. Uses defaultFormat, not the recorder's format.
        return (int) (Math.round(
                defaultFormat.getBytesPerSecond() * seconds / 4.0) * 4L);
    }

    /**
     * Any encoding other than 16-bit counts as 8 bits and any channel mask other than mono as 2
     * channels; a null recorder gives null.
     */
    protected AudioSettings createFormat(final AudioRecord recorder) {
        if (recorder == null) {
            return null;
        }
        AudioSettings format = new AudioSettings();
        format.sampleRate = recorder.getSampleRate();
        if (recorder.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) {
            format.bitsPerSample = 16;
        } else {
            format.bitsPerSample = 8;
        }
        if (recorder.getChannelConfiguration()
                == AudioFormat.CHANNEL_IN_MONO) {
            format.channels = 1;
        } else {
            format.channels = 2;
        }
        return format;
    }

    private synchronized void createRecorder() {
        // Returns at once when a recorder exists, keeping the current device and format.
        if (recorder != null) {
            return;
        }

        try {
            int audioFormat = defaultFormat.bitsPerSample == 8
                    ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
            int channels = defaultFormat.channels == 1
                    ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
            int sampleRate = (int) defaultFormat.sampleRate;
            // The device buffer asks for 1.5 s of audio, raised below to the platform minimum when
            // that is larger.
            int bufferSize = alignedSize(1.5);
            resampleFactor = 1.0;

            // getMinBufferSize returns a negative error code for a configuration the device
            // rejects; the loop then changes one more setting and queries again.
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channels, audioFormat);
            // fall back step by step until the device accepts the configuration
            for (int i = 0; i < 4 && minBufferSize < 0; i++, minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channels, audioFormat)) {
                // Steps accumulate: 16-bit, then also mono, then 44100 Hz, then 8000 Hz, and the
                // first two also rewrite defaultFormat. In step 2 a requested 22050 Hz keeps the
                // file at 22050 with resampleFactor 2.0, while a rate above 44100 gives factor 1.0
                // and moves the file to 44100 Hz, rewriting the header through
                // writer.updateFormat.
                switch (i) {
                    case 0:
                        audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                        defaultFormat.bitsPerSample = 16;
                        break;
                    case 1:
                        channels = AudioFormat.CHANNEL_IN_MONO;
                        defaultFormat.channels = 1;
                        break;
                    case 2:
                        resampleFactor = 44100.0 / sampleRate;
                        if (resampleFactor < 1.0) {
                            resampleFactor = 1.0;
                            defaultFormat.sampleRate = 44100L;
                            if (writer != null) {
                                try {
                                    writer.updateFormat();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        sampleRate = 44100;
                        break;
                    // Last resort: 8000 Hz with no resampling, and the file format changed to
                    // match.
                    case 3:
                        sampleRate = 8000;
                        resampleFactor = 1.0;
                        defaultFormat.sampleRate = 8000;
                        if (writer != null) {
                            try {
                                writer.updateFormat();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                }
            }

            // If all four steps fail, minBufferSize stays negative and the 1.5 s size is kept; a
            // rejection by the AudioRecord constructor is caught below and leaves recorder null.
            if (bufferSize < minBufferSize) {
                bufferSize = minBufferSize;
            }
            recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                    sampleRate, channels, audioFormat, bufferSize);
        } catch (IllegalArgumentException e) {
            Log.e("AudioRecorder", "", e);
        } catch (SecurityException e) {
            Log.e("AudioRecorder", "Permission error", e);
        }

        if (recorder == null) {
            return;
        }

        // An uninitialized AudioRecord is released at once, so recorder is either null or a usable
        // device.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            recorder = null;
            return;
        }

        recordFormat = createFormat(recorder);
        // With the 0.1 s default and 88200 bytes per second each readAudio reads up to 13232
        // bytes.
        buffer = new byte[(int) Math.ceil(alignedSize(
                1.5 * getPeriodSeconds()))];
    }

    private synchronized void startRecording(final boolean pause) {
        // With pause set, any running device counts, meter-only capture included; without it a
        // meter-only capture does not count, so start() can turn it into a recording.
        if (isCapturing(pause)) {
            return;
        }

        pendingState = 0;
        setProgress(0);

        AudioFocusManager.getInstance(getContext()).setPaused(true);
        // Bluetooth SCO is requested according to the stored microphone preference before focus is
        // acquired.
        boolean useBCM = PreferencesStore.getInstance().isBluetoothMic();
        AudioFocusManager.getInstance(getContext()).setBluetoothScoRequested(useBCM);
        AudioFocusManager.getInstance(getContext()).acquireFocus(this);
        beginCapture(pause);
    }

    private synchronized void stopRecording(final boolean aborted,
                                            final boolean force
    ) {
        // With force set the device is handled whenever it exists; otherwise only a running
        // capture is.
        if (recorder != null && (isCapturing(force) || force)) {
            // A plain stop while meters are attached only sets stopPending, so the device keeps
            // delivering levels but nothing more is written.
            if (!force && (stopPending || isMetering())) {
                // keep capturing for the level meters while listeners are attached
                if (isMetering()) {
                    stopPending = true;
                }
            } else {
                pendingState = 0;
                AudioFocusManager.getInstance(getContext()).releaseListener(this);
                // The device is stopped and the timers cancelled before one last readAudio; that
                // buffer is written only if stopPending was false, since it is cleared afterwards.
                recorder.stop();
                cancelTimers();
                readAudio();
                stopPending = false;
                try {
                    if (writer != null) {
                        writer.flush();
                    }
                } catch (IOException e) {
                }
                updateWakeLock(false);
            }
            // Undoes the system-stream mute from beginCapture, restoring the state seen before it;
            // a refused change is ignored.
            if (muteApplied) {
                muteApplied = false;
                AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                try {
                    audio.setStreamMute(
                            AudioManager.STREAM_SYSTEM, wasMuted);
                } catch (SecurityException e) {
                }
            }
            // Forced stops leave the player state to the caller; a plain pause reports Paused and
            // an abort reports Stopped.
            if (!force) {
                setState(aborted ? PlayerState.Stopped
                        : PlayerState.Paused);
            }
            return;
        }
        // With no running recorder an abort still reports Stopped.
        if (aborted) {
            setState(PlayerState.Stopped);
        }
    }

    private synchronized void beginCapture(final boolean pause) {
        // Without focus, or while the focus manager reports SCO active, nothing starts;
        // pendingState remembers which mode resume() should start.
        if (AudioFocusManager.getInstance(getContext()).getFocusState() == AudioFocus.NoFocusNoDuck
                || AudioFocusManager.getInstance(getContext()).isScoActive()) {
            // save restore state for later
            if (pause) {
                pendingState = 1;
            } else {
                pendingState = 2;
            }
            return;
        }
        pendingState = 0;

        // recreate the recorder when the target format has changed
        if (recorder != null && !recordFormat.sameAs(getFormat())) {
            cancelTimers();
            recorder.stop();
            recorder.release();
            recorder = null;
            restartPending = true;
        }
        // A running meter-only capture is reused and only switched to recording below.
        if (!isCapturing(true)) {
            createRecorder();
            if (recorder == null) {
                return;
            }
            updateWakeLock(true);
            // Meter-only start keeps stopPending true so buffers are metered but not written.
            stopPending = pause;
            recorder.startRecording();
            startTimers(new ReadAudioTask(this));
        }
        Context context = getContext();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Recording mutes the system stream once. From API 23 this needs notification policy
        // access and wasMuted saves the prior mute; below 23 wasMuted keeps its last value.
        if (!pause && !muteApplied) {
            boolean proceed = true;
            if (Build.VERSION.SDK_INT >= 23) {
                wasMuted = audio.isStreamMute(AudioManager.STREAM_SYSTEM);
                NotificationManager notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                proceed = notificationManager.isNotificationPolicyAccessGranted();
            }
            if (proceed) {
                try {
                    audio.setStreamMute(
                            AudioManager.STREAM_SYSTEM, true);
                    muteApplied = true;
                } catch (SecurityException e) {
                }
            }
        }
        if (!pause) {
            stopPending = false;
            setState(PlayerState.Started);
        }
        // A device that did not enter the recording state is force-stopped and the state set to
        // Stopped.
        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            stopRecording(true, true);
            setState(PlayerState.Stopped);
        }
    }

    /**
     * Not synchronized: device and buffer come from synchronized getters and the blocking read
     * runs outside the lock; a negative read result reaches onAudioData, which ignores sizes of
     * zero or less.
     */
    final void readAudio() {
        AudioRecord recorder = getRecorder();
        byte[] buffer = getBuffer();
        if (recorder == null || buffer == null) {
            return;
        }

        int read = recorder.read(buffer, 0, buffer.length);
        onAudioData(buffer, 0, read);
    }

    protected void onAudioData(final byte[] buffer, final int offset,
                               final int size
    ) {
        // Empty or failed reads are ignored entirely, so only a buffer with data clears
        // restartPending.
        if (size > 0) {
            computeLevels(buffer, offset, size);

            try {
                long bytesRead = 0;
                RandomAccessAudioFile writer = getWriter();
                if (writer != null && !stopPending && !restartPending) {
                    AudioSettings format = getRecordFormat();
                    // resampleBuffer applies resampleFactor and returns the byte count then
                    // written from buffer at offset.
                    bytesRead = resampleBuffer(buffer, offset,
                                               size, resampleFactor,
                            format.bitsPerSample);

                    int first = (int)bytesRead;
                    int second = 0;
                    boolean split = false;
                    int autoSplit = getAutoSplitSeconds();
                    // split once the current file reaches the auto-split length
                    if (autoSplit > 0) {
                        // Example at 88200 bytes per second and a 60 s split: limit is 5292000; at
                        // pos 5290000 a 13232-byte chunk puts 2000 bytes in this file and 11232 in
                        // the next. If pos is already past the limit, second is capped at the
                        // whole chunk and first becomes 0, so all of it goes to the next file.
                        int pos = (int)(getPosition() * format.getBytesPerSecond());
                        int limit = autoSplit * format.getBytesPerSecond();
                        if ((int)bytesRead >= limit - pos) {
                            split = true;
                            first = limit - pos;
                            second = (int)bytesRead - first;
                            if (second > (int)bytesRead) {
                                second = (int)bytesRead;
                            }
                            first = (int)bytesRead - second;
                        }
                    }

                    if (first > 0) {
                        writer.write(buffer, offset, first);
                    }
                    if (split) {
                        // rotateFile opens a new writer, so the local writer must be fetched
                        // again.
                        rotateFile();

                        // the writer now points to the next file
                        writer = getWriter();
                        if (writer == null) {
                            throw new AudioException("Next part not created");
                        }
                        if (second > 0) {
                            writer.write(buffer, offset + first, second);
                        }
                    }
                    notifyListeners(4);
                    notifyListeners(5);
                }
                // Cleared even when nothing was written, so a restart drops at most one buffer.
                restartPending = false;
            } catch (IOException e) {
                // A failed write stops the recording with an error, as the inactivity check does.
                setProgress(1);
                stop();
            }
        }
    }

    protected synchronized void computeLevels(final byte[] buffer,
                                              final int offset,
                                              final int size) {
        AudioSettings recordFormat = getRecordFormat();
        // Meters run only while metering is on and ensureLevelBuffers has allocated the arrays;
        // writing happens either way.
        if (!isMetering() || rmsLevels == null || peakLevels == null) {
            return;
        }
        // scan the data chunk looking for levels
        int skip;
        int mask;
        // 16-bit samples are read as 2-byte little-endian values; 8-bit samples are unsigned bytes
        // and the mask is their midpoint.
        if (recordFormat.bitsPerSample == 16) {
            mask = 0x8000;
            skip = 2;
        } else {
            mask = 0x80;
            skip = 1;
        }
        // compute peak and average level
        for (int channel = 0; channel < recordFormat.channels; channel++) {
            double sum = 0.0;
            int peak = 0;
            // Channels are interleaved, so the index starts at this channel's byte offset and
            // steps one frame, e.g. 4 bytes for 16-bit stereo.
            for (int j = offset + channel * skip; j < size; j += skip * recordFormat.channels) {
                int value = buffer[j] & 0xFF;
                if (recordFormat.bitsPerSample == 16) {
                    value |= (buffer[j + 1] & 0xFF) << Byte.SIZE;
                }
                // Negative samples are folded to a magnitude. In 16-bit, 0xFFFF becomes 0 and
                // 0x8001 becomes 0x7FFE. 8-bit samples are unsigned, with zero at 0x80.
                if (recordFormat.bitsPerSample != 16) {
                    value = Math.abs(value - mask);
                } else if (value > mask) {
                    value = ~value & 0xFFFF;
                }
                sum += (double) value * value;
                if (value > peak) {
                    peak = value;
                }
            }
            float rms = (float) Math.sqrt(sum * recordFormat.channels / size);
            float peakValue = (float) peak;
            // Full scale is 32767 for 16 bits and 127 for 8 bits; a 16-bit sample of 0x8001 folds
            // to 32766 and gives a peak of about 1.0.
            float scale = mask - 1;
            rms /= scale;
            peakValue /= scale;
            // jump on peaks
            float oldRms = rmsLevels[channel];
            // Meters rise to a louder value at once and otherwise fall halfway each call, e.g. an
            // old 0.8 and a new 0.2 give 0.5.
            if (oldRms < rms) {
                rmsLevels[channel] = rms;
            } else {
                // slowly drop back
                rmsLevels[channel] = (float) (rms * 0.5 + oldRms * 0.5f);
            }
            // currentLevel keeps the loudest RMS across all channels and calls.
            if (rms > getCurrentLevel()) {
                setCurrentLevel(rms);
            }
            // jump on peaks
            oldRms = peakLevels[channel];
            if (oldRms < peakValue) {
                peakLevels[channel] = peakValue;
            } else {
                // slowly drop back
                peakLevels[channel] = (float) (peakValue * 0.5 + oldRms * 0.5f);
            }
        }
    }

    // RecorderControl
    @Override
    public synchronized void resume() {
        // pendingState comes from beginCapture when focus was missing, or from suspend; 0 does
        // nothing.
        if (pendingState == 1) {
            beginCapture(true);
        } else if (pendingState == 2) {
            beginCapture(false);
        }
    }

    // RecorderControl
    @Override
    public synchronized void suspend(final boolean aborted) {
        // Records whether a recording (2) or a meter-only capture (1) was interrupted, so resume()
        // restores the same mode.
        int code = 0;
        if (isCapturing(false)) {
            code = 2;
        } else if (isCapturing(true)) {
            code = 1;
        }
        if (code > 0) {
            // pause() stops only a real recording; a meter-only capture keeps running.
            pause();
            pendingState = code;
            setProgress(2);
        }
    }

    private synchronized void rotateFile() {
        // Example: recording into "memo.wav", the first split opens a part named "memo 2" with the
        // same extension and the second "memo 3", both named from memo.wav because currentFile
        // keeps the first file.
        int fileNo = fileIndex + 1;
        File lastFile = fileNo == 1
                ? getWriter().getTarget()
                : currentFile;
        String path = lastFile.getName();
        path = NameCodec.stripExtension(path);
        path += " " + (fileNo + 1);
        path = FormatUtils.uniqueFile(lastFile.getParentFile() != null ? lastFile.getParentFile().getPath() : "",
                FormatUtils.sanitizeFileName(path), NameCodec.extension(lastFile.getPath()));
        File nextFile = new File(lastFile.getParentFile(), path);
        // openNextFile goes through openFile, which resets fileIndex and currentFile, so both are
        // set only after it returns.
        openNextFile(fileNo, nextFile);
        fileIndex = fileNo;
        currentFile = lastFile;
    }

    protected synchronized void openNextFile(final int fileNumber,
                                             final File nextFile
    ) {
        // abort is false, so the device keeps running and capture continues into the new file.
        openFile(nextFile, false);
        notifyListeners(10);
    }

    public void start() {
        startRecording(false);
    }

    public void pause() {
        // Acts only while really recording; a meter-only capture or a missing device is left
        // alone.
        if (recorder != null && isCaptureActive()) {
            stopRecording(false, false);
        }
    }

    @Override
    public void stop() {
        // Ends as Stopped; with meters attached the device keeps running for them only.
        stopRecording(true, false);
    }

    public synchronized double getDuration() {
        try {
            // 0.0 without an open file or when the writer fails.
            if (writer != null) {
                return writer.getDurationSeconds();
            }
        } catch (IOException e) {
        }
        return 0.0;
    }

    public synchronized double getPosition() {
        try {
            if (writer != null) {
                return writer.getPositionSeconds();
            }
        } catch (IOException e) {
        }
        return 0.0;
    }

    /**
     * Ignored; getRate always reports 1.0.
     */
    public void setRate(final double rate) {
    }

    protected synchronized void setActive(final boolean active) {
        this.active = active;
        // Turning metering on allocates the meters and starts a meter-only capture when no device
        // runs; turning it off force-stops a device that ran only for meters.
        if (active) {
            ensureLevelBuffers();
            if (!isCapturing(true)) {
                startRecording(true);
            }
        } else if (stopPending) {
            stopRecording(true, true);
        }
    }

    private synchronized void ensureLevelBuffers() {
        AudioSettings format = getFormat();
        // Reallocated when the channel count changes, e.g. after opening a file in another format.
        if (rmsLevels == null || rmsLevels.length != format.channels) {
            rmsLevels = new float[format.channels];
        }
        if (peakLevels == null || peakLevels.length != format.channels) {
            peakLevels = new float[format.channels];
        }
    }

    @Override
    public int getChannelCount() {
        return getFormat().channels;
    }

    @Override
    public float[] getRmsLevels() {
        return rmsLevels;
    }

    @Override
    public boolean isMetering() {
        return active;
    }

    public double getRate() {
        return 1.0;
    }

    @Override
    public float[] getPeakLevels() {
        return peakLevels;
    }

    @Override
    public synchronized void removeLevelListener(final Object listener) {
        // Created on demand so the size check works after reset cleared the map.
        if (levelListeners == null) {
            levelListeners = new WeakHashMap();
        }
        levelListeners.remove(listener);
        if (levelListeners.size() == 0) {
            setActive(false);
        }
    }

    @Override
    public synchronized void addLevelListener(final Object listener) {
        if (levelListeners == null) {
            levelListeners = new WeakHashMap();
        }
        // A listener already present is ignored, so one removal undoes any number of adds.
        if (!levelListeners.containsKey(listener)) {
            levelListeners.put(listener, Boolean.TRUE);
            setActive(true);
        }
    }

    @Override
    public void setFile(final File file) {
        // Setting a file aborts the current recording.
        openFile(file, true);
    }

    public synchronized void openFile(final File file,
                                      final boolean abort
    ) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        writer = null;
        // Meters, split counter and series base restart with each file.
        currentLevel = 0f;
        fileIndex = 0;
        currentFile = null;
        if (file != null) {
            try {
                // New files use defaultFormat; on failure writer stays null and capture continues
                // without writing.
                writer = new WaveFile(file, true, defaultFormat);
            } catch (FileNotFoundException e) {
                Log.e("AudioRecorder", "", e);
            } catch (IOException e) {
                Log.e("AudioRecorder", "", e);
            }
        }

        // When aborting, a device not kept running for meters is also released, so the next
        // capture builds one for the new file's format.
        if (abort) {
            stopRecording(true, false);
            if (!isCapturing(true)) {
                if (recorder != null) {
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                }
            }
        }

        super.setFile(file);
        notifyListeners(5);
        notifyListeners(4);
    }

    public boolean isCaptureActive() {
        return isCapturing(false);
    }

    public AudioMode getType() {
        return AudioMode.Recorder;
    }

    /**
     * With stopPending true and the device running, isCapturing(true) is true and
     * isCapturing(false) is false; a stopped or missing device gives false for both.
     */
    private synchronized boolean isCapturing(final boolean includeFuture) {
        AudioRecord recorder = getRecorder();
        if (recorder == null) {
            return false;
        }
        boolean active = recorder.getRecordingState()
                != AudioRecord.RECORDSTATE_STOPPED;
        if ((!stopPending && active) || (includeFuture && active)) {
            return true;
        }
        return false;
    }

    private synchronized AudioRecord getRecorder() {
        return recorder;
    }

    private synchronized byte[] getBuffer() {
        return buffer;
    }

    private synchronized RandomAccessAudioFile getWriter() {
        return writer;
    }

    private synchronized AudioSettings getRecordFormat() {
        return recordFormat;
    }

    public synchronized AudioSettings getFormat() {
        if (writer != null) {
            return writer.getFormat();
        } else {
            return defaultFormat;
        }
    }

    public synchronized void seekTo(final double seconds
    ) {
        // Seek failures are ignored, and listeners are notified either way.
        try {
            if (writer != null) {
                writer.seekSeconds(seconds);
            }
        } catch (IOException e) {
        }
        notifyListeners(4);
    }

    public float getCurrentLevel() {
        return currentLevel;
    }

    protected void setCurrentLevel(final float currentLevel) {
        this.currentLevel = currentLevel;
    }

    public int getAutoSplitSeconds() {
        return autoSplitSeconds;
    }

    /**
     * 0 or less disables splitting in onAudioData.
     */
    public void setAutoSplitSeconds(final int autoSplitSeconds) {
        this.autoSplitSeconds = autoSplitSeconds;
    }
}
