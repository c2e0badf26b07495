package com.dralavo.android.audiomemos.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import app.crashreport.HelperClassHolder;

import java.lang.reflect.Method;

/**
 * Preference which displays values (replacing %1$s occurences).
 * The value is returned by a static method of a "helper class" which
 * takes the preference as its only argument.
 */
public class LabelPreference extends Preference implements HelperClassHolder {
    private final String labelMethod;
    private Class helperClass;

    /**
     * Failures from the helper method are swallowed and leave the label unchanged, as does a null
     * result.
     */
    private void updateLabel() {
        if (labelMethod !=null) {
            Class helperClass = this.helperClass;
            if (helperClass != null) {
                String str = null;
                try {
                    Method m = helperClass.getMethod(labelMethod, Preference.class);
                    str = (String) m.invoke(null, this);
                } catch (Exception ex) {
                }
                if (str != null) {
                    CharSequence value = getSummary();
                    // The summary is the format pattern and the helper's string is its only
                    // argument, e.g. "Used: %1$s" with "12 MB" gives "Used: 12 MB".
                    if (value != null) str = String.format(value.toString(), str);
                    setSummary(str);
                }
            }
        }
    }

    @Override
    public void setHelperClass(Class helperClass) {
        this.helperClass = helperClass;
        // Setting the class recomputes the label immediately.
        updateLabel();
    }

    @Override
    public Class getHelperClass() {
        return helperClass;
    }

    public LabelPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be assigned before setHelperClass below, which reads it through updateLabel.
        labelMethod = attrs.getAttributeValue("http://schemas.dralavo.com/apk/res/android", "label");
        String hC = attrs.getAttributeValue("http://schemas.dralavo.com/apk/res/android","helperClass");
        if (hC!=null) {
            try {
                setHelperClass(Class.forName(hC));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
