/*
 * Handles the media browser's connection result for an AudioServiceHelper by writing its
 * controller, browser and connected fields directly. On connect it builds a MediaControllerCompat
 * from the session token and pushes the current playback state and metadata to the helper's
 * controller callback. It then registers that callback and asks the service for its recorder. An
 * exception in these steps, or a failed connection, clears the controller and browser and marks
 * the helper disconnected.
 */
package com.dralavo.android.audiomemos.audio;

import android.app.Activity;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {

	final AudioServiceHelper player;

	ConnectionCallback(final AudioServiceHelper player) {
		super();
		this.player = player;
	}

	@Override
	public void onConnected() {
		final MediaSessionCompat.Token token = this.player.mediaBrowser.getSessionToken();
		try {
			this.player.mediaController = new MediaControllerCompat(this.player.appContext, token);

			// The current state is replayed first so the helper reflects the session before any
			// change arrives through the registered callback.
			this.player.controllerCallback.onPlaybackStateChanged(this.player.mediaController.getPlaybackState());
			this.player.controllerCallback.onMetadataChanged(this.player.mediaController.getMetadata());

			this.player.mediaController.registerCallback(this.player.controllerCallback);

			// The service answers with its recorder, which becomes the delegate.
			this.player.mediaController.sendCommand("com.dralavo.android.audiomemos.action.ACTION_GET_AUDIO_RECORDER", null, new RecorderResultReceiver(this, null));

			// Only an Activity can hold a media controller, so with any other context this step is
			// skipped.
			if (this.player.appContext instanceof Activity) {
				MediaControllerCompat.setMediaController((Activity) this.player.appContext, this.player.mediaController);
			}
		}
		catch (final Exception ex) {
			this.player.mediaController = null;
			this.player.mediaBrowser = null;
			this.player.connected = false;
		}
	}

	@Override
	public void onConnectionFailed() {
		this.player.mediaController = null;
		this.player.mediaBrowser = null;
		this.player.connected = false;
	}

	@Override
	public void onConnectionSuspended() {
	}
}
