/*
 * Turns media controller callbacks into updates on an AudioServiceHelper. On a metadata change it
 * looks up the memo by media id and forwards it together with the duration. On a playback state
 * change it maps playing, paused and stopped to PlayerState, then forwards position, speed and,
 * when extras exist, the audio mode. A dead binder clears the controller and browser and marks the
 * helper disconnected.
 */
package com.dralavo.android.audiomemos.audio;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import app.memo.DatabaseMemoList;
import app.memo.Memo;

class PlaybackCallback extends MediaControllerCompat.Callback {

	final AudioServiceHelper player;

	PlaybackCallback(final AudioServiceHelper player) {
		super();
		this.player = player;
	}

	@Override
	public void binderDied() {
		this.player.mediaController = null;
		this.player.mediaBrowser = null;
		this.player.connected = false;
	}

	@Override
	public void onMetadataChanged(final MediaMetadataCompat metadata) {
		if (metadata == null) {
			return;
		}

		final String mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
		// Whatever findByKey returns is passed on; flag true keeps the current player state.
		final Memo memo = DatabaseMemoList.getInstance(this.player.getContext()).findByKey(mediaId);

		this.player.updateCurrentItem(memo, true);

		final long duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
		// Durations arrive in milliseconds and are passed on as seconds, so 2500 becomes 2.5.
		this.player.updateDuration(((double) duration) / 1000);
	}

	@Override
	public void onPlaybackStateChanged(final PlaybackStateCompat state) {
		if (state == null) {
			return;
		}

		// Any other state, such as buffering, leaves the player state as it is, but position and
		// speed are still updated below.
		if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
			this.player.setState(PlayerState.Started);
		}
		else if (state.getState() == PlaybackStateCompat.STATE_PAUSED) {
			this.player.setState(PlayerState.Paused);
		}
		else if (state.getState() == PlaybackStateCompat.STATE_STOPPED) {
			this.player.setState(PlayerState.Stopped);
		}

		// Position is converted from milliseconds to seconds the same way as duration.
		this.player.updatePosition(((double) state.getPosition()) / 1000);
		this.player.updateSpeed(state.getPlaybackSpeed());

		final Bundle extras = state.getExtras();
		if (extras != null) {
			// A missing type reads as 0 and selects Player; only the value 1 selects Recorder.
			final int type = extras.getInt("com.dralavo.android.audiomemos.arg.TYPE", 0);
			if (type == 1) {
				this.player.updateType(AudioMode.Recorder, true);
			}
			else {
				this.player.updateType(AudioMode.Player, true);
			}
		}
	}
}
