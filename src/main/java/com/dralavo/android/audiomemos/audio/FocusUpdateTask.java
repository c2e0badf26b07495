package com.dralavo.android.audiomemos.audio;

import android.os.Handler;

import java.util.TimerTask;

class FocusUpdateTask extends TimerTask {

  // Owning focus manager
  final AudioFocusManager manager;

  FocusUpdateTask(AudioFocusManager manager) {
    super();
    this.manager = manager;
  }

  /**
   * Run the focus manager update on the main thread.
   */
  @Override
  public void run() {
    // TimerTask runs on the timer thread, so the call is posted to the main looper to run on the
    // main thread.
    new Handler(manager.appContext.getMainLooper()).post(() -> {
     manager.stopBluetoothSco();
    });
  }
}
