package com.dralavo.android.audiomemos.audio;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {

	final AudioPlayer2 player;

	ConnectionCallback(final AudioPlayer2 player) {
		super();
		this.player = player;
	}

	@Override
	public void onConnected() {
		final MediaSessionCompat.Token token = this.player.mediaBrowser.getSessionToken();
		try {
			this.player.mediaController = new MediaControllerCompat(this.player.context2, token);

			// Current state and metadata are fed in first, so listeners need not wait for a
			// change.
			this.player.controllerCallback.onPlaybackStateChanged(this.player.mediaController.getPlaybackState());
			this.player.controllerCallback.onMetadataChanged(this.player.mediaController.getMetadata());

			this.player.mediaController.registerCallback(this.player.controllerCallback);

			// The service answers with its recorder; the first of three keys present becomes the
			// delegate.
			this.player.mediaController.sendCommand("com.dralavo.android.audiomemos.action.ACTION_GET_AUDIO_RECORDER", null, new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					// Only result code 0 sets the delegate; the class loader must be set before
					// deserializing.
					if (resultCode == 0) {
						final Bundle extras = resultData;
						if (extras != null) {
							extras.setClassLoader(AudioRecorder.class.getClassLoader());
							AudioRecorder recorder;
							recorder = (AudioRecorder) extras.getSerializable(AudioService.ARG_WAVE_FILE);
							if (recorder == null) {
								recorder = (AudioRecorder) extras.getSerializable(AudioService.ARG_AUDIO_STREAM);
							}
							if (recorder == null) {
								recorder = (AudioRecorder) extras.getSerializable(AudioService.ARG_AUDIO_TRACK);
							}

							ConnectionCallback.this.player.delegate = recorder;
						}
					}
				}
			});

			if (this.player.context2 instanceof Activity) {
				MediaControllerCompat.setMediaController((Activity) this.player.context2, this.player.mediaController);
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

	/**
	 * Nothing is reset here, so connected stays true.
	 */
	@Override
	public void onConnectionSuspended() {
	}
}
