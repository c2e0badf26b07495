package com.dralavo.android.audiomemos.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BaseBundle;

import androidx.media.session.MediaButtonReceiver;

import java.util.Objects;

public class AudioService$MusicIntentReceiver extends MediaButtonReceiver {

    @Override public void onReceive(android.content.Context context, android.content.Intent intent) {

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // The record broadcast is handled here and returns without reaching the base receiver,
        // which would not recognise it.
        if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            BaseBundle b = intent.getExtras();
            if (b != null) {
                if (Objects.equals(b.getString("com.dralavo.android.audiomemos.arg.ACTION"),
                        "com.dralavo.android.audiomemos.action.ACTION_RECORD")) {
                    AudioPlayer2.getInstance(context).record();
                    return;
                }
            }
        }
        else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            AudioPlayer2.getInstance(context).pause();
        }

        super.onReceive(context, intent);
    }
}
