package com.dralavo.android.audiomemos.audio;

abstract class FocusStateSwitchMap {

  /**
   * Indexed by AudioFocus ordinal; holds case numbers 1 to 3, and 0 for any constant not listed.
   */
  static final int[] $SwitchMap$com$dralavo$android$audiomemos$audio$AudioFocus =
      new int[AudioFocus.values().length];

  static {
    // Catching NoSuchFieldError lets the class load even if a constant is missing from the enum at
    // run time.
    try {
      $SwitchMap$com$dralavo$android$audiomemos$audio$AudioFocus[AudioFocus.Focused.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$dralavo$android$audiomemos$audio$AudioFocus[AudioFocus.NoFocusNoDuck.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$dralavo$android$audiomemos$audio$AudioFocus[AudioFocus.NoFocusCanDuck.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }

}
