/*
 * Exercises the crash reporter end to end under Robolectric. A local report server is started on
 * the port of the app's configured crash URL, and the memo list activity is launched. Each test
 * waits for the startup thread and drains the main looper before checking results. Cases cover
 * accepting and rejecting a signed config reply, the update dialog, reporting and rethrowing an
 * uncaught error, version comparison, dialogs raised off the main thread and message actions.
 * setUp resets the reporter singleton but keeps its state.
 */
package app.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.media.MediaBrowserServiceCompat;

import com.dralavo.android.audiomemos.audio.AudioService;
import com.dralavo.android.audiomemos.ui.MemoListActivity;
import com.dralavo.android.audiomemosfree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import reports.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    /**
     * The server is created by start, and tearDown stops it, so every test must go through start.
     */
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh reporter each test, with the store state the edition's listener set once.
        int state = CrashReporter.getInstance().getState();
        // The singleton field is cleared by reflection so the next getInstance builds a fresh
        // reporter. The state read above is then written back into it.
        Field instance = CrashReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CrashReporter.getInstance().setState(state);
        // Clearing the default handler keeps one installed by an earlier test from chaining into
        // this one.
        Thread.setDefaultUncaughtExceptionHandler(null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        server.stop();
    }

    /** Starts the stand-in where the app's setting points, then the app, and waits for its update check. */
    private Activity start(int key, Map<String, Object> config) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not start services on bind by itself. Without this binder, the
        // activity's bind to AudioService would get no service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                Robolectric.buildService(AudioService.class).create().get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        // The server listens on the port from the crash_server_url string, so the app's requests
        // reach it. The tests pass 38 when they expect an accepted reply and 0 when they expect a
        // rejected one.
        server = new ReportServer(Uri.parse(app.getString(R.string.crash_server_url)).getPort(), key);
        server.setConfig(config);
        Activity activity = Robolectric.buildActivity(MemoListActivity.class).setup().get();
        // The update check runs on a thread named Startup. Joining it, for up to ten seconds each,
        // waits for the request to finish before any assertion.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Startup")) {
                thread.join(10000);
            }
        }
        // Runs main-thread work the startup thread posted, such as showing the update dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startRegistersListenerAndAcceptsSignedUpdate() throws Exception {
        Activity activity = start(38, Map.of("latestVersion", "9.0"));
        assertEquals("AudioMemosFreeAndroid", GlobalStore.getValue("AppInternalID"));
        assertEquals("9.0", CrashReporter.getInstance().getConfig().get("latestVersion"));
        // Clicking the positive button should open the app's store listing. Idling lets the
        // click's posted work run before the started intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.dralavo.android.audiomemosfree",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rejectsBadlySignedReply() throws Exception {
        start(0, Map.of("latestVersion", "1.0"));
        // A reply the app rejects leaves no config stored and shows no dialog.
        assertNull(CrashReporter.getInstance().getConfig());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void uncaughtErrorIsReportedAndRethrown() throws Exception {
        start(38, Map.of());
        Error error = new OutOfMemoryError("boom");
        // The handler reports the error and then rethrows the same Error object, which
        // assertThrows catches. The report is then the first one on the server.
        assertSame(error, assertThrows(Error.class, () ->
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error)));
        Map<String, String> report = server.getReports().get(0);
        assertEquals("AudioMemosFreeAndroid", report.get("app"));
        assertEquals("1.0G", report.get("version"));
        assertTrue(report.get("message").contains("OutOfMemoryError :boom"));
    }

    @Test
    public void versionsCompareByNumberAndQuerylessDdsUrisRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Example: the installed version is 10.0 and the latest is 9.0. Compared by number, 9.0 is
        // older, so no dialog appears. Compared as text, "9.0" would sort after "10.0".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "10.0";
        start(38, Map.of("latestVersion", "9.0"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(true, DdsUriHandler.handleUri(URI.create("dds:///1.0/ivge?v=9.0"), app));
        // A URI with no query string is still handled and yields an empty list.
        assertEquals(List.of(), DdsUriHandler.handleUri(URI.create("dds:///1.0/gud"), app));
    }

    @Test
    public void dialogShownFromMainThreadCallsItsListener() throws Exception {
        Activity activity = start(38, Map.of());
        int[] clicked = {0};
        // showDialog is called from the test thread. It works on a thread named DDSShowDialog and
        // shows the dialog through the main looper, so the test joins that thread and idles before
        // clicking.
        MapDialog.showDialog(Map.of("title", "News", "other1", "Open"), activity, (dialog, which) -> clicked[0] = which);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("DDSShowDialog")) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener receives the button constant as its which argument.
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
    }

    @Test
    public void messageActionRunsThroughDdsUriHandler() throws Exception {
        // The message's first button runs a dds URI. Clicking it should store seen=yes in the
        // preference store.
        Map<String, Object> message = Map.of("id", "m1", "title", "News", "other1", "Open",
                "action1", List.of("dds:///1.0/sud?seen=yes"));
        start(38, Map.of("msgs", List.of(message)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("yes", PreferenceStore.getString("seen", null));
    }
}
