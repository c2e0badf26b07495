/*
 * Preference that, when clicked, calls a static method named by its onClick attribute on the
 * helper class inherited from LabelPreference, passing the preference itself.
 */
package com.dralavo.android.audiomemos.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import java.lang.reflect.Method;

/**
 * Subclass of preference which receives clicks.
 */
public class ButtonPreference extends LabelPreference {
    private final String onClickMethod;

    /**
     * Returns true only when the method is found and invoked, so the click counts as handled. The
     * null receiver means the method must be static, and any failure, including a null helper
     * class, prints a trace and returns false.
     */
    private boolean invokeOnClick(Preference pref) {
        if (onClickMethod!=null) {
            try {
                Class helperClass = getHelperClass();
                Method method = helperClass.getMethod(onClickMethod, Preference.class);
                method.invoke(null, pref);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }


    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        onClickMethod = attrs.getAttributeValue("http://schemas.dralavo.com/apk/res/android", "onClick");
        setOnPreferenceClickListener(this::invokeOnClick);
    }
}
