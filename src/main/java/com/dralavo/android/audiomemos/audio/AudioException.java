/*
 * Checked I/O exception carrying only a message, for audio errors.
 */
package com.dralavo.android.audiomemos.audio;

import java.io.IOException;

public class AudioException extends IOException {
    public AudioException(String message) {
        super(message);
    }
}
