/*
 * Routes media-session transport commands and custom actions to the AudioService and its active
 * player. Playback calls switch the service to player mode first and record calls to recorder
 * mode, before the active player is used. Commands and actions are matched by their action
 * strings; unknown ones fall through to MediaSessionCompat.Callback.
 */
package com.dralavo.android.audiomemos.audio;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * Media session callback that forwards transport controls and custom
 * actions to the {@link AudioService}.
 */
class AudioSessionCallback
        extends MediaSessionCompat.Callback {

    private final AudioService audioService;

    AudioSessionCallback(AudioService audioService) {
        this.audioService = audioService;
    }

    /**
     * Обробка сторонніх команд
     */
    @Override
    public void onCommand(final String command, final Bundle extras,
                          final ResultReceiver cb
    ) {
        Bundle data = null;
        // Only the recorder request is answered: the recorder is sent as a Serializable with
        // result code 0; any other command goes to the base class and cb gets nothing from here.
        switch (command) {
            case "com.dralavo.android.audiomemos.action.ACTION_GET_AUDIO_RECORDER":
                data = new Bundle();
                data.putSerializable("com.dralavo.android.audiomemos.arg.RECORDER",
                        audioService.recorderPlayer);
                break;
            default:
                super.onCommand(command, extras, cb);
                break;
        }
        if (data != null) {
            cb.send(0, data);
        }
    }

    @Override
    public void onRewind() {
        PlayerInterface player = audioService.getActivePlayer();
        // Steps back 15 s from the current position, e.g. 40 s becomes 25 s.
        player.seekTo(player.getPosition() - 15.0);
    }

    @Override
    public void onStop() {
        audioService.getActivePlayer().stop();
    }

    @Override
    public void onCustomAction(final String action, final Bundle extras) {
        switch (action) {
            case "com.dralavo.android.audiomemos.action.ACTION_SET_SPEED":
                // Speed defaults to 1.0 when the extra is absent.
                audioService.getActivePlayer().setRate(
                        extras.getDouble("com.dralavo.android.audiomemos.arg.SPEED", 1.0));
                break;
            case "com.dralavo.android.audiomemos.action.ACTION_SET_ACTION_AT_PLAYBACK_END":
                // A missing value yields 0, the Bundle default.
                audioService.repeatMode = extras.getInt("com.dralavo.android.audiomemos.arg.ACTION_AT_PLAYBACK_END");
                break;
            case "com.dralavo.android.audiomemos.action.ACTION_PREPARE_RECORD_FROM_MEDIA_ID":
                // Recorder mode is set before the memo is selected.
                onPrepareRecord();
                String mediaId = extras.getString("com.dralavo.android.audiomemos.arg.MEDIA_ID");
                audioService.setCurrentMemoById(mediaId);
                break;
            case "com.dralavo.android.audiomemos.action.ACTION_PREPARE_RECORD":
                onPrepareRecord();
                break;
            case "com.dralavo.android.audiomemos.action.ACTION_RECORD":
                onPrepareRecord();
                audioService.getActivePlayer().start();
                break;
            case "com.dralavo.android.audiomemos.action.ACTION_SET_AUTO_SPLIT":
                // A missing value gives 0, which turns splitting off.
                final int seconds = extras.getInt("com.dralavo.android.audiomemos.arg.SECONDS");
                audioService.recorderPlayer.setAutoSplitSeconds(seconds);
                break;
            case "com.dralavo.android.audiomemos.action.ACTION_STOP_IF_PAUSED":
                PlayerInterface player = audioService.getActivePlayer();
                // Stops only a paused player, so running playback or recording continues.
                if (player.getState() == PlayerState.Paused) {
                    player.stop();
                }
                break;
            default:
                super.onCustomAction(action, extras);
        }
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        return super.onMediaButtonEvent(mediaButtonEvent);
    }

    @Override
    public void onPrepare() {
        audioService.setRecorderMode(false);
    }

    @Override
    public void onPlay() {
        audioService.setRecorderMode(false);
        audioService.getActivePlayer().start();
    }

    public void onPrepareRecord() {
        audioService.setRecorderMode(true);
    }

    @Override
    public void onPause() {
        audioService.getActivePlayer().pause();
    }

    @Override
    public void onSkipToNext() {
        audioService.getActivePlayer().next();
    }

    @Override
    public void onSkipToPrevious() {
        audioService.getActivePlayer().previous();
    }

    @Override
    public void onFastForward() {
        // Fast-forward sets double speed rather than seeking.
        audioService.getActivePlayer().setRate(2.0);
    }

    @Override
    public void onSeekTo(final long pos) {
        // Converts milliseconds to seconds, e.g. 90000 to 90.0.
        audioService.getActivePlayer().seekTo(pos / 1000.0);
    }

    @Override
    public void onPlayFromMediaId(final String mediaId, final Bundle extras) {
        // Prepares first, which sets player mode and selects the memo, then starts.
        onPrepareFromMediaId(mediaId, extras);
        audioService.getActivePlayer().start();
    }

    @Override
    public void onPrepareFromMediaId(String mediaId,
                                     Bundle extras) {
        onPrepare();
        audioService.setCurrentMemoById(mediaId);
    }
}
