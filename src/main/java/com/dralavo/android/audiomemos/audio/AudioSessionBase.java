/*
 * Empty abstract base type with no fields or methods of its own.
 */
package com.dralavo.android.audiomemos.audio;

public abstract class AudioSessionBase {}
