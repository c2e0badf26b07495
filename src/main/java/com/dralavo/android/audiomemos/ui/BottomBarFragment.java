/*
 * Drives the bottom control bar of the memo screens: it turns the current memo, the player state
 * and the host's answers into a bitmask of bar states, then shows or hides the slider, home,
 * volume, bookmark and description bars to match. Button handlers send commands to the shared
 * AudioServiceHelper, and engine callbacks and preference changes feed back into the bar. The
 * Android lifecycle sets the order: onAttach binds the host and handler, onCreateView inflates the
 * layout and optionally adds an ad, onActivityCreated gets storage and the controller and binds
 * the views, and onResume applies the state. Several Timers (position, hide, rewind, forward) run
 * helper tasks that take this fragment, and onDestroyView cancels them all.
 */
package com.dralavo.android.audiomemos.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dralavo.android.audiomemos.audio.AudioEngine;
import com.dralavo.android.audiomemos.audio.AudioMode;
import com.dralavo.android.audiomemos.audio.AudioServiceHelper;
import com.dralavo.android.audiomemos.audio.PlayerState;
import com.dralavo.android.audiomemos.audio.PlayerInterface;
import com.dralavo.android.audiomemos.audio.StateListener;
import com.dralavo.android.audiomemosfree.R;

import app.memo.Bookmark;
import app.memo.BookmarkList;
import app.memo.DatabaseMemoList;
import app.memo.Memo;
import app.memo.MemoList;
import app.memo.PreferencesStore;

import app.ui.BottomBarHost;
import app.ui.MemoDialogs;

import app.crashreport.Analytics;
import app.crashreport.FormatUtils;
import app.crashreport.LongFilter;
import app.crashreport.PermissionCallback;
import app.crashreport.PermissionHelper;
import app.crashreport.PhotoAcquirer;

import results.ActivityResults;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;

/**
 * The attaching context must implement BottomBarHost, which decides whether the player shows,
 * whether a memo is created and whether dialogs are used; the fragment also registers itself as an
 * engine listener and a preference listener.
 */
public class BottomBarFragment extends Fragment implements StateListener,
        SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Bundle key for the uid of the pending bookmark, so a bookmark whose photo or description
     * flow is still open survives the fragment being recreated.
     */
    private static final String LATEST_BOOKMARK_ID = "latest_bookmark_id";

    // bar state bits
    private static final int BSTATE_PLAYER = 1;
    private static final int BSTATE_BM = 2;
    private static final int BSTATE_REC = 4;
    private static final int BSTATE_ADD_DESCRIPTION = 8;
    /**
     * The bits combine; for example, a recorder-mode memo that is currently recording gives
     * PLAYER|BM|REC|PAUSE = 1+2+4+16 = 23.
     */
    private static final int BSTATE_PAUSE = 0x10;

    /**
     * Null until setStorage is called; otherwise onActivityCreated falls back to the database memo
     * list.
     */
    private MemoList storage = null;
    /**
     * Exists only while an ad view exists; both onCreateView and onDestroyView unregister it and
     * drop it.
     */
    private BottomBarPurchaseListener purchaseListener;

    /**
     * Last applied bitmask; setBarState compares against it to skip redundant view updates.
     */
    private int barState;

    /**
     * Created in onAttach and bound to the main looper.
     */
    Handler uiHandler;

    private BottomBarHost host;

    private View descriptionLine;
    private View descriptionBar;
    private View bookmarksLine;
    private ViewGroup bookmarkBarRecording, bookmarkBarPlaying;
    private View volumeLine;
    private ViewGroup volumeBar;
    private ViewGroup sliderBar;
    private ViewGroup homeBar;
    protected AdView adView;

    private Button recordButton;
    private Button playButton;
    private Button sendButton;

    private ImageButton previousButton;
    private ImageButton nextButton;

    /**
     * progressRunning, startTimeMillis and startPosition form the anchor that
     * updatePositionDisplay uses to estimate playback position from elapsed wall-clock time.
     */
    private boolean progressRunning = false;
    private long startTimeMillis = 0;
    private float startPosition = 0;
    /**
     * When false, updatePositionDisplay leaves the seek bar thumb where it is and still updates
     * the time labels.
     */
    boolean followPosition = true;

    SeekBarWithMarkers seekBar;

    private TextView leftTime;
    private TextView rightTime;

    private VolumeMeter volumeMeter;

    /**
     * Cache the visibility last applied to the tagged children of the playing bookmark bar, so the
     * child loop runs only when it changes; onDestroyView resets both to true.
     */
    private boolean bookmarkVisible = true, speedVisible = true;

    /**
     * Each timer is cancelled before it is replaced, and the tasks run on the Timer's own thread,
     * not the UI thread.
     */
    private Timer positionTimer;
    private Timer hideTimer;
    private Timer rewindTimer;
    private Timer forwardTimer;

    /**
     * forwardLocked is true while a short press has latched fast-forward on; pressTime holds the
     * millisecond time of the last forward press and is read on release.
     */
    private boolean forwardLocked;
    private long pressTime;

    AudioServiceHelper audioController;

    private EngineStateRunnable uiUpdater;

    private boolean preferencesRegistered;

    /**
     * Static, so all instances share it; applyBarState shows a widget only when apply returns its
     * argument unchanged.
     */
    static LongFilter longFilter;

    /**
     * Marker just added by the add or camera button, kept until its description or photo flow
     * ends; then it is cleared.
     */
    private Bookmark pendingBookmark;

    /**
     * Ignored unless the fragment is resumed. A single runnable is reused and its player and state
     * are overwritten, so if several callbacks arrive before it runs on the UI thread, it sees
     * only the latest values. The engine is assumed to implement PlayerInterface.
     */
    @Override
    public void onEngineState(AudioEngine eng, int state) {
        if(!this.isResumed())
            return;

        if(uiUpdater==null)
            uiUpdater = new BottomBarEngineStateRunnable(this);

        uiUpdater.player = (PlayerInterface)eng;
        uiUpdater.state = state;

        Activity activity = this.getActivity();
        if(activity!=null)
            activity.runOnUiThread(uiUpdater);
    }

    /**
     * Adds a marker at the seek bar position and shows the description bar for 2 seconds. Repeated
     * taps cancel the old timer, so the 2-second window restarts.
     */
    public void onAddBookmarkClick(View view)
    {
        pendingBookmark = seekBar.addMarker();

        if(hideTimer!=null)
            hideTimer.cancel();

        // This local shadows the field but holds the same value through the getter.
        int barState = getBarState();
        updateBarState(barState | BSTATE_ADD_DESCRIPTION);

        // The timer must be created after updateBarState, because applyBarState cancels hideTimer
        // and would otherwise kill this task at once.
        hideTimer = new Timer();
        hideTimer.schedule(new BottomBarHideDescriptionTask(this), 2000);
    }

    public void onAddDescriptionClick(View view)
    {
        // Must run before cancelAddDescription, which sets pendingBookmark to null.
        BookmarkDetailsActivity.openDetails(getActivity(), audioController.getCurrentMemo(), pendingBookmark, host.showsDialogs());

        cancelAddDescription();
    }

    final void cancelAddDescription()
    {
        if(hideTimer!=null)
            hideTimer.cancel();

        int barState = getBarState();
        // XOR clears the bit only because the check shows it is set, e.g. 11 ^ 8 = 3; on a state
        // without the bit, XOR would set it instead.
        if((barState & BSTATE_ADD_DESCRIPTION)>0)
            updateBarState(barState ^ BSTATE_ADD_DESCRIPTION);

        pendingBookmark = null;
    }

    public void onCameraClick(View view)
    {
        // The marker is added before the image is requested, so onActivityResult can swap it for a
        // copy carrying the picture.
        pendingBookmark = seekBar.addMarker();
        PhotoAcquirer.getInstance().acquireImage(this);
    }

    public void onBookmarkListClick(View view)
    {
        // When already inside the bookmark list, finishing it acts as the toggle back.
        if(getActivity() instanceof BookmarkListActivity)
            getActivity().finish();
        else
            BookmarkListActivity.start(getActivity(), audioController.getCurrentMemo(), host.showsDialogs());
    }

    public void onNextClick(View view)
    {
        // The seek bar jumps first and its scaled progress is then read back as the seek target;
        // the same order holds in onPreviousClick.
        seekBar.seekToNextMarker();
        audioController.seekTo(seekBar.getScaledProgress());
    }

    public void onPlayClick(View view)
    {
        // Prepares the current item before toggling, so a press with nothing loaded can still
        // start playback.
        audioController.prepareItem();
        audioController.togglePlayPause();
    }

    public void onPreviousClick(View view)
    {
        seekBar.seekToPreviousMarker();
        audioController.seekTo(seekBar.getScaledProgress());
    }

    /**
     * Has three outcomes. If the host wants a new memo, one is created, stored, made current and
     * given the auto-split interval in seconds (for example 5 minutes gives 300), then recording
     * starts once permission is granted. Otherwise, with a current memo, a started recorder is
     * stopped and the method returns. A started player is stopped and falls through to the
     * permission check and the position dialog.
     */
    public void onRecordClick(View view)
    {
        Memo memo = audioController.getCurrentMemo();

        if (host.shouldCreateMemo(memo)) {
            Analytics.logEvent("Memo created");

            Memo newMemo = Memo.create(getActivity());
            storage.addMemoQuietly(newMemo);
            audioController.setCurrentMemo(newMemo);

            int interval = PreferencesStore.getInstance().getAutoSplitMinutes();
            audioController.setAutoSplitAndSend(interval * 60);

            checkRecordPermission(withPermission -> saveMemo(newMemo, withPermission));

            return;
        }

        if (memo == null)
            return;

        // Started plus Recorder means recording is running; started plus any other mode means
        // playback.
        final boolean play = audioController.getState() == PlayerState.Started;
        final boolean recorder = (audioController.getType()== AudioMode.Recorder);

        boolean exit = false;
        if(play && !recorder)
            audioController.stop();
        else
            exit = play;

        if (exit) {
            audioController.stop();
            return;
        }

        // The controller is captured in a final local because the callback may run after
        // onDestroyView has set the field to null.
        final AudioServiceHelper controller = audioController;
        checkRecordPermission(withPermission -> continueRecording(controller, withPermission));
    }

    /**
     * The memo is opened even when permission is refused; only the recording start depends on the
     * grant.
     */
    private void saveMemo(Memo currentMemo, boolean withPermission) {
        if (withPermission)
            audioController.startRecord();
        host.openMemo(currentMemo, 2);
    }

    /**
     * Uses the controller captured at click time, not the field.
     */
    private void continueRecording(AudioServiceHelper audioController, boolean withPermission) {
        if (withPermission)
            MemoDialogs.showPositionNotAtEndDialog(getActivity(), audioController);
    }

    public void rewind()
    {
        // The step length comes from preferences each time; onRewindClick calls this once per
        // click.
        int secs = PreferencesStore.getInstance().getRewindSeconds();
        audioController.rewindBy(secs);
    }

    public void onSendClick(View view)
    {
        audioController.stop();
        Memo currentMemo = audioController.getCurrentMemo();
        if(currentMemo!=null) {
            MemoDialogs.shareMemos(getActivity(), Collections.singletonList(currentMemo));
        }
    }

    /**
     * From Android 13 on, this also asks for notification permission, but the callback always gets
     * the recording result passed in, whatever the notification answer. On older versions it calls
     * back at once.
     */
    private void requestNotifications(PermissionCallback callback, boolean withActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String permissionRecord = this.requireActivity().getString(R.string.dialog_require_recording_premission);
            PermissionHelper.ensurePermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS, permissionRecord, withRecording -> callback.onResult(withActivity));
        } else
            callback.onResult(withActivity);
    }

    /**
     * Chains the two requests: record audio first, then notifications, then the caller's callback
     * with the record-audio result.
     */
    public void checkRecordPermission(PermissionCallback callback) {
        String permissionRecord = this.requireActivity().getString(R.string.dialog_require_recording_premission);
        PermissionHelper.ensurePermission(getActivity(), Manifest.permission.RECORD_AUDIO, permissionRecord, withRecording -> requestNotifications(callback, withRecording));
    }

    /**
     * The touch is consumed, so a tap is not handled a second time as a click; the click listener
     * serves clicks made without touch.
     */
    private boolean onRewindTouch(View view, MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
            startRewind(view);
        else if(event.getAction() == MotionEvent.ACTION_UP)
            stopRewind(view);

        return true;
    }

    public void setStorage(MemoList storage) {
        this.storage = storage;
    }

    /**
     * Acts only when no touch-driven rewind timer is running, so a click without touch still gives
     * one rewind step.
     */
    private void onRewindClick(View v)
    {
        if(rewindTimer==null)
            rewind();
    }

    private boolean onForwardTouch(View view, MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
            onForwardPress(view);
        else if(event.getAction() == MotionEvent.ACTION_UP)
            onForwardRelease(view);

        return true;
    }

    /**
     * Press and release happen together, well under 1000 ms, so a plain click toggles the latched
     * fast-forward.
     */
    private void onForwardClick(View view)
    {
        if(forwardTimer==null) {
            onForwardPress(view);
            onForwardRelease(view);
        }
    }

    /**
     * The task runs at once and then every 1000 ms until stopRewind; the old timer is cancelled so
     * that two cannot run together.
     */
    public void startRewind(View view)
    {
        if(rewindTimer!=null)
            rewindTimer.cancel();

        rewindTimer = new Timer();
        rewindTimer.schedule(new BottomBarRewindTask(this), 0, 1000);
    }

    public void stopRewind(View view)
    {
        if(rewindTimer!=null)
            rewindTimer.cancel();
        // Set to null so onRewindClick can act again.
        rewindTimer = null;
    }

    /**
     * While latched, a press only records its time, so the following quick release can unlock.
     * Otherwise the fast rate is set and the forward task is scheduled after 1 second, repeating
     * every second.
     */
    public void onForwardPress(View view)
    {
        pressTime = new Date().getTime();

        if(!forwardLocked) {
            audioController.setRate(PreferencesStore.getInstance().getFastForwardSpeed());

            if(forwardTimer!=null)
                forwardTimer.cancel();

            forwardTimer = new Timer();
            forwardTimer.schedule(new BottomBarForwardTask(this), 1000, 1000);
        }
    }

    /**
     * Trace: unlocked with a 300 ms press leaves shortClick false, so forwardLocked becomes true
     * and the fast rate and timer continue. Locked with a 300 ms press cancels the timer, restores
     * rate 1.0 and unlocks. A press of 1000 ms or more always cancels and restores the normal
     * rate, which acts as hold-to-fast-forward.
     */
    public void onForwardRelease(View view)
    {
        boolean shortClick;

        // a short press toggles the locked fast-forward mode
        if(new Date().getTime() - pressTime < 1000) {
            if(forwardLocked) {
                shortClick = true;
                if(forwardTimer!=null)
                    forwardTimer.cancel();
                forwardTimer = null;

                audioController.setRate(1.0);
            } else
                shortClick = false;

            forwardLocked = !shortClick;
        } else {
            if(forwardTimer!=null)
                forwardTimer.cancel();
            forwardTimer = null;
            audioController.setRate(1.0);
        }
    }

    public void refreshBarState()
    {
        updateBarState(computeBarState());
    }

    /**
     * Gives 0 whenever the host hides the player, whatever else holds. For example, a shown player
     * with a bookmark-capable memo, not in recorder mode and started, gives 1|2|16 = 19. Recorder
     * mode adds BM even when the memo does not support bookmarks.
     */
    final int computeBarState()
    {
        Memo memo = audioController.getCurrentMemo();
        boolean hasBookmarks = memo!=null && memo.supportsBookmarks();
        boolean started = audioController.getState() == PlayerState.Started;
        boolean recorderMode = host.isRecorderMode();

        int state = host.showsPlayer(memo, started) ? BSTATE_PLAYER : 0;
        if((state & BSTATE_PLAYER)>0) {
            if(hasBookmarks)
                state |= BSTATE_BM;
            if(recorderMode)
                state |= BSTATE_REC | BSTATE_BM;
            if(started)
                state |= BSTATE_PAUSE;
        }
        return state;
    }

    public int getBarState()
    {
        return barState;
    }

    /**
     * Returns without applying when the value is unchanged, so forced takes effect only on a real
     * change; it is passed on as applyBarState's delayed flag.
     */
    final void setBarState(int barState, boolean forced)
    {
        if(this.barState==barState)
            return;

        this.barState = barState;

        applyBarState(barState, forced);
    }

    /**
     * Does nothing before the view exists. Both bookmark bars reuse the same button ids, so each
     * lookup is scoped to its bar. The previousButton and nextButton fields keep only the
     * recording bar's buttons, which applyBarState enables or disables.
     */
    private void initViews()
    {
        View rootView = getView();

        if(rootView==null)
            return;

        descriptionBar = rootView.findViewById(R.id.bar_add_description);
        descriptionLine = rootView.findViewById(R.id.view_line_description);

        Button addDescriptionButton = descriptionBar.findViewById(R.id.btn_add_description);
        addDescriptionButton.setOnClickListener(this::onAddDescriptionClick);

        bookmarkBarRecording = rootView.findViewById(R.id.bar_bookmarks_recording);
        bookmarksLine = rootView.findViewById(R.id.view_line_bookmarks);

        previousButton = bookmarkBarRecording.findViewById(R.id.btn_previous);
        previousButton.setOnClickListener(this::onPreviousClick);

        ImageButton listButton = bookmarkBarRecording.findViewById(R.id.btn_bookmark_list);
        listButton.setOnClickListener(this::onBookmarkListClick);

        ImageButton addButton = bookmarkBarRecording.findViewById(R.id.btn_bookmarks_add);
        addButton.setOnClickListener(this::onAddBookmarkClick);

        ImageButton cameraButton = bookmarkBarRecording.findViewById(R.id.btn_camera);
        cameraButton.setOnClickListener(this::onCameraClick);

        nextButton = bookmarkBarRecording.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this::onNextClick);

        ImageButton playingPreviousButton;
        ImageButton playingListButton;
        ImageButton playingAddButton;
        ImageButton rewindButton;
        ImageButton forwardButton;
        ImageButton playingNextButton;

        bookmarkBarPlaying = rootView.findViewById(R.id.bar_bookmarks_playing);
        playingPreviousButton = bookmarkBarPlaying.findViewById(R.id.btn_previous);
        playingPreviousButton.setOnClickListener(this::onPreviousClick);

        playingListButton = bookmarkBarPlaying.findViewById(R.id.btn_bookmark_list);
        playingListButton.setOnClickListener(this::onBookmarkListClick);

        playingAddButton = bookmarkBarPlaying.findViewById(R.id.btn_bookmarks_add);
        playingAddButton.setOnClickListener(this::onAddBookmarkClick);

        rewindButton = bookmarkBarPlaying.findViewById(R.id.btn_rewind);
        rewindButton.setOnTouchListener(this::onRewindTouch);
        rewindButton.setOnClickListener(this::onRewindClick);

        forwardButton = bookmarkBarPlaying.findViewById(R.id.btn_forward);
        forwardButton.setOnTouchListener(this::onForwardTouch);
        forwardButton.setOnClickListener(this::onForwardClick);

        playingNextButton = bookmarkBarPlaying.findViewById(R.id.btn_next);
        playingNextButton.setOnClickListener(this::onNextClick);

        volumeBar = rootView.findViewById(R.id.bar_volume);
        volumeLine = rootView.findViewById(R.id.view_line_volume);

        // The old meter stops monitoring before the field is replaced, so a second initViews
        // cannot leave the old meter running.
        if (volumeMeter != null)
            volumeMeter.setMonitoring(false);

        volumeMeter = volumeBar.findViewById(R.id.volume_meter);
        volumeMeter.setLevelSource(audioController);

        sliderBar = rootView.findViewById(R.id.bar_slider);

        sendButton = sliderBar.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this::onSendClick);
        recordButton = sliderBar.findViewById(R.id.btn_record);
        recordButton.setSoundEffectsEnabled(false);
        recordButton.setOnClickListener(this::onRecordClick);
        playButton = sliderBar.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this::onPlayClick);

        leftTime = sliderBar.findViewById(R.id.text_left);
        leftTime.setText(FormatUtils.formatDuration(0));

        rightTime = sliderBar.findViewById(R.id.text_right);
        // Both labels start at the formatted zero duration.
        rightTime.setText(leftTime.getText());

        seekBar = sliderBar.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new BottomBarSeekListener(this));

        homeBar = rootView.findViewById(R.id.bar_home);
        // The home bar's record button shares onRecordClick with the slider's record button.
        Button homeRecordButton = homeBar.findViewById(R.id.bar_home).findViewById(R.id.btn_record);
        homeRecordButton.setSoundEffectsEnabled(false);
        homeRecordButton.setOnClickListener(this::onRecordClick);
    }

    /**
     * With no controller, the position and duration are zero and the interval is 1 second. The
     * interval is converted to milliseconds, e.g. 0.5 s becomes a 500 ms timer period.
     */
    final void updatePositionDisplay(boolean force) {
        final float position, duration, interval;
        if(audioController==null) {
            position = 0f;
            duration = 0f;
            interval = 1;
        } else {
            position = (float)audioController.getPosition();
            duration = (float)audioController.getDuration();
            interval = (float)audioController.getPeriodSeconds();
        }

        long period = (long)(interval*1000);

        boolean haveProgress = false;

        // The PAUSE bit is set when the player is started, so it means "playing" here.
        boolean playing = (barState & BSTATE_PAUSE) > 0;
        if(playing)
        {
            // On the first call while playing, the time anchor is recorded and a fixed-rate
            // position timer is started; haveProgress marks that call as a transition.
            if(!progressRunning) {
                progressRunning = true;
                startTimeMillis = new Date().getTime();
                startPosition = position;

                if(positionTimer!=null)
                    positionTimer.cancel();

                positionTimer = new Timer();
                positionTimer.scheduleAtFixedRate(new BottomBarPositionTask(this), period, period);

                haveProgress = true;
            }
        }
        else if(progressRunning)
        {
            // Playback stopped, so the timer is cancelled and the exact reported position is
            // shown.
            progressRunning = false;

            if(positionTimer!=null)
                positionTimer.cancel();
            haveProgress = true;
        }

        float shownPosition;
        // Example: anchor 10.0 s with 2.3 s elapsed estimates 12.3, and a reported 12.0 differs by
        // 0.3. Without force, the call returns with no redraw. With force and not recording, 12.3
        // is shown. A gap of 1 s or more, or any recording, snaps to the reported value and resets
        // the anchor.
        if(progressRunning && !haveProgress) {
            // position estimated from the time elapsed since the last sync
            float estimatedPosition = startPosition + (new Date().getTime() - startTimeMillis) / 1000f;

            if(Math.abs(estimatedPosition - position)<1 && !force)
                return;

            if((barState & BSTATE_REC)==0 && Math.abs(estimatedPosition - position)<1)
                shownPosition = estimatedPosition;
            else {
                shownPosition = position;
                startPosition = shownPosition;
                startTimeMillis = new Date().getTime();
            }

            // Clamped to the duration, and within 0.1 s it is snapped to the end exactly.
            if(shownPosition>duration)
                shownPosition = duration;

            if(Math.abs(shownPosition-duration)<0.1f)
                shownPosition = duration;
        } else
            shownPosition = position;

        seekBar.setScaledMax(duration);
        if(followPosition)
            seekBar.setPosition(shownPosition);

        // Animates the "position" property linearly from the shown value to one interval ahead
        // over one period. This happens only on a start or stop transition or when forced, never
        // while recording and never at the end.
        if(progressRunning && (haveProgress || force) && (barState & BSTATE_REC)==0 && Math.abs(shownPosition-duration)>0.1f) {
            seekBar.clearAnimation();

            ObjectAnimator loadingProgressAnimation = ObjectAnimator.ofFloat(seekBar, "position", shownPosition, shownPosition + interval);
            loadingProgressAnimation.setDuration(period);
            loadingProgressAnimation.setInterpolator(new LinearInterpolator());
            loadingProgressAnimation.start();
        }

        leftTime.setText(FormatUtils.formatDuration(shownPosition));

        // While recording, the right label shows the growing total length; otherwise it shows the
        // time remaining.
        if((barState & BSTATE_REC)>0 && (barState & BSTATE_PAUSE)>0)
            rightTime.setText(FormatUtils.formatDuration(duration));
        else
            rightTime.setText(FormatUtils.formatDuration(duration - shownPosition));
    }

    private void updateBarState(int barState)
    {
        setBarState(barState, false);
    }

    private void applyBarStateNow(int newState)
    {
        applyBarState(newState, false);
    }

    /**
     * The branches read the barState field; the callers in this class set it before calling.
     * newState is only handed to the delayed task. When delayed is set and the player is to hide
     * while the slider is visible, the hide is put off by 2 seconds.
     */
    final void applyBarState(int newState, boolean delayed)
    {
        // Cancels any pending hideTimer task, including the description-bar hide.
        if(hideTimer!=null)
            hideTimer.cancel();

        if((barState & BSTATE_PLAYER)==0) {
            boolean visible = sliderBar.getVisibility()==View.VISIBLE;

            if(visible && delayed) {
                if(hideTimer!=null)
                    hideTimer.cancel();

                hideTimer = new Timer();
                hideTimer.schedule(new BottomBarDelayedStateTask(this, newState), 2000);
            } else
            {
                sliderBar.setVisibility(View.GONE);
                homeBar.setVisibility(View.VISIBLE);
            }
        } else {
            sliderBar.setVisibility(View.VISIBLE);
            homeBar.setVisibility(View.GONE);

            // Without REC, playback controls show. While recording is running, play is hidden and
            // seeking is disabled; while it is paused, play and seeking are allowed.
            if((barState & BSTATE_REC)<=0) {
                sendButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.GONE);
                seekBar.setEnabled(true);
            } else {
                sendButton.setVisibility(View.GONE);
                if((barState & BSTATE_PAUSE)>0) {
                    playButton.setVisibility(View.GONE);
                    seekBar.setEnabled(false);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    seekBar.setEnabled(true);
                }
                recordButton.setVisibility(View.VISIBLE);
            }
        }

        // The volume bar shows only in recorder state, and only when the filter passes 1 through
        // unchanged.
        if((barState & BSTATE_REC)>0) {
            long recordingLevelVisibility = longFilter.apply(1L);

            if(recordingLevelVisibility==1L) {
                volumeBar.setVisibility(View.VISIBLE);
                volumeLine.setVisibility(View.VISIBLE);
                volumeMeter.setMonitoring(true);
            } else {
                volumeBar.setVisibility(View.GONE);
                volumeLine.setVisibility(View.GONE);
            }
        } else {
            volumeBar.setVisibility(View.GONE);
            volumeLine.setVisibility(View.GONE);
            volumeMeter.setMonitoring(false);
        }

        if((barState & BSTATE_BM)>0)
        {
            bookmarksLine.setVisibility(View.VISIBLE);

            // Recorder state uses the recording bar, where stepping between markers is disabled
            // while recording runs; otherwise the playing bar with rewind and forward is used.
            if((barState & BSTATE_REC)>0)
            {
                bookmarkBarRecording.setVisibility(View.VISIBLE);
                bookmarkBarPlaying.setVisibility(View.GONE);

                if((barState & BSTATE_PAUSE)>0) {
                    previousButton.setEnabled(false);
                    nextButton.setEnabled(false);
                } else {
                    previousButton.setEnabled(true);
                    nextButton.setEnabled(true);
                }
            } else {
                bookmarkBarRecording.setVisibility(View.GONE);
                bookmarkBarPlaying.setVisibility(View.VISIBLE);
            }
        } else {
            bookmarksLine.setVisibility(View.GONE);
            bookmarkBarRecording.setVisibility(View.GONE);
            bookmarkBarPlaying.setVisibility(View.GONE);
        }

        if((barState & BSTATE_ADD_DESCRIPTION)>0)
        {
            descriptionBar.setVisibility(View.VISIBLE);
            descriptionLine.setVisibility(View.VISIBLE);
        } else {
            descriptionBar.setVisibility(View.GONE);
            descriptionLine.setVisibility(View.GONE);
        }

        // The PAUSE bit turns both main buttons into pause buttons.
        if((barState & BSTATE_PAUSE)>0) {
            playButton.setText(R.string.bottom_bar_pause);
            recordButton.setText(R.string.bottom_bar_pause);
        } else {
            playButton.setText(R.string.bottom_bar_play);
            recordButton.setText(R.string.bottom_bar_record);
        }

        updatePositionDisplay(false);

        // number of widget groups left visible in the playing bookmark bar
        int visibleGroups;

        long bookmarkWidgetVisibility = longFilter.apply(2L);
        if(bookmarkWidgetVisibility!=2L) {
            if(bookmarkVisible) {
                setVisibilityByTag(bookmarkBarPlaying, "bookmark", View.GONE);
                setVisibilityByTag(bookmarkBarPlaying, "bsspacer", View.GONE);
            }
            bookmarkVisible = false;

            visibleGroups = 1;
        } else {
            if(!bookmarkVisible) {
                setVisibilityByTag(bookmarkBarPlaying, "bookmark", View.VISIBLE);
                bookmarkVisible = true;
            }

            visibleGroups = 2;
        }

        long speedWidgetVisibility = longFilter.apply(128L);
        if(speedWidgetVisibility!=128L) {
            visibleGroups--;

            if(speedVisible) {
                setVisibilityByTag(bookmarkBarPlaying, "speed", View.GONE);
                setVisibilityByTag(bookmarkBarPlaying, "bsspacer", View.GONE);
            }
            speedVisible = false;
        } else if(!speedVisible) {
            setVisibilityByTag(bookmarkBarPlaying, "speed", View.VISIBLE);
            // The shared spacer comes back only when the bookmark group is also visible.
            if(visibleGroups==2)
                setVisibilityByTag(bookmarkBarPlaying, "bsspacer", View.VISIBLE);
            speedVisible = true;
        }

        if(visibleGroups<=0) {
            bookmarksLine.setVisibility(View.GONE);
            bookmarkBarPlaying.setVisibility(View.GONE);
            bookmarkBarRecording.setVisibility(View.GONE);
        }
    }

    /**
     * Checks only the direct children of the group, matching tags with equals; untagged children
     * are skipped.
     */
    private void setVisibilityByTag(ViewGroup viewGroup, Object tag, int visibility)
    {
        for(int i=0; i<viewGroup.getChildCount(); i++)
        {
            View child = viewGroup.getChildAt(i);
            Object childTag = child.getTag();
            if(childTag!=null && childTag.equals(tag))
                child.setVisibility(visibility);
        }
    }

    /**
     * The order matters: storage and controller first, with the listener added only once. Then the
     * pending bookmark is restored by uid before initViews, and the markers load from the memo.
     * The bar state is computed but not applied here; onResume applies it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if(storage==null)
            storage = DatabaseMemoList.getInstance(getActivity());

        if(audioController==null) {
            audioController = AudioServiceHelper.getInstance(getActivity());
            audioController.addListener(this);
        }

        if(savedInstanceState!=null) {
            String bmId = savedInstanceState.getString(LATEST_BOOKMARK_ID);

            Memo memo = audioController.getCurrentMemo();
            if(bmId!=null && memo!=null) {
                BookmarkList bmList = memo.getBookmarks(getActivity());
                pendingBookmark = bmList.findByUid(bmId);
            }
        }

        initViews();

        Memo memo = audioController.getCurrentMemo();
        if(memo==null)
            seekBar.setMarkers(new BookmarkList());
        else
            seekBar.setMarkers(memo.getBookmarks(getActivity()));

        barState = computeBarState();
    }

    /**
     * Runs for any result while a bookmark is pending. The plain bookmark is removed, and a copy
     * carrying the image is added only if a path was picked and the image encoded. Otherwise the
     * bookmark stays removed, and the pending one is cleared either way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(pendingBookmark!=null) {
            Memo memo = audioController.getCurrentMemo();

            if(memo!=null) {
                BookmarkList bmList = memo.getBookmarks(getActivity());
                bmList.removeBookmark(pendingBookmark);
            }

            String imagePath = PhotoAcquirer.getInstance().getPickedPath(getActivity(), requestCode, resultCode, data);
            if(imagePath!=null)
            {
                byte[] image = Bookmark.encodeImage(new File(imagePath));

                if(image!=null)
                {
                    Bookmark bookmarkWithImage = pendingBookmark.withImageData(image);

                    if(memo!=null) {
                        BookmarkList bmList = memo.getBookmarks(getActivity());
                        bmList.add(bookmarkWithImage);
                    }
                }
            }
            pendingBookmark = null;
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try {
            // The host must implement BottomBarHost.
            host = (BottomBarHost)context;
        } catch (ClassCastException e) {
            // The cast failure is rethrown with a message naming the offending context.
            throw new ClassCastException(context.toString() + " must implement BottomBarFragmentManager");
        }

        uiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A listener left from an earlier view is dropped before a new one may be created.
        if(purchaseListener !=null) {
            purchaseListener.unregister();
            purchaseListener = null;
        }

        // The guard flag keeps the preference listener from being registered twice across view
        // recreations.
        if(!preferencesRegistered) {
            PreferencesStore.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);
            preferencesRegistered = true;
        }

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.bottom_bar, container, false);

        FragmentActivity activity = getActivity();

        if(activity!=null) {
            Fragment list;
            Fragment details;

            FragmentManager fragmentMan = activity.getSupportFragmentManager();
            list = fragmentMan.findFragmentById(R.id.frag_memo_list);
            details = fragmentMan.findFragmentById(R.id.frag_memo_details);

            // 2 when both the memo list and the details fragment are present
            int mode;
            // Mode 2 when both the memo list and the details fragment are present, otherwise 1.
            if(list==null || details==null)
                mode = 1;
            else
                mode = 2;
            adView = AdView.createIfEnabled(activity, mode);
        }

        if(adView!=null) {
            purchaseListener = new BottomBarPurchaseListener(ActivityResults.getInstance(), this);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            float density = displayMetrics.density;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            layout.addView(adView, 0, params);

            View view = new View(activity);
            view.setBackgroundColor(getResources().getColor(R.color.bottom_bar_top_line_color));

            // The line is 1 dp rounded to pixels and at least 1 px, e.g. density 0.4 rounds to 0
            // and becomes 1.
            int height = Math.round(density*1);
            if((density*1)>0 && height==0)
                height = 1;

            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height);

            // Inserted at index 0 after the ad, so the line sits above the ad.
            layout.addView(view, 0, params);
        }

        return layout;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The controller is set to null so onActivityCreated fetches it again and registers the
        // listener once more; updatePositionDisplay copes with the null.
        audioController.removeListener(this);
        audioController = null;
        volumeMeter.setMonitoring(false);

        if(hideTimer !=null) {
            hideTimer.cancel();
            hideTimer = null;
        }

        if(rewindTimer !=null) {
            rewindTimer.cancel();
            rewindTimer = null;
        }

        if(forwardTimer !=null) {
            forwardTimer.cancel();
            forwardTimer = null;
        }

        // Cleared so a new view starts its own position timer while playing.
        if(positionTimer !=null) {
            positionTimer.cancel();
            positionTimer = null;
        }
        progressRunning = false;

        bookmarkVisible = speedVisible = true;

        if(adView!=null)
            adView.destroy();
        adView = null;

        if(purchaseListener !=null)
            purchaseListener.unregister();
        purchaseListener = null;

        if(preferencesRegistered) {
            PreferencesStore.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
            preferencesRegistered = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Monitoring stops while paused; applyBarState turns it back on in recorder state.
        volumeMeter.setMonitoring(false);
        if(adView!=null)
            adView.pauseAd();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The field is set directly and then applied, because setBarState would skip a value equal
        // to the stored one.
        barState = computeBarState();
        applyBarStateNow(barState);

        if(adView!=null)
            adView.resumeAd();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only the uid is saved; onActivityCreated looks the bookmark up again in the current
        // memo.
        if(pendingBookmark!=null)
            outState.putString(LATEST_BOOKMARK_ID, pendingBookmark.getUid());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // A null key carries no setting to react to, so it is ignored.
        if(key==null)
            return;

        switch(key)
        {
            case "action_at_playback_end":
                // The playback-end action is sent only outside recorder mode.
                if(!host.isRecorderMode())
                    audioController.setActionAtPlaybackEndAndSend(PreferencesStore.getInstance().getPlaybackEndAction());
                break;
            case "auto_split":
                int interval = PreferencesStore.getInstance().getAutoSplitMinutes();
                // Converts minutes to seconds, as in onRecordClick; for example 10 minutes gives
                // 600.
                audioController.setAutoSplitAndSend(interval * 60);
                break;
        }
    }
}
