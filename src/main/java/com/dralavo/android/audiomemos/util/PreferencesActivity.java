/*
 * Shows the app's preference screen either as a full activity or as a PreferencesDialogFragment,
 * as chosen by showPreferences. The activity hosts a PreferenceFragment that inflates
 * R.xml.preferences, then passes the same resource and the resulting screen to
 * PreferenceXmlLoader. Because it extends ActionBarActivity, the registered callbacks and
 * CrashReporter see its lifecycle. Permission results are forwarded to PermissionHelper.
 */
package com.dralavo.android.audiomemos.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import com.dralavo.android.audiomemosfree.R;

import app.crashreport.PermissionHelper;
import app.crashreport.PreferenceXmlLoader;

/**
 * Preferences for this application.
 */
public class PreferencesActivity extends ActionBarActivity {
    /**
     * Preference settings fragment for this application.
     */
    public static class PreferenceFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
            // Runs after inflation, so the loader receives the already populated preference
            // screen.
            PreferenceXmlLoader.loadPreferences(getActivity(), R.xml.preferences, getPreferenceScreen());
        }
    }

    private PreferenceFragment fragment;

    public static void showPreferences(FragmentActivity activity, boolean dialog) {
        if (!dialog) {
            Intent intent = new Intent().setClass(activity, PreferencesActivity.class);
            activity.startActivity(intent);
        } else {
            PreferencesDialogFragment frag = new PreferencesDialogFragment();
            frag.show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        if (ab!=null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.preference_title);
        setContentView(R.layout.generic_container_activity);

        // After recreation the fragment manager has already restored the fragment under this tag,
        // so a new one is added only when none is found; adding it again would put a second
        // preference list in the container.
        fragment = (PreferenceFragment) getSupportFragmentManager().findFragmentByTag("PreferencesFragment");
        if(fragment == null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            fragment = new PreferenceFragment();
            t.add(R.id.container, fragment, "PreferencesFragment");
            t.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragment = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up in the action bar finishes this activity, returning to whatever started it.
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the framework's own handling, so PermissionHelper receives every result
        // delivered to this activity.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
