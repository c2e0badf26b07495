/*
 * ResultReceiver that takes the result bundle and hands any AudioRecorder found under the recorder
 * key to the connection callback's player as its delegate.
 */
package com.dralavo.android.audiomemos.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.io.Serializable;

/**
 * Receives the recorder that the service sends back and stores it on the helper.
 */
class RecorderResultReceiver extends ResultReceiver {

    final ConnectionCallback callback;

    RecorderResultReceiver(ConnectionCallback callback, Handler handler) {
        // The handler passed to super decides which thread onReceiveResult runs on.
        super(handler);
        this.callback = callback;
    }

    /**
     * resultCode is not read, so only the bundle's content decides whether anything is stored.
     */
    @Override protected void onReceiveResult(int resultCode, Bundle resultData) {
        Serializable obj = resultData.getSerializable("com.dralavo.android.audiomemos.arg.RECORDER");
        // Any value that is not an AudioRecorder, including a missing one, leaves the stored
        // recorder unchanged.
        if (obj instanceof AudioRecorder) {
            callback.player.delegate = (AudioRecorder) obj;
        }
    }
}
