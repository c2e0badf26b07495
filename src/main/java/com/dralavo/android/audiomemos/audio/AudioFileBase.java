/*
 * Empty abstract base with no members, adding no behavior to subclasses.
 */
package com.dralavo.android.audiomemos.audio;

public abstract class AudioFileBase {
}
