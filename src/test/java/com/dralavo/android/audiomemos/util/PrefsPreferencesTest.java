/*
 * Builds PreferencesActivity and checks its preference fragment: the version summary, list choices
 * written through to PreferencesStore, preferences removed when their product is missing,
 * importing memos from the free edition, the dialog form and its return after recreation, and the
 * link to the product list. Every test goes through open(), which clears the static store and
 * initialises PreferencesStore with the current application before any activity exists, because
 * the activity and its fragment read the store as they are created.
 */
package com.dralavo.android.audiomemos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.dralavo.android.audiomemos.provider.AMHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.crashreport.PreferenceStore;
import app.crashreport.StorageFiles;
import app.memo.MemoList;
import app.memo.PreferencesStore;

@RunWith(RobolectricTestRunner.class)
public class PrefsPreferencesTest {
    private PreferencesActivity.PreferenceFragment open() {
        // the store of an earlier test holds that test's application
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
        // Must come after the static field is cleared so the new store holds this test's
        // application.
        PreferencesStore.init(RuntimeEnvironment.getApplication());
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        return (PreferencesActivity.PreferenceFragment)
                activity.getSupportFragmentManager().findFragmentByTag("PreferencesFragment");
    }

    @Test
    public void showsVersionAndStoresChanges() {
        PreferencesActivity.PreferenceFragment fragment = open();
        assertEquals("1.0GF", fragment.findPreference("version").getSummary().toString());
        ListPreference rewind = fragment.findPreference("rewind_seconds");
        // ListPreference stores strings; the store reads them back as ints, so "10" becomes 10 and
        // "1" becomes 1.
        rewind.setValue("10");
        ListPreference sorting = fragment.findPreference("memos_sorting");
        sorting.setValue("1");
        assertEquals(10, PreferencesStore.getInstance().getRewindSeconds());
        assertEquals(1, PreferencesStore.getInstance().getMemosSorting());
    }

    @Test
    public void removesLockedAndUnmetPreferences() {
        PreferencesActivity.PreferenceFragment fragment = open();
        // bookmarks is not bought, and the free edition has no free edition to import from
        assertNull(fragment.findPreference("bookmark_on_record"));
        assertNull(fragment.findPreference("import_from_free"));
        assertNotNull(fragment.findPreference("browse_extensions"));
    }

    @Test
    public void importFromFreeMovesTheFreeEditionsMemos() throws Exception {
        // External storage and write permission are set up before the activity opens, so the
        // import can reach the free edition's files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = open().getActivity();
        // Clearing the list singleton makes getInstance below build the list afresh, including the
        // imported memo.
        ReflectionHelpers.setStaticField(MemoList.class, "instance", null);
        File old = new File(StorageFiles.getExternalDataDir("com.dralavo.android.audiomemosfree", true), "old.mp3");
        // createNewFile returns false if the file is already there, so the assertion also catches
        // a leftover from an earlier run.
        assertTrue(old.createNewFile());
        AMHelper.importFromFree(new Preference(activity));
        // importFromFree first asks for confirmation; this accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Joins with no timeout, so a "MemoListImport" thread that never ends hangs the test; only
        // threads alive at this moment are waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("MemoListImport")) thread.join();
        }
        // The file is moved, not copied.
        assertFalse(old.exists());
        // The memo's title comes from the file name without its extension: old.mp3 gives "old".
        assertEquals("old", MemoList.getInstance(activity).get(0).getTitle());
    }

    @Test
    public void dialogFormShowsPreferencesOverActivity() {
        PreferencesActivity activity = (PreferencesActivity) open().getActivity();
        // true asks for the dialog form; the idle that follows commits the fragment transaction.
        PreferencesActivity.showPreferences(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        PreferencesDialogFragment dialog = (PreferencesDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1.0GF", dialog.findPreference("version").getSummary().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // The dismissal must be processed before the fragment tagged "dialog" is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void dialogFormIsShownAgainAfterRotation() {
        // Called only to reset the stores; the activity it builds is not used.
        open();
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        PreferencesActivity.showPreferences(controller.get(), true);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a configuration change would, and the
        // fragment must come back with its dialog showing.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        PreferencesDialogFragment dialog = (PreferencesDialogFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog.mDialog != null && dialog.mDialog.isShowing());
    }

    @Test
    public void browseExtensionsOpensProductList() {
        PreferencesActivity.PreferenceFragment fragment = open();
        // The click only records the started intent; getNextStartedActivity returns it without
        // launching ProductListActivity.
        fragment.findPreference("browse_extensions").performClick();
        assertEquals(ProductListActivity.class.getName(),
                shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}
