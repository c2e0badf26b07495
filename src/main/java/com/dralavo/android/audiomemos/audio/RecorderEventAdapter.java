/*
 * Declares RecorderEventAdapter, a public abstract class with no members.
 */
package com.dralavo.android.audiomemos.audio;

public abstract class RecorderEventAdapter {
}
