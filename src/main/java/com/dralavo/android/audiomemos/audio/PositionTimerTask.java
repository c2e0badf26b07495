package com.dralavo.android.audiomemos.audio;

import java.util.TimerTask;

class PositionTimerTask extends TimerTask {

  final AudioRecorder owner;

  PositionTimerTask(AudioRecorder owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void run() {
    // Runs on the timer thread on every tick, not on the main thread.
    owner.readAudio();
  }
}
