package com.dralavo.android.audiomemos.util;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.dralavo.android.audiomemosfree.R;

import app.crashreport.PreferenceXmlLoader;

/**
 * Preference settings fragment for this application.
 */
public class PreferencesActivity$PreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void F(Bundle savedInstanceState, String rootKey) {
        // Both calls use R.xml.preferences, so they work from the same preference file.
        N(R.xml.preferences, rootKey);
        PreferenceXmlLoader.loadPreferences(getActivity(), R.xml.preferences, B());
    }
}
