/*
 * Timer task that lets a Timer drive the AudioRecorder given at construction, with one readAudio
 * call per tick.
 */
package com.dralavo.android.audiomemos.audio;

import java.util.TimerTask;

class ReadAudioTask extends TimerTask {

  final AudioRecorder owner;

  ReadAudioTask(AudioRecorder owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void run() {
    // Runs on the timer thread on every tick, not on the main thread.
    owner.readAudio();
  }
}
