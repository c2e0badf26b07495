/*
 * Timer task that lets a periodic Timer drive an AudioPlayer, with exactly one pumpAudio call per
 * tick.
 */
package com.dralavo.android.audiomemos.audio;

import java.util.TimerTask;

/**
 * Each run calls owner.pumpAudio on the Timer's background thread, not the UI thread.
 */
class PumpAudioTask extends TimerTask {
    final AudioPlayer owner;

    @Override
    public void run() {
        owner.pumpAudio();
    }

    PumpAudioTask(AudioPlayer owner) {
        super();
        this.owner = owner;
    }
}
