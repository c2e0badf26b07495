/*
 * Maps AudioFocus ordinals to case numbers 1 to 3; any other constant keeps 0.
 */
package com.dralavo.android.audiomemos.audio;

abstract class FocusStateSwitchMap {

  static final int[] CASE_BY_FOCUS = new int[AudioFocus.values().length];

  static {
    // Guarded one by one, so a missing constant leaves only its own slot at 0.
    try {
      CASE_BY_FOCUS[AudioFocus.Focused.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      CASE_BY_FOCUS[AudioFocus.NoFocusNoDuck.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      CASE_BY_FOCUS[AudioFocus.NoFocusCanDuck.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }

}
