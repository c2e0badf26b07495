/*
 * Broadcast receiver that forwards each Bluetooth SCO audio state value to the focus manager given
 * at construction.
 */
package com.dralavo.android.audiomemos.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Hands each Bluetooth SCO audio state broadcast to the focus manager that registered it.
 */
class ScoStateReceiver extends BroadcastReceiver {

  final AudioFocusManager manager;

  ScoStateReceiver(AudioFocusManager manager) {
    super();
    this.manager = manager;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // A broadcast without the extra is reported as SCO_AUDIO_STATE_ERROR, so the manager always
    // gets a defined state.
    manager.onScoStateChanged(intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
        AudioManager.SCO_AUDIO_STATE_ERROR));
  }
}
