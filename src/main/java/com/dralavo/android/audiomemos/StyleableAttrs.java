package com.dralavo.android.audiomemos;

import com.dralavo.android.audiomemosfree.R;

/**
 * The attribute sets the custom views read from their layout tags.
 */
public abstract class StyleableAttrs {
    public static final int[] seekBarWithMarkers = R.styleable.SeekBarWithMarkers;
    public static final int[] volumeMeter = R.styleable.VolumeMeter;
}
