/*
 * Drives recording and playback through AudioServiceHelper and a real AudioService under
 * Robolectric. Shadows route controller calls straight into the service's session callback. Each
 * test starts from connect(). connect() clears the singletons, feeds the shadow microphone a
 * constant byte 40 while counting the bytes served, binds the helper to the created service and
 * waits for the memo list's background threads. Work then lands on the main looper, which waitFor
 * idles while it polls. The recording checks turn served bytes into frames and seconds at 11025 Hz
 * mono 16-bit. release() destroys the service and takes back purchases and the bookmark preference
 * so one test's state doesn't reach the next.
 */
package com.dralavo.android.audiomemos.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.service.media.MediaBrowserService;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.android.vending.billing.BillingService;
import com.dralavo.android.audiomemosfree.R;

import app.memo.Bookmark;
import app.memo.DatabaseMemoList;
import app.memo.Memo;
import app.memo.MemoList;
import app.memo.PreferencesStore;
import app.memo.ProductCatalog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

/**
 * Records and plays memos through AudioServiceHelper and AudioService as the bottom bar does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioControllerTest.SessionRoute.class, AudioControllerTest.ControllerRoute.class,
        AudioControllerTest.ShortWritingTrack.class})
public class AudioControllerTest {

    /** Stands in for the system's media session service: hands what a controller sends to the session. */
    @Implements(MediaController.TransportControls.class)
    public static class SessionRoute {
        /**
         * Set in connect() to the callback stub of the service's framework session; every route
         * below calls it with an empty package name and zero pid and uid.
         */
        public static MediaSession.CallbackStub session;

        @Implementation protected void prepareFromMediaId(String id, Bundle extras) { session.onPrepareFromMediaId("", 0, 0, id, extras); }
        @Implementation protected void play() { session.onPlay("", 0, 0); }
        @Implementation protected void pause() { session.onPause("", 0, 0); }
        @Implementation protected void stop() { session.onStop("", 0, 0); }
        @Implementation protected void seekTo(long ms) { session.onSeekTo("", 0, 0, ms); }
        @Implementation protected void skipToNext() { session.onNext("", 0, 0); }
        @Implementation protected void sendCustomAction(String action, Bundle extras) { session.onCustomAction("", 0, 0, action, extras); }
    }

    /** The same stand-in for commands and media buttons. */
    @Implements(MediaController.class)
    public static class ControllerRoute extends ShadowMediaController {
        /**
         * Remembered each time a controller registers a callback.
         */
        static ControllerRoute latest;

        @Implementation protected void registerCallback(MediaController.Callback callback, Handler handler) {
            super.registerCallback(callback, handler);
            latest = this;
        }

        @Implementation protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
            // The caller's ResultReceiver goes along, so the session's reply reaches it directly.
            SessionRoute.session.onCommand("", 0, 0, command, args, cb);
        }

        @Implementation protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // Wraps the key event in a media-button intent, the form the session callback takes.
            SessionRoute.session.onMediaButtonFromController("", 0, 0, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event));
            return true;
        }
    }

    /** The same stand-in for the session's metadata, which reaches the controller that registered last. */
    @Implements(MediaSession.class)
    public static class MetadataRoute extends ShadowMediaSession {
        @Implementation protected void setMetadata(MediaMetadata metadata) {
            for (MediaController.Callback callback : ControllerRoute.latest.getCallbacks()) callback.onMetadataChanged(metadata);
        }
    }

    /** Robolectric's track takes byte writes only; a device takes 16-bit ones as well. */
    @Implements(AudioTrack.class)
    public static class ShortWritingTrack extends ShadowAudioTrack {
        @Implementation protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Reports every short as written, so 16-bit writes complete at once.
            return size;
        }
    }

    /** A microphone another app holds: the device never enters the recording state. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        /**
         * A nonzero minimum buffer size lets the recorder be built, so the failure comes only at
         * start.
         */
        @Implementation protected static int native_get_min_buff_size(int rate, int channels, int format) { return 4096; }
        /**
         * Returning ERROR from start keeps the device out of the recording state.
         */
        @Implementation protected int native_start(int event, int session) { return AudioRecord.ERROR; }
    }

    /** A microphone that takes 8-bit audio: silent on the left, 16 steps above the zero of 0x80 on the right. */
    @Implements(AudioRecord.class)
    public static class EightBitMicrophone {
        @Implementation protected static int native_get_min_buff_size(int rate, int channels, int format) { return 4096; }
        @Implementation protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
            // Interleaved stereo puts the even bytes on the left channel and the odd bytes on the
            // right.
            for (int i = 0; i < size; i++) data[offset + i] = (byte) (i % 2 == 0 ? 0x80 : 0x90);
            return size;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /** Bytes the microphone handed out. */
    private final AtomicLong served = new AtomicLong();
    private AudioService service;
    private AudioServiceHelper controller;
    private MemoList memos;

    @Before
    public void connect() throws Exception {
        // Clearing the singletons makes each test build a fresh helper, focus manager and memo
        // list tied to this test's service.
        ReflectionHelpers.setStaticField(AudioServiceHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(AudioFocusManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MemoList.class, "instance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the app's start hands the (unpaid) purchase flags to the components
        Class.forName(ProductCatalog.class.getName());
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Every sample byte is 40, so recordings are never silent and the level meter
                // reads above zero.
                Arrays.fill(data, offset, offset + size, (byte) 40);
                // served counts the bytes handed to the recorder; tests wait on it and turn it
                // into frames and seconds.
                served.addAndGet(size);
                return size;
            }
        });
        service = Robolectric.buildService(AudioService.class).create().get();
        // bindService from the helper now gets this service's binder directly instead of going
        // through the system.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mediaSession");
        // mCbStub is the framework session's callback stub, which the routes call as the system
        // would.
        SessionRoute.session = ReflectionHelpers.getField(session.getMediaSession(), "mCbStub");
        memos = DatabaseMemoList.getInstance(app);
        // the list loads and checks its files in the background, as at the app's start
        for (String name : new String[] {"DatabaseLoading", "MemoListUpdate"}) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals(name)) thread.join();
            }
        }
        controller = AudioServiceHelper.getInstance(app);
        controller.addListener((engine, type) -> { });
        // Runs what connecting posted to the main looper before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void release() {
        // Destroys the service created in connect(). Purchases and the bookmark preference are
        // then taken back, so the next test starts unpaid with bookmarking off.
        service.onDestroy();
        ((Set) ReflectionHelpers.getStaticField(BillingService.class, "purchased")).clear();
        ProductCatalog.refreshEntitlements();
        PreferencesStore.getInstance().getPreferences().edit().putBoolean("bookmark_on_record", false).commit();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds, and idles the main looper after each
        // sleep so callbacks posted there run while the test thread waits.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with no message if the condition never held.
        assertTrue(condition.getAsBoolean());
    }

    /** A new memo recorded as the bottom bar's record button does, until the microphone gave that many bytes. */
    private Memo record(long bytes) throws InterruptedException {
        Memo memo = Memo.create(app);
        // Added to the list quietly before the helper gets it as its current memo and starts
        // recording into its file.
        memos.addMemoQuietly(memo);
        controller.setCurrentMemo(memo);
        controller.startRecord();
        // The comparison is strict, so record(0) returns once the first bytes have been served.
        waitFor(() -> served.get() > bytes);
        return memo;
    }

    @Test
    public void recordingWritesAWavMemoThatPausesResumesAndStops() throws Exception {
        // 8000 bytes is 4000 frames, about 0.36 s at 11025 Hz mono 16-bit.
        Memo memo = record(8000);
        assertEquals(AudioMode.Recorder, controller.getType());
        assertEquals(PlayerState.Started, controller.getState());

        controller.pause();
        waitFor(() -> controller.getState() == PlayerState.Paused);
        long paused = served.get();
        Thread.sleep(300);
        // Equal counts after 300 ms show the microphone is not read while paused.
        assertEquals(paused, served.get());

        // with bookmarks bought and the preference on, resuming marks where the recording goes on
        BillingService.recordPurchase("bookmarks");
        // Entitlements are read again after the purchase is recorded, so the bookmarks feature
        // counts as bought.
        ProductCatalog.refreshEntitlements();
        PreferencesStore.getInstance().getPreferences().edit().putBoolean("bookmark_on_record", true).commit();
        controller.startRecord();
        waitFor(() -> served.get() > paused + 8000);
        // the level meter reads the recorder the service handed over
        controller.addLevelListener(this);
        // Samples of byte 40 give a level above zero on the first channel once metering starts.
        waitFor(() -> controller.getRmsLevels() != null && controller.getRmsLevels()[0] > 0);
        controller.removeLevelListener(this);
        // Removing the level listener ends metering.
        waitFor(() -> !controller.isMetering());
        controller.stop();
        waitFor(() -> controller.getState() == PlayerState.Stopped);

        // 11025 Hz mono 16-bit: each microphone byte pair is one frame of the file
        File file = memo.getFile(app);
        assertEquals(served.get() / 2, AudioSystem.getAudioInputStream(file).getFrameLength());
        // Two bytes per frame at 11025 frames per second is 22050 bytes per second, so 44100
        // served bytes, for example, make a 2.0 s memo.
        assertEquals(served.get() / 22050.0, memo.getDuration(), 0.001);
        // The recorded file is found by its name under storage type 2 and maps back to the same
        // Memo object.
        assertSame(memo, memos.findByFileName(file.getName(), 2));
        // Only the resume with the preference on adds a bookmark; the first start ran without it.
        assertEquals(1, memo.getBookmarks(app).size());
    }

    @Test
    public void focusLossPausesRecordingWithANotice() throws Exception {
        record(4000);
        // Calls the focus listener directly, as the system would on a lasting loss.
        AudioFocusManager.getInstance(app).onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitFor(() -> controller.getState() == PlayerState.Paused);
        // Notification id 100 carries recording errors, here and in the split test.
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        assertEquals(app.getString(R.string.notification_error_recording_stopped_focus), notice.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void autoSplitContinuesInANumberedPart() throws Exception {
        // With the setting 1, the test expects the first part to close at 1.0 s and a second memo
        // to appear.
        controller.setAutoSplitAndSend(1);
        Memo memo = record(0);
        String title = memo.getTitle();
        String name = memo.getFileName();
        waitFor(() -> memos.size() == 2);
        controller.stop();
        waitFor(() -> controller.getState() == PlayerState.Stopped);

        // The part is whichever entry is not the original memo, so the test does not rely on list
        // order.
        Memo part = memos.get(0) == memo ? memos.get(1) : memos.get(0);
        assertEquals(title + " 1", memo.getTitle());
        assertEquals(title + " 2", part.getTitle());
        assertEquals(1.0, memo.getDuration(), 0.001);
        // The part's file takes " 2" before the extension, while the first file keeps its name.
        assertEquals(name.replace(".wav", " 2.wav"), part.getFileName());
        assertTrue(part.getDuration() > 0);
    }

    @Test
    public void playbackMovesSeeksChangesSpeedAndJumpsToTheNextBookmark() throws Exception {
        // 50000 bytes is 25000 frames, about 2.27 s, long enough for the bookmark at 1.5 s and the
        // checks past 1.8 s.
        Memo memo = record(50000);
        controller.stop();
        memo.getBookmarks(app).add(Bookmark.create(app, 1.5f));
        memo.setVolume(0.29);

        controller.togglePlayPause();
        waitFor(() -> controller.getPosition() > 0.3);
        assertEquals(AudioMode.Player, controller.getType());
        controller.pause();
        waitFor(() -> controller.getState() == PlayerState.Paused);

        // The active player is taken from the service so its position, rate and fields can be read
        // directly.
        PlayerInterface player = service.getActivePlayer();
        // a quiet memo plays louder, as the normalize preference says
        assertEquals(3.0, (double) ReflectionHelpers.getField(player, "gain"), 1e-9);
        controller.seekTo(0.5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.5, player.getPosition(), 0.001);
        // next() moves from 0.5 s to the next bookmark, the one at 1.5 s.
        controller.next();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.5, player.getPosition(), 0.001);
        controller.setRate(1.5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.5, player.getRate(), 0.0);
        controller.setActionAtPlaybackEndAndSend(1);
        controller.togglePlayPause();
        waitFor(() -> controller.getPosition() > 1.8 && controller.getRate() == 1.5);
        // The track runs at 11025 × 1.5 = 16537.5 Hz, kept as 16537, so the speed change shows in
        // the track's sample rate.
        assertEquals(16537, ((AudioTrack) ReflectionHelpers.getField(player, "audioTrack")).getSampleRate());
        // at its end the memo plays again, as the end action says
        waitFor(() -> controller.getPosition() < 1 && controller.getState() == PlayerState.Started);
    }

    @Test
    public void mediaButtonTogglesPlayPause() throws Exception {
        record(20000);
        controller.stop();
        controller.togglePlayPause();
        waitFor(() -> controller.getState() == PlayerState.Started);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 appears once playback runs, with the service in the foreground as media
        // playback.
        waitFor(() -> shadowOf(notifications).getNotification(1) != null);
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, service.getForegroundServiceType());

        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(button);
        // idleFor runs the main-looper tasks due within the next second as well as those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> controller.getState() == PlayerState.Paused);

        // unplugged headphones pause playback
        controller.togglePlayPause();
        waitFor(() -> controller.getState() == PlayerState.Started);
        // Sent the way the system sends it when audio output is about to move to the speaker.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitFor(() -> controller.getState() == PlayerState.Paused);
    }

    @Test
    public void gainAndRateChangeKeepWholeSamples() {
        // 16-bit samples 0x0100, 0x0302 …: at 1.5 input samples per output one, whole samples are kept
        byte[] pcm = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        // Seven samples at 1.5 input samples per output give four outputs (8 bytes). Output i
        // keeps input sample round(i × 1.5), which gives 0, 2, 3 and 5, the bytes 0–1, 4–5, 6–7
        // and 10–11.
        assertEquals(8, AudioEngine.resampleBuffer(pcm, 0, 14, 1.5, 16));
        assertArrayEquals(new byte[] {0, 1, 4, 5, 6, 7, 10, 11}, Arrays.copyOf(pcm, 8));
        // 8-bit samples are unsigned around 128: silence stays, the rest is scaled
        byte[] eight = {(byte) 128, (byte) 138, 118};
        AudioEngine.applyGainWithLimiter(eight, 0, 3, 1.5, 8);
        // 128 stays at 128, and 138, 10 above the center, becomes 128 + 15 = 143.
        assertArrayEquals(new byte[] {(byte) 128, (byte) 143, 114}, eight);
    }

    @Test
    public void stereoFilesPlayOnAMonoTrackWhenStereoIsRefused() throws Exception {
        AtomicLong written = new AtomicLong();
        // Counts the bytes that reach the shadow track through byte writes.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
        for (int bits : new int[] {16, 8}) {
            // a buffer that holds no whole number of stereo frames: only a mono track is built
            ShadowAudioTrack.setMinBufferSize(bits == 16 ? 50002 : 50001);
            File file = new File(app.getFilesDir(), bits + ".wav");
            // Samples are signed for 16-bit and unsigned for 8-bit, both little-endian.
            AudioFormat format = new AudioFormat(8000, bits, 2, bits == 16, false);
            // 8000 bytes of zeros make 2000 frames of 16-bit stereo or 4000 frames of 8-bit
            // stereo.
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000]), format, 8000 / format.getFrameSize()),
                    AudioFileFormat.Type.WAVE, file);
            MemoPlayer player = new MemoPlayer(app);
            player.setFile(file);
            player.start();
            assertEquals(PlayerState.Started, player.getState());
            // The player plays to the end on its own; reset() frees it before the next format.
            waitFor(() -> player.getState() == PlayerState.Stopped);
            player.reset();
        }
        // the 8-bit file's left channel, one byte of each frame
        assertEquals(4000, written.get());
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void busyMicrophoneStopsAndLetsTheWakeLockGo() throws Exception {
        Memo memo = Memo.create(app);
        memos.addMemoQuietly(memo);
        controller.setCurrentMemo(memo);
        controller.startRecord();
        // Waits until the recorder has created its wake lock, then checks that the lock is not
        // held after the failed start.
        waitFor(() -> ReflectionHelpers.getField(service.recorderPlayer, "wakeLock") != null);
        assertFalse(((PowerManager.WakeLock) ReflectionHelpers.getField(service.recorderPlayer, "wakeLock")).isHeld());
        assertEquals(PlayerState.Stopped, service.recorderPlayer.getState());
    }

    @Test
    public void splitPartThatCannotBeCreatedStopsWithANotice() throws Exception {
        controller.setAutoSplitAndSend(1);
        Memo memo = record(0);
        // a folder already holds the next part's name
        assertTrue(new File(memo.getFile(app).getPath().replace(".wav", " 2.wav")).mkdir());
        // With the setting 1 the split comes after a second of recording, and the blocked part
        // stops the recorder.
        waitFor(() -> service.recorderPlayer.getState() == PlayerState.Stopped);
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        // The title is the general recording-stopped one, not the focus-loss one.
        assertEquals(app.getString(R.string.notification_error_recording_stopped), notice.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    @Config(shadows = EightBitMicrophone.class)
    public void stereoMetersReadEachChannelOf8BitAudio() throws Exception {
        AudioSettings format = new AudioSettings();
        format.bitsPerSample = 8;
        format.channels = 2;
        // Built directly from an AudioSettings, without the service.
        AudioRecorder recorder = new AudioRecorder(app, format, null);
        recorder.addLevelListener(this);
        waitFor(() -> recorder.getRmsLevels()[1] > 0);
        assertEquals(0, recorder.getRmsLevels()[0], 0);
        // The right channel holds a steady 16 steps above the center, scaled by 127: 16 / 127 ≈
        // 0.126.
        assertEquals(16 / 127f, recorder.getRmsLevels()[1], 1e-6);
        // Frees the recorder the test built itself.
        recorder.reset();
    }
}
