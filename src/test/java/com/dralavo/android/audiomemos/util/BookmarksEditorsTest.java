/*
 * Drives MemoDetailsActivity for a memo loaded from "m.wav" through its row editors: the text
 * editor for the title, the token editor for tags and the date and time dialog. setUp builds the
 * activity and lays out its list before any test clicks a row. The edit helper chains a row click,
 * the captured start-for-result intent, an editor built from that intent, validation and delivery
 * of the result back to the details screen. Each test then checks the memo held in the field or
 * the file on disk.
 */
package com.dralavo.android.audiomemos.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.dralavo.android.audiomemos.ui.BookmarksTest;
import com.dralavo.android.audiomemos.ui.MemoDetailsActivity;
import com.dralavo.android.audiomemosfree.R;

import app.memo.Memo;
import app.memo.MemoList;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookmarksEditorsTest {
    private Application context;
    private Memo memo;
    private MemoDetailsActivity details;
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        MemoList memos = BookmarksTest.loadMemos(context, "m.wav");
        memo = memos.findByFileName("m.wav", 2);
        // The memo is chosen by its uid, and the tests read the field memo afterwards to see what
        // the editors changed.
        Intent intent = new Intent(context, MemoDetailsActivity.class).putExtra("id", memo.getUid());
        details = Robolectric.buildActivity(MemoDetailsActivity.class, intent).setup().get();
        rows = details.findViewById(android.R.id.list);
        // Measuring unbounded and laying out at 480x800 gives the list its child row views, which
        // performItemClick needs.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
    }

    /** Taps the row, runs the editor it starts through edit, and hands its result back. */
    private void edit(int row, String text) {
        shadowOf(rows).performItemClick(row);
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        // Fails fast if the row started some other activity, before that activity is built from
        // the intent.
        assertEquals(TextEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, started.intent).setup().get();
        ((EditText) editor.findViewById(R.id.text)).setText(text);
        shadowOf(editor).clickMenuItem(R.id.validate);
        ShadowActivity result = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // Hands the editor's result to the details screen exactly as the platform would on return.
        shadowOf(details).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
    }

    @Test
    public void titleEditedInTheEditorIsSavedAndTheUnsoldTagsRowStaysHidden() throws Exception {
        // no product of this edition sells tags: the row after the date is not the tags row
        assertEquals(3L, rows.getAdapter().getItemId(2));
        // Row 0 is the title row.
        edit(0, "Meeting");
        // The title also renames the file, so "Meeting" becomes Meeting.wav; polling for up to 500
        // x 10 ms = 5 s lets a save made off the test thread land.
        File saved = new File(context.getExternalFilesDir(null), "Meeting.wav");
        for (int i = 0; i < 500 && !saved.exists(); i++) Thread.sleep(10);
        // Reloading from disk proves the title was stored, not only changed in memory.
        Memo copy = Memo.load(context, "Meeting.wav", 2, null);
        assertEquals("Meeting", copy.getTitle());
    }

    @Test
    public void tagsWithACommaComeBackWhole() {
        Fragment rowsFragment = details.getSupportFragmentManager().findFragmentById(R.id.frag_memo_details);
        // Started from the details fragment so the editor's result comes back to
        // MemoDetailsActivity.
        TextWithTokensEditorActivity.startWithTokens(rowsFragment, Arrays.asList("a,b", "c"), null, 2, false);
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        TextWithTokensEditorActivity editor = Robolectric.buildActivity(TextWithTokensEditorActivity.class, started.intent).setup().get();
        TextWithTokensEditorFragment tokens = (TextWithTokensEditorFragment)
                editor.getSupportFragmentManager().findFragmentByTag("TextEditorFragment");
        // The editor shows the second token with a leading space, and "a,b" stays one token rather
        // than splitting at its comma.
        assertEquals(Arrays.asList("a,b", " c"), tokens.getTexts());
        shadowOf(editor).clickMenuItem(R.id.validate);
        shadowOf(details).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // After validation the space is gone and "a,b" is still whole.
        assertEquals(Arrays.asList("a,b", "c"), memo.getTags());
    }

    @Test
    public void upFromTheEditorKeepsTheTitle() {
        String title = memo.getTitle();
        shadowOf(rows).performItemClick(0);
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        ShadowActivity editor = shadowOf(Robolectric.buildActivity(TextEditorActivity.class, started.intent).setup().get());
        // Up leaves without validate, so whatever result the editor sets must leave the title as
        // it was.
        editor.clickMenuItem(android.R.id.home);
        shadowOf(details).receiveResult(started.intent, editor.getResultCode(), editor.getResultIntent());
        assertEquals(title, memo.getTitle());
    }

    @Test
    public void dateSetInThePickerReachesTheMemo() {
        shadowOf(rows).performItemClick(1);
        // Lets the date and time dialog opened by row 1 show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2021, 4, 17);
        TimePicker time = dialog.findViewById(R.id.timePicker);
        time.setHour(9);
        time.setMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted, so the date is on the memo before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new GregorianCalendar(2021, Calendar.MAY, 17, 9, 30).getTime(), memo.getDate());
    }
}
