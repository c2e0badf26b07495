/*
 * Exposes audio attributes and returns a provider for a given flags value.
 */
package app.media;

import androidx.media.AudioAttributesImpl;

public interface AudioAttributesProvider {
    /**
     * @return The audio attributes.
     */
    AudioAttributesImpl getAudioAttributes();

    AudioAttributesProvider withFlags(int flags);
}
