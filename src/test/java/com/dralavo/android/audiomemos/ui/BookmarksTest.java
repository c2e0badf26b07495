/*
 * Drives bookmarks through their screens for a single ten-second memo. setUp records the bookmarks
 * purchase, refreshes entitlements and loads a memo list with the player's service bound. Tests
 * then open BookmarkListActivity or BookmarkDetailsActivity with the memo's uid, and the
 * bookmark's uid for details, as intent extras. They cover adding while playing, stepping between
 * markers, deleting checked rows, and setting a picture from the gallery or the camera. loadMemos
 * is public and static, and it resets the list, player, focus and FileProvider statics first, so
 * each caller gets objects tied to its own application. Edits made on the details screen are
 * checked in the memo file itself.
 */
package com.dralavo.android.audiomemos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.media.MediaBrowserServiceCompat;

import com.dralavo.android.audiomemos.audio.AudioFocusManager;
import com.dralavo.android.audiomemos.audio.AudioService;
import com.dralavo.android.audiomemos.audio.AudioServiceHelper;
import com.android.vending.billing.BillingService;
import com.dralavo.android.audiomemosfree.R;

import app.memo.Bookmark;
import app.memo.BookmarkList;
import app.memo.DatabaseMemoList;
import app.memo.Memo;
import app.memo.MemoFiles;
import app.memo.MemoList;
import app.memo.ProductCatalog;
import app.memo.PreferencesStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    private Application context;
    private MemoList memos;
    private Memo memo;
    private AudioServiceHelper player;

    /** A mono 16-bit wav of ten seconds at 11025 Hz. */
    private static void writeWav(File file) throws Exception {
        // 220500 bytes = 10 s × 11025 Hz × 2 bytes per sample.
        int size = 220500;
        // The header is the fixed 44-byte form, so the RIFF size is 36 + size, which is the file
        // length minus 8.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(11025).putInt(22050)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(size);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[size]);
        }
    }

    /**
     * A fresh memo list over the storage folder holding these wav files, once its first scan is done, and the
     * player's service bound.
     */
    public static MemoList loadMemos(Application context, String... files) throws Exception {
        // Storage is reported as mounted, so the app treats its external folders as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as on a device, the app's folder and Pictures lie in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        PreferencesStore.init(context);
        // The wav files are written before the list exists, so that its first scan finds them.
        for (String name : files) writeWav(new File(context.getExternalFilesDir(null), name));
        // These statics keep the previous test's instances, which point at that test's
        // application; clearing them makes the getters below build new ones.
        ReflectionHelpers.setStaticField(MemoList.class, "instance", null);
        ReflectionHelpers.setStaticField(AudioServiceHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(AudioFocusManager.class, "instance", null);
        // FileProvider's cache is replaced with an empty map, so the provider's paths are built
        // again for this test's storage folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        MemoList list = DatabaseMemoList.getInstance(context);
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        // Robolectric hands this binder to any bindService call for AudioService, as the system
        // would for the player's media browser.
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, AudioService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        // The loop waits at most 1000 × 10 ms = 10 s for isSuspended to turn true, which the
        // helper takes as the end of the first scan; after that it returns anyway, and later
        // lookups fail instead.
        for (int i = 0; i < 1000 && !list.isSuspended(); i++) Thread.sleep(10);
        return list;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // bookmarks are an extension: bought through the store stand-in by the test's own call
        BillingService.recordPurchase("bookmarks");
        // Entitlements are refreshed right after the purchase, so the bookmark screens see the
        // extension as bought when they open.
        ProductCatalog.refreshEntitlements();
        memos = loadMemos(context, "m.wav");
        memo = memos.findByFileName("m.wav", 2);
        player = AudioServiceHelper.getInstance(context);
    }

    private BookmarkListActivity openList() throws InterruptedException {
        Intent intent = new Intent(context, BookmarkListActivity.class).putExtra("id", memo.getUid());
        BookmarkListActivity activity = Robolectric.buildActivity(BookmarkListActivity.class, intent).setup().get();
        // Idling first runs the work the activity queued during setup; idling again after
        // setCurrentMemo lets the screen react to the player's new memo before the test uses it.
        shadowOf(Looper.getMainLooper()).idle();
        player.setCurrentMemo(memo);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView listOf(Activity activity) {
        ListView list = activity.findViewById(R.id.list);
        // Measuring and laying the list out at 480×800 makes it create its rows; otherwise
        // getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void bookmarkAddedWhilePlayingIsListedAndOpensItsDetails() throws Exception {
        BookmarkListActivity activity = openList();
        // Playback is started first, because the add button used here sits in the bar shown while
        // playing.
        player.playItem();
        activity.findViewById(R.id.bar_bookmarks_playing).findViewById(R.id.btn_bookmarks_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = listOf(activity);
        assertEquals(1, list.getAdapter().getCount());
        Bookmark added = (Bookmark) list.getAdapter().getItem(0);
        list.getChildAt(0).findViewById(R.id.details_button).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookmarkDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(added.getUid(), details.getStringExtra("bookmark_id"));
        assertEquals(memo.getUid(), details.getStringExtra("memo_id"));

        // a tap on the row seeks the player to the bookmark
        player.seekTo(5);
        shadowOf(list).performItemClick(0);
        // The player was moved to 5 s just before the tap, so this passes only if tapping the row
        // sought back to the bookmark's own position.
        assertEquals(added.getPosition(), player.getPosition(), 0.01);
    }

    @Test
    public void markerStepsGoToThePreviousAndNextBookmark() {
        BookmarkList bookmarks = new BookmarkList();
        bookmarks.add(new Bookmark(2f, "a", null));
        bookmarks.add(new Bookmark(6f, "b", null));
        SeekBarWithMarkers bar = new SeekBarWithMarkers(context, null);
        bar.setMarkers(bookmarks);
        // With a scaled max of 10 and the position at 4, the next marker is the one at 6, and the
        // previous marker from 6 is the one at 2.
        bar.setScaledMax(10);
        bar.setPosition(4);
        bar.seekToNextMarker();
        assertEquals(6f, bar.getScaledProgress(), 0.01f);
        bar.seekToPreviousMarker();
        assertEquals(2f, bar.getScaledProgress(), 0.01f);
    }

    @Test
    public void checkedBookmarksAreDeleted() throws Exception {
        BookmarkList bookmarks = memo.getBookmarks(context);
        // Bookmarks at 1, 2 and 3 s, named b1 to b3, go straight into the memo's list before the
        // screen opens.
        for (int i = 1; i <= 3; i++) bookmarks.add(new Bookmark(i, "b" + i, null));
        BookmarkListActivity activity = openList();
        ListView list = listOf(activity);

        list.setItemChecked(0, true);
        // Checking rows 0 and 2 leaves only b2 once the delete runs.
        list.setItemChecked(2, true);
        // The multi-choice action mode is read from a private ListView field, so the test can
        // press Delete through its menu.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        // performIdentifierAction returns true only if an item with the delete id existed and was
        // handled.
        assertTrue(mode.getMenu().performIdentifierAction(R.id.delete, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, bookmarks.size());
        assertEquals("b2", ((Bookmark) bookmarks.get(0)).getDescription());
        // Both the memo's own list and the adapter must drop to one entry.
        assertEquals(1, list.getAdapter().getCount());
    }

    private BookmarkDetailsActivity openDetails(Bookmark bookmark) {
        Intent intent = new Intent(context, BookmarkDetailsActivity.class)
                .putExtra("memo_id", memo.getUid()).putExtra("bookmark_id", bookmark.getUid());
        return Robolectric.buildActivity(BookmarkDetailsActivity.class, intent).setup().get();
    }

    private static void writePicture(OutputStream out) throws Exception {
        // A small 40×30 PNG is enough for the screen to decode and show; closing the stream makes
        // the file complete before it is handed back.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void detailsChangeTextPositionAndPictureAndAreSavedIntoTheMemoFile() throws Exception {
        Bookmark bookmark = new Bookmark(1f, "old", null);
        memo.getBookmarks(context).add(bookmark);
        BookmarkDetailsActivity activity = openDetails(bookmark);
        ShadowActivity shadow = shadowOf(activity);

        ((EditText) activity.findViewById(R.id.text)).setText("new text");
        ((SeekBarWithMarkers) activity.findViewById(R.id.seek_bar)).setProgress(73);
        // Without a camera feature set up, tapping the picture prompt starts a gallery pick
        // directly instead of showing a chooser.
        activity.findViewById(R.id.image_text).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(context.getCacheDir(), "p.png");
        writePicture(new FileOutputStream(picture));
        // The picked file is fed back as the gallery's result, carrying its uri as the data.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(activity.findViewById(R.id.image).isShown());
        shadow.clickMenuItem(R.id.validate);
        assertTrue(activity.isFinishing());

        // scheduleCommit queues the write to the memo file; the loop below polls
        // MemoFiles.readBookmarks for up to 500 × 10 ms = 5 s until a bookmark appears.
        memos.scheduleCommit();
        File file = memo.getFile(context);
        BookmarkList saved = null;
        for (int i = 0; i < 500 && (saved == null || saved.isEmpty()); i++) {
            Thread.sleep(10);
            saved = MemoFiles.readBookmarks(file);
        }
        assertEquals(1, saved.size());
        Bookmark edited = (Bookmark) saved.get(0);
        assertEquals("new text", edited.getDescription());
        // The seek bar's progress of 73 is read back as 7.3 s on this ten-second memo.
        assertEquals(7.3f, edited.getPosition(), 0.01f);
        assertNotNull(edited.getImageData());
    }

    @Test
    public void pictureTakenWithCameraGoesThroughTheFileProviderAndCanBeRemoved() throws Exception {
        // A camera feature and a resolvable capture intent are both set up, so the camera is
        // offered among the picture choices.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(capture, new android.content.pm.ResolveInfo());
        Bookmark bookmark = new Bookmark(1f, "old", null);
        memo.getBookmarks(context).add(bookmark);
        BookmarkDetailsActivity activity = openDetails(bookmark);
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.image_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // With no picture yet, the chooser has three entries, and entry 0 starts the capture.
        assertEquals(3, chooser.getListView().getCount());
        shadowOf(chooser).clickOnItem(0);
        ShadowActivity.IntentForResult take = shadow.getNextStartedActivityForResult();
        Uri output = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The output is a content uri from the app's FileProvider, so the camera writes to a file
        // it is granted rather than one it opens by path.
        assertEquals("com.dralavo.android.audiomemosfree.fileprovider", output.getAuthority());
        // the camera writes where the content uri points
        writePicture(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), output.getPath().substring(10))));
        // The capture answers with no data intent, so the screen must load the picture from the
        // output it chose.
        shadow.receiveResult(take.intent, Activity.RESULT_OK, null);
        assertTrue(activity.findViewById(R.id.image).isShown());

        activity.findViewById(R.id.image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Once a picture is set, the chooser has four entries, and entry 2 removes the picture.
        assertEquals(4, chooser.getListView().getCount());
        shadowOf(chooser).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.image_text).isShown());
        shadow.clickMenuItem(R.id.validate);
        // Validating after the removal clears the bookmark's image data in the memo's list.
        assertNull(((Bookmark) memo.getBookmarks(context).get(0)).getImageData());
    }

    @Test
    public void cameraStartsWhenItsPicturesFolderCannotBeMade() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), new android.content.pm.ResolveInfo());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Pictures must exist for the blocking file to be created inside it.
        pictures.mkdirs();
        // a file holds the name of the app's folder in Pictures
        new File(pictures, context.getPackageName()).createNewFile();
        Bookmark bookmark = new Bookmark(1f, "old", null);
        memo.getBookmarks(context).add(bookmark);
        BookmarkDetailsActivity activity = openDetails(bookmark);
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.image_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult take = shadow.getNextStartedActivityForResult();
        // When the folder cannot be made, the camera is still started, only without an output uri.
        assertNull(take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // the camera then answers with its own uri of the picture
        File picture = new File(context.getCacheDir(), "p.png");
        writePicture(new FileOutputStream(picture));
        shadow.receiveResult(take.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(activity.findViewById(R.id.image).isShown());
    }
}
