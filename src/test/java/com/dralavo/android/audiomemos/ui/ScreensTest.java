/*
 * Drives the memo list, the bottom bar and the details screen with taps, long presses, menu items
 * and permission results. Media session, controller, track and metadata calls go through
 * AudioControllerTest's shadows. setUp clears the MemoList and AudioServiceHelper singletons,
 * grants recording and notification permissions and binds a fresh AudioService, and release
 * destroys it. waitFor is the shared way to sync: it alternates real sleeps, for background
 * threads, with advancing the main looper, for UI callbacks. It fails if the condition never
 * holds. Tests that need a memo write a two-second silent wav and wait until the list shows it by
 * title.
 */
package com.dralavo.android.audiomemos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.media.MediaBrowserServiceCompat;

import com.dralavo.android.audiomemos.audio.AudioControllerTest;
import com.dralavo.android.audiomemos.audio.AudioMode;
import com.dralavo.android.audiomemos.audio.AudioService;
import com.dralavo.android.audiomemos.audio.AudioServiceHelper;
import com.dralavo.android.audiomemosfree.R;

import app.crashreport.PreferenceStore;
import app.memo.Memo;
import app.memo.MemoList;
import app.memo.ObservableList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The memo list, the bottom bar and the details screen, driven as a user drives them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioControllerTest.SessionRoute.class, AudioControllerTest.ControllerRoute.class,
        AudioControllerTest.ShortWritingTrack.class, AudioControllerTest.MetadataRoute.class})
public class ScreensTest {
    private Application app;
    private AudioService service;

    /** Binds the app's AudioService the way the system does for the player's media browser. */
    static AudioService bindAudioService(Application app) {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        // The service's private media session is read by reflection, and its callback stub is
        // stored in SessionRoute.session, so AudioControllerTest's shadows can route session
        // commands to this service.
        android.support.v4.media.session.MediaSessionCompat session =
                org.robolectric.util.ReflectionHelpers.getField(service, "mediaSession");
        AudioControllerTest.SessionRoute.session =
                org.robolectric.util.ReflectionHelpers.getField(session.getMediaSession(), "mCbStub");
        return service;
    }

    @Before
    public void setUp() throws Exception {
        // the singletons of an earlier test hold that test's application
        for (Class<?> c : new Class<?>[] {MemoList.class, AudioServiceHelper.class}) {
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            // The instance fields are private and static, so they must be made accessible before
            // being set to null.
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front, so a record tap starts recording at once; the
        // refusal test denies RECORD_AUDIO again.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        service = bindAudioService(app);
    }

    /** A recording left running would report to the next test's player. */
    @After
    public void release() {
        service.onDestroy();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // There are at most 500 rounds, each sleeping 20 ms of real time and advancing the looper
        // 50 ms, which gives about 10 s of wall time and 25 s of looper time before the final
        // assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A memo file of two seconds of silence in the internal storage folder. */
    private File writeWav() throws IOException {
        // 8000 Hz × 2 bytes × 2 s = 32000 bytes of PCM.
        int rate = 8000, bytes = rate * 2 * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The byte rate is 8000 × 2 = 16000 and the block align is 2, for one 16-bit channel.
        b.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(bytes);
        File wav = new File(Memo.storageDirectory(app, false), "Silence.wav");
        // The storage folder may not exist before the app has used it, so it is created before the
        // write.
        wav.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(b.array());
        }
        return wav;
    }

    private static ListView list(FragmentActivity activity, int fragmentId) {
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId)).getListView();
    }

    private static View findText(View view, String text) {
        // Only shown views match, so a hidden bar with the same label is skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown())
            return view;
        // The search is depth-first in child order and returns the first match, or null once every
        // child is searched.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static int positionOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(((Memo) list.getAdapter().getItem(i)).getTitle())) return i;
        // -1 means that no memo has this title; callers test for a negative result or a
        // non-negative one.
        return -1;
    }

    private MemoListActivity startWithWav() throws Exception {
        writeWav();
        MemoListActivity activity = Robolectric.buildActivity(MemoListActivity.class).setup().get();
        waitFor(() -> positionOf(list(activity, R.id.frag_memo_list), "Silence") >= 0);
        return activity;
    }

    @Test
    public void startShowsTheListOrItsEmptyTextAndTheHomeBar() throws Exception {
        // on a real start the service, which the launcher binds, is created after the launcher
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
        ReflectionHelpers.setStaticField(MemoList.class, "instance", null);
        Activity activity = Robolectric.buildActivity(MemoListActivity.class).setup().get();
        // With no memo files, the list shows its empty text, and the test waits for it because
        // loading is asynchronous.
        waitFor(() -> findText(activity.getWindow().getDecorView(), "No memos yet") != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bar_home).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bar_slider).getVisibility());
    }

    @Test
    public void recordAddsAMemoThatTheListShows() throws Exception {
        MemoListActivity activity = Robolectric.buildActivity(MemoListActivity.class).setup().get();
        ListView list = list(activity, R.id.frag_memo_list);
        // RECORD_AUDIO was granted in setUp, so this tap starts recording and adds a memo.
        activity.findViewById(R.id.bar_home).findViewById(R.id.btn_record).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemoDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen opens for the memo that was just created, and the player switches to
        // recorder mode.
        assertEquals(((Memo) list.getAdapter().getItem(0)).getUid(), details.getStringExtra("id"));
        assertEquals(AudioMode.Recorder, AudioServiceHelper.getInstance(activity).getType());
    }

    @Test
    public void recordRefusedThenGrantedRunsOnlyTheSecondTap() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MemoListActivity activity = Robolectric.buildActivity(MemoListActivity.class).setup().get();
        View record = activity.findViewById(R.id.bar_home).findViewById(R.id.btn_record);
        String[] asked = {Manifest.permission.RECORD_AUDIO};
        record.performClick();
        // Robolectric shows no permission dialog, so the refusal is delivered by calling the
        // result method directly.
        activity.onRequestPermissionsResult(100, asked, new int[] {PackageManager.PERMISSION_DENIED});
        // refused: the new memo opens without recording
        assertEquals(1, detailsStarts(activity));
        // After the refusal, the player stays in player mode.
        assertEquals(AudioMode.Player, AudioServiceHelper.getInstance(activity).getType());

        record.performClick();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(100, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(() -> AudioServiceHelper.getInstance(activity).getType() == AudioMode.Recorder);
        // Recording began after the grant, and no details screen was started by this second tap.
        assertEquals(0, detailsStarts(activity));
    }

    /** How many times the details screen was started since the last call. */
    private static int detailsStarts(Activity activity) {
        int count = 0;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // the next call counts only later starts.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            ComponentName component = started.getComponent();
            if (component != null && component.getClassName().equals(MemoDetailsActivity.class.getName())) count++;
        }
        return count;
    }

    @Test
    public void tappingAMemoPlaysItAndTheBarFollows() throws Exception {
        MemoListActivity activity = startWithWav();
        ListView list = list(activity, R.id.frag_memo_list);
        int position = positionOf(list, "Silence");
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));

        SeekBarWithMarkers seekBar = activity.findViewById(R.id.seek_bar);
        TextView right = activity.findViewById(R.id.text_right);
        // A scaled max of 2 matches the two seconds of the written file.
        waitFor(() -> seekBar.isShown() && seekBar.getScaledMax() == 2f);
        // Either the right label has reached 0:02 or the progress has moved; either one shows that
        // playback is running.
        waitFor(() -> "0:02".equals(right.getText().toString()) || seekBar.getProgress() > 0);
        // While playing, the play button is the visible view labelled Pause.
        assertEquals(activity.findViewById(R.id.btn_play), findText(activity.findViewById(R.id.bar_slider), "Pause"));

        list.getChildAt(position).findViewById(R.id.star).performClick();
        // Tapping the star once sets the memo's star to 1.
        assertEquals(1, ((Memo) list.getAdapter().getItem(position)).getStar());

        // Add records a new memo while another one plays, and the list's highlight follows the player
        shadowOf(activity).clickMenuItem(R.id.add);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // After Add starts recording a second memo, the list's highlighted memo must be the
        // player's current one.
        assertEquals(AudioServiceHelper.getInstance(activity).getCurrentMemo(),
                ((MemoListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_memo_list)).getSelectedMemo());
    }

    @Test
    public void aListSetWhileTheListShowsIsTheOneItHears() throws Exception {
        MemoListActivity activity = Robolectric.buildActivity(MemoListActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> findText(decor, "No memos yet") != null);
        ReflectionHelpers.setStaticField(MemoList.class, "instance", null);
        // A new list replaces the singleton and is handed to the fragment, and the suspended event
        // is then sent only on this new list.
        MemoList other = MemoList.getInstance(app);
        ((MemoListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_memo_list)).setMemos(other);
        other.notifyListeners(null, ObservableList.CHANGE_SUSPENDED);
        // Loading… appears only if the fragment listens to the list it was given last.
        waitFor(() -> findText(decor, "Loading…") != null);
    }

    @Test
    public void volumeMeterTakesNoLevelsBeforeAny() {
        VolumeMeter meter = new VolumeMeter(app, null);
        // Null arrays are accepted before any levels arrive, and the getters return null.
        meter.setPeaks(null);
        meter.setLevels(null);
        assertNull(meter.getPeaks());
        assertNull(meter.getLevels());
    }

    @Test
    public void detailsShowTheRowsOfTheMemo() throws Exception {
        MemoListActivity listActivity = startWithWav();
        ListView memos = list(listActivity, R.id.frag_memo_list);
        Memo memo = (Memo) memos.getAdapter().getItem(positionOf(memos, "Silence"));
        memos.getChildAt(positionOf(memos, "Silence")).findViewById(R.id.details).performClick();
        Intent intent = shadowOf(listActivity).getNextStartedActivity();

        MemoDetailsActivity activity = Robolectric.buildActivity(MemoDetailsActivity.class, intent).setup().get();
        // The detail rows are filled asynchronously, so the test waits for at least one.
        waitFor(() -> list(activity, R.id.frag_memo_details).getChildCount() > 0);
        View title = list(activity, R.id.frag_memo_details).getChildAt(0);
        assertEquals("Title", ((TextView) title.findViewById(R.id.label)).getText().toString());
        assertEquals(memo.getTitle(), ((TextView) title.findViewById(R.id.value)).getText().toString());
        // The memo's formatted date and time must appear somewhere visible on the screen.
        assertNotNull(findText(activity.getWindow().getDecorView(), memo.getFormattedDateTime(activity)));
    }

    @Test
    public void longPressThenDeleteRemovesTheMemo() throws Exception {
        MemoListActivity activity = startWithWav();
        ListView list = list(activity, R.id.frag_memo_list);
        Memo memo = (Memo) list.getAdapter().getItem(positionOf(list, "Silence"));
        View row = list.getChildAt(positionOf(list, "Silence"));
        long now = SystemClock.uptimeMillis();
        // The touch lands in the middle of the Silence row, in list coordinates.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper past the long-press timeout, plus 200 ms, makes the long press fire
        // before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The long press starts multi-choice mode with that one row checked.
        assertEquals(1, list.getCheckedItemCount());

        findText(activity.getWindow().getDecorView(), "Delete").performClick();
        // The positive button confirms the delete dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> positionOf(list, "Silence") < 0);
        // The memo must be gone from the list and its wav file removed from storage.
        assertNull(MemoList.getInstance(activity).findByKey(memo.getUid()));
        assertFalse(new File(Memo.storageDirectory(app, false), "Silence.wav").exists());
    }
}
