/*
 * Keeps a local copy of player state and forwards user commands to AudioService. Each command
 * first updates the local fields, notifying listeners with a change code when a value really
 * changes, then sends the matching transport or custom action when a controller exists; with none
 * the command is local only. The service connection opens when the first state listener registers
 * and is released two seconds after the last one leaves. The service's reports flow back through
 * the update methods with the flag set, so they do not reset the local state.
 */
package com.dralavo.android.audiomemos.audio;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import app.memo.Memo;

import java.util.Objects;
import java.util.Timer;

/**
 * Client of AudioService: commands go out through the media controller, and the service's state
 * comes back through PlaybackCallback into the update methods.
 */
public class AudioServiceHelper extends AudioEngine implements PlayerInterface, LevelSource {

	/**
	 * One per process; getInstance creates it on the first call, and later calls ignore their
	 * context.
	 */
	private static AudioServiceHelper instance;

	/**
	 * Keeps the application context, so passing an activity does not hold that activity.
	 */
	public static AudioServiceHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new AudioServiceHelper(context);
		}

		return instance;
	}

	/**
	 * Every command checks mediaController for null before sending, and releaseBrowser sets both
	 * back to null.
	 */
	android.support.v4.media.MediaBrowserCompat mediaBrowser;
	android.support.v4.media.session.MediaControllerCompat mediaController;

	final Context appContext;
	/**
	 * True from the call to connect until releaseBrowser, whether or not the service has answered
	 * yet.
	 */
	boolean connected;

	/**
	 * Tracks what this side last asked for or heard; togglePlayPause reads it, while isPlaying
	 * reads the base class's state instead.
	 */
	private PlayerState localState;
	private Memo currentItem;
	private double position;
	private double duration;
	private double speed;
	private AudioMode type;

	/**
	 * Not exposed by getters here; set only through the AndSend methods, which notify with codes
	 * 1000 and 1001.
	 */
	private int actionAtPlaybackEnd;
	private int autoSplitSeconds;

	/**
	 * Set from the service's reply on connect; delegate-backed getters return 0, false or null
	 * while it is null.
	 */
	AudioRecorder delegate;

	/**
	 * Updates from the service pass flag true so they keep the local state.
	 */
	final android.support.v4.media.session.MediaControllerCompat.Callback controllerCallback = new PlaybackCallback(this);
	private final android.support.v4.media.MediaBrowserCompat.ConnectionCallback connectionCallback = new ConnectionCallback(this);

	private AudioServiceHelper(final Context context) {
		super(context.getApplicationContext());

		// type starts null, so this call always changes it to Player and notifies code 2, before
		// any listener can exist.
		this.updateType(AudioMode.Player, false);
		this.appContext = context.getApplicationContext();
		this.localState = PlayerState.Stopped;
	}

	@Override
	public double getDuration() {
		return duration;
	}

	@Override
	public boolean isMetering() {
		return this.delegate == null ? false : this.delegate.isMetering();
	}

	@Override
	public int getChannelCount() {
		return this.delegate == null ? 0 : this.delegate.getChannelCount();
	}

	@Override
	public double getRate() {
		return speed;
	}

	@Override
	public double getPosition() {
		return position;
	}

	@Override
	public AudioMode getType() {
		return type;
	}

	@Override
	public Memo getCurrentMemo() {
		return this.currentItem;
	}

	@Override
	public float[] getPeakLevels() {
		return this.delegate == null ? null : this.delegate.getPeakLevels();
	}

	@Override
	public float[] getRmsLevels() {
		return this.delegate == null ? null : this.delegate.getRmsLevels();
	}

	public void prepareRecord() {
		// Switching into Recorder mode resets localState to Stopped; staying in it changes nothing
		// locally.
		this.updateType(AudioMode.Recorder, false);
		// Without a controller only local state changes; the command is not queued for later.
		if (this.mediaController != null) {
			this.mediaController.getTransportControls().sendCustomAction("com.dralavo.android.audiomemos.action.ACTION_PREPARE_RECORD", null);
		}
    }

	public void startRecord() {
		this.updateType(AudioMode.Recorder, false);
		// Set locally first; onPlaybackStateChanged replaces it with the service's report.
		this.localState = PlayerState.Started;
		if (this.mediaController != null) {
			this.mediaController.getTransportControls().sendCustomAction("com.dralavo.android.audiomemos.action.ACTION_RECORD", null);
		}
	}

	public boolean isPlaying() {
		// Uses getState, which changes only through setState, not localState, which commands set
		// at once.
		return this.getState() == PlayerState.Started;
	}

	public void prepareItem() {
		this.updateType(AudioMode.Player, false);
		if (this.mediaController != null) {
			this.mediaController.getTransportControls().prepare();
		}
	}

	public void playItem() {
		this.updateType(AudioMode.Player, false);
		this.localState = PlayerState.Started;
		if (this.mediaController != null) {
			this.mediaController.getTransportControls().play();
		}
	}

	public void togglePlayPause() {
		// Called first so a switch from Recorder mode resets localState to Stopped: while
		// recording and started, a toggle starts playback instead of pausing.
		this.updateType(AudioMode.Player, false);

		if (this.localState == PlayerState.Started) {
			this.pause();
		}
		else {
			this.playItem();
		}
	}

	/**
	 * The action is sent even when not locally paused; only the local state depends on the check.
	 */
	public void stopIfPaused() {
		if (this.localState == PlayerState.Paused) {
			this.localState = PlayerState.Stopped;
		}

		if (this.mediaController != null) {
			this.mediaController.getTransportControls().sendCustomAction("com.dralavo.android.audiomemos.action.ACTION_STOP_IF_PAUSED", null);
		}
	}

	@Override
	public void setCurrentMemo(final Memo memo) {
		// The same memo, or null twice, does nothing, so reselecting does not prepare again.
		if (Objects.equals(memo, this.currentItem)) {
			return;
		}

		// Local state changes before any command goes out, so listeners see the new memo even
		// without a connection.
		this.updateCurrentItem(memo, false);

		if (this.mediaController != null) {
			// Recorder mode sends a custom action, carrying the media id only when there is one;
			// player mode uses prepare or prepareFromMediaId.
			final String id = memo != null ? memo.getUid() : null;
			if (this.getType() == AudioMode.Recorder) {
				final Bundle extras;
				if (id == null) {
					// Without a memo id the plain prepare-record action goes out with no extras.
					extras = null;
					this.mediaController.getTransportControls().sendCustomAction("com.dralavo.android.audiomemos.action.ACTION_PREPARE_RECORD", extras);
				}
				else {
					extras = new Bundle();
					extras.putString("com.dralavo.android.audiomemos.arg.MEDIA_ID", id);
					this.mediaController.getTransportControls().sendCustomAction("com.dralavo.android.audiomemos.action.ACTION_PREPARE_RECORD_FROM_MEDIA_ID", extras);
				}
			}
			else {
				if (id == null) {
					this.mediaController.getTransportControls().prepare();
				} else {
					this.mediaController.getTransportControls().prepareFromMediaId(id, null);
				}
			}
		}
	}

	@Override
	public void seekTo(final double value) {
		// value is an absolute position in seconds; the local copy is clamped at 0 but the sent
		// value is not.
		this.updatePosition(value);

		if (this.mediaController != null) {
			// Seconds to milliseconds, truncated: 12.3456 gives 12345.
			this.mediaController.getTransportControls().seekTo(((long) (value * 1000)));
		}
	}

	/**
	 * Moves back by value seconds: at 30 with value 5 it seeks to 25.
	 */
	public void rewindBy(final double value) {
		// Uses the local position, which may lag the service's; a result below 0 is stored as 0
		// locally.
		this.seekTo(this.position - value);
	}

	@Override
	public void pause() {
		// The state changes locally even when no controller can carry the command.
		this.localState = PlayerState.Paused;
		if (this.mediaController != null) {
			this.mediaController.getTransportControls().pause();
		}
	}

	/**
	 * Does nothing; playItem and togglePlayPause start playback.
	 */
	@Override
	public void start() {
	}

	@Override
	public void stop() {
		// As with pause, localState is written before the command, so togglePlayPause after stop
		// starts playback.
		this.localState = PlayerState.Stopped;
		if (this.mediaController != null) {
			this.mediaController.getTransportControls().stop();
		}
	}

	@Override
	public void next() {
		// Changes nothing locally, unlike the other commands; with no controller the call does
		// nothing at all.
		if (this.mediaController != null) {
			this.mediaController.getTransportControls().skipToNext();
		}
	}

	@Override
	public void previous() {
		if (this.mediaController != null) {
			this.mediaController.getTransportControls().skipToPrevious();
		}
	}

	/**
	 * Sets playback speed: updates the local speed and sends ACTION_SET_SPEED.
	 */
	@Override
	public void setRate(final double value) {
		this.updateSpeed(value);
		// The action is sent even when updateSpeed saw no change, so the service always receives
		// the value.
		if (this.mediaController != null) {
			final Bundle extras = new Bundle();
			extras.putDouble("com.dralavo.android.audiomemos.arg.SPEED", value);
			this.mediaController.getTransportControls().sendCustomAction("com.dralavo.android.audiomemos.action.ACTION_SET_SPEED", extras);
		}
	}

	/**
	 * Each update method notifies only on a real change, with its own code: 100 item, 4 position,
	 * 5 duration, 6 speed, 2 type.
	 */
	final void updateCurrentItem(final Memo memo, final boolean flag) {
		// Objects.equals makes null and null equal, so clearing an already empty item notifies
		// nobody.
		if (Objects.equals(memo, this.currentItem)) {
			return;
		}

		this.currentItem = memo;
		// flag false is a local change and resets state to Stopped; flag true keeps it.
		if (!flag) {
			this.localState = PlayerState.Stopped;
		}
		this.notifyListeners(100);
	}

	final void updatePosition(final double value) {
		if (value == this.position) {
			return;
		}

		// A negative value never equals the stored position, so it always notifies and stores 0.
		this.position = value < 0.0 ? 0.0 : value;
		this.notifyListeners(4);
	}

	final void updateSpeed(final double value) {
		// Exact double comparison: 1.0 then 1.0000001 counts as a change and notifies.
		if (value == this.speed) {
			return;
		}

		this.speed = value;
		this.notifyListeners(6);
	}

	final void updateDuration(final double value) {
		if (value == this.duration) {
			return;
		}

		this.duration = value;
		this.notifyListeners(5);
	}

	final void updateType(final AudioMode value, final boolean flag) {
		if (value == this.type) {
			return;
		}

		this.type = value;
		// Mode switches made locally reset localState to Stopped; the notification with code 2
		// comes after that reset.
		if (!flag) {
			this.localState = PlayerState.Stopped;
		}
		this.notifyListeners(2);
	}

	private void updateActionAtPlaybackEnd(final int value) {
		if (value == this.actionAtPlaybackEnd) {
			return;
		}

		this.actionAtPlaybackEnd = value;
		// Notifies with code 1000; updateAutoSplit uses 1001.
		this.notifyListeners(1000);
	}

	private void updateAutoSplit(final int value) {
		if (value == this.autoSplitSeconds) {
			return;
		}

		this.autoSplitSeconds = value;
		this.notifyListeners(1001);
	}

	public void setActionAtPlaybackEndAndSend(final int value) {
		// The local value updates and notifies first; the action is sent whether or not the value
		// changed.
		this.updateActionAtPlaybackEnd(value);

		if (this.mediaController != null) {
			final Bundle extras = new Bundle();
			extras.putInt("com.dralavo.android.audiomemos.arg.ACTION_AT_PLAYBACK_END", value);
			this.mediaController.getTransportControls().sendCustomAction("com.dralavo.android.audiomemos.action.ACTION_SET_ACTION_AT_PLAYBACK_END", extras);
		}
	}

	public void setAutoSplitAndSend(final int value) {
		this.updateAutoSplit(value);

		if (this.mediaController != null) {
			final Bundle extras = new Bundle();
			// The value goes under a SECONDS argument, so it is a whole number of seconds.
			extras.putInt("com.dralavo.android.audiomemos.arg.SECONDS", value);
			this.mediaController.getTransportControls().sendCustomAction("com.dralavo.android.audiomemos.action.ACTION_SET_AUTO_SPLIT", extras);
		}
	}

	/**
	 * connected is set right after connect(), before onConnected, so repeated calls open no second
	 * browser.
	 */
	protected void connectBrowser() {
		if (this.connected) {
			return;
		}

		// Built on the application context so the browser holds no activity; null root hints are
		// passed.
		this.mediaBrowser = new android.support.v4.media.MediaBrowserCompat(this.appContext,
				new ComponentName(this.appContext, AudioService.class),
				this.connectionCallback,
				null);
		this.mediaBrowser.connect();
		this.connected = true;
	}

	protected void releaseBrowser() {
		if (!this.connected) {
			return;
		}

		// Each part is released only if present, so the method copes with a connection whose
		// controller was never set.
		if (this.mediaBrowser != null) {
			this.mediaBrowser.disconnect();
			this.mediaBrowser = null;
		}
		if (this.mediaController != null) {
			// Unregistering stops service callbacks from reaching this helper after release.
			this.mediaController.unregisterCallback(this.controllerCallback);
			this.mediaController = null;
		}
		// Cleared last, so a later connectBrowser builds a new browser.
		this.connected = false;
	}

	/**
	 * The first listener opens the connection to the service.
	 */
	@Override
	public synchronized void addListener(final StateListener listener) {
		super.addListener(listener);
		// hasListeners is checked after adding; a listener added while a release is scheduled sees
		// connected still true, so no second connection opens.
		if (this.hasListeners() && !this.connected) {
			this.connectBrowser();
		}
	}

	@Override
	public synchronized void removeListener(final StateListener listener) {
		super.removeListener(listener);
		if (!this.hasListeners() && this.connected) {
			// release the browser after a delay unless a listener comes back
			final Timer timer = new Timer("AskCommit");
			// Release waits 2000 ms; each drop to no listeners starts its own single-use timer.
			timer.schedule(new ReleaseBrowserTask(this, timer), 2000);
		}
	}

	/**
	 * localState always takes the new value, even when the base state already matches.
	 */
	@Override
	protected void setState(final PlayerState newState) {
		this.localState = newState;
		// Comparing with the base state after localState is written lets a repeated report refresh
		// localState without calling super.setState.
		if (newState == this.getState()) {
			return;
		}

		super.setState(newState);
		// Starting clears the memo's reminder and, when recording, its downloaded flag.
		if (newState == PlayerState.Started) {
			final Memo memo = this.getCurrentMemo();
			if (memo != null) {
				memo.setReminderActive(false);

				if (this.getType() == AudioMode.Recorder) {
					memo.setDownloaded(false);
				}
			}
		}
	}

	private void addLevelListenerNow(Object listener) {
		// Runs on the sender thread and reads delegate again there.
		this.delegate.addLevelListener(listener);
	}

	/**
	 * Each call runs on a new thread so the caller does not wait; order between calls is not kept.
	 */
	@Override
	public void addLevelListener(final Object listener) {
		if (this.delegate != null) {
			// The delegate check happens on the caller's thread before the sender thread starts.
			final Thread sender = new Thread(() -> addLevelListenerNow(listener));
			sender.setName("AudioServiceHelper");
			sender.start();
		}
	}

	private void removeLevelListenerNow(Object listener) {
		this.delegate.removeLevelListener(listener);
	}

	/**
	 * Messages passed here are ignored.
	 */
	@Override
	public void onChanged(final Object message) {
	}

	@Override
	public void removeLevelListener(final Object listener) {
		if (this.delegate != null) {
			final Thread sender = new Thread(() -> removeLevelListenerNow(listener));
			sender.setName("AudioServiceHelper");
			sender.start();
		}
	}

}
