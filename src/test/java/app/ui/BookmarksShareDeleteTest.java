/*
 * Runs the memo list screen's multi-select actions on two loaded WAV memos. The test checks both
 * rows, picks Share or Delete from the selection mode's menu, and then inspects the started intent
 * or the list and the folder. setUp loads the memos before building the activity so the screen
 * shows them, and lays the list out before rows are checked.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.ListView;

import com.dralavo.android.audiomemos.ui.BookmarksTest;
import com.dralavo.android.audiomemos.ui.MemoListActivity;
import com.dralavo.android.audiomemosfree.R;

import app.memo.MemoList;
import app.memo.PreferencesStore;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BookmarksShareDeleteTest {
    private Application context;
    private File dir;
    private MemoList memos;
    private MemoListActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        memos = BookmarksTest.loadMemos(context, "a.wav", "b.wav");
        dir = context.getExternalFilesDir(null);
        activity = Robolectric.buildActivity(MemoListActivity.class).setup().get();
        // Runs the work the activity posted during setup before the list is used.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
    }

    /** Checks both memos and picks the action from the selection mode's menu. */
    private void onBoth(int action) {
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        // mChoiceActionMode is the list's own field holding the action mode that checking rows
        // starts in modal multiple-choice mode.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertTrue(mode.getMenu().performIdentifierAction(action, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareBuildsTheChooserWithTheMemosContentUris() throws Exception {
        // Share starts a chooser rather than sending directly.
        onBoth(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            assertEquals("content", uri.getScheme());
            assertEquals("com.dralavo.android.audiomemosfree.fileprovider", uri.getAuthority());
            // Each URI's last path segment names a file that exists in the memo folder.
            assertTrue(new File(dir, uri.getLastPathSegment()).exists());
        }
        // Two distinct URIs, one for each memo.
        assertFalse(uris.get(0).equals(uris.get(1)));
    }

    @Test
    public void trashcanModeDeletesWithoutAsking() {
        PreferencesStore.getInstance().getPreferences().edit().putBoolean("use_trashcan", true).commit();
        onBoth(R.id.delete);
        // With the trashcan preference on, no confirmation dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, memos.size());
        // The file leaves the memo folder, not only the list.
        assertFalse(new File(dir, "a.wav").exists());
    }
}
