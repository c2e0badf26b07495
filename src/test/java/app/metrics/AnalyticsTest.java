/*
 * Drives the analytics agent end to end. Each test enables and initializes the agent, logs events
 * or errors, and waits until the matching frame shows up at a local AnalyticsServer or in the
 * agent files written to the app's files folder. The server starts once per class, and its URL
 * goes into a system property before any test initializes the agent. Frames are JSON objects whose
 * "fl.frame.data" object names an event, an error id or a language. The last two tests check log
 * output and the codecs that frame the stored data.
 */
package app.metrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.crashreport.Analytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static AnalyticsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AnalyticsServer();
        // Set before start() initializes the agent, so the agent sends its frames to this server.
        System.setProperty("analytics.stream.url", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        // Enabled before initialize, since an earlier test may have left feedback off.
        Analytics.setEnabled(true);
        Analytics.initialize(app, "YOUR_FLURRY_KEY_1");
        return app;
    }

    /** Waits for the frame data named so (or of that language), at the stand-in or, with a folder, in its agent files. */
    private static JSONObject await(String name, File dir) throws Exception {
        // Up to 100 passes with 100 ms sleeps between them, about ten seconds; the sleep sits in
        // the update clause, so the first pass runs at once.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            List<JSONObject> frames = dir == null ? server.frames : new ArrayList<>();
            // Each agent file is read block after block until the stream has no bytes left; each
            // block is UTF-8 JSON framed by LengthPrefixedCodec(2).
            for (File file : dir == null ? new File[0] : dir.listFiles(new AgentFileFilter(null))) {
                try (InputStream in = new FileInputStream(file)) {
                    while (in.available() > 0) {
                        frames.add(new JSONObject(new String(((ByteBlock) new LengthPrefixedCodec(2).read(in)).bytes, "UTF-8")));
                    }
                }
            }
            for (JSONObject frame : frames) {
                JSONObject data = frame.getJSONObject("fl.frame.data");
                // The nested defaults make one name match an event name, else an error id, else a
                // language.
                if (name.equals(data.optString("fl.event.name", data.optString("fl.error.id", data.optString("fl.language"))))) {
                    return data;
                }
            }
        }
        throw new AssertionError(name + " not received");
    }

    @Test
    public void feedbackOnSendsSessionAndEventsToFileAndServer() throws Exception {
        Application app = start();
        assertTrue(SessionController.getInstance().running);
        assertFalse(SessionController.getInstance().pendingStart);
        // Ends any agent file opened before this app's session.
        Analytics.dispatchPending(app);
        Analytics.logEvent("Memo created");
        Analytics.logEventWithParam("Browsed extensions", "Source", "ActionBar");

        assertEquals("{}", await("Memo created", null).getJSONObject("fl.event.params").toString());
        assertEquals("ActionBar", await("Browsed extensions", null).getJSONObject("fl.event.params").getString("Source"));
        assertEquals("ActionBar", await("Browsed extensions", app.getFilesDir()).getJSONObject("fl.event.params").getString("Source"));
        // The language frame also carries the default locale's country.
        assertEquals(Locale.getDefault().getCountry(), await(Locale.getDefault().getLanguage(), null).getString("fl.country"));
    }

    @Test
    public void feedbackOffLogsNothing() throws Exception {
        start();
        Analytics.setEnabled(false);
        Analytics.logEvent("Memo shared");
        Analytics.setEnabled(true);
        // Waiting for this later event shows delivery has happened, so a missing "Memo shared"
        // frame means the disabled call sent nothing, not that the frame is still on its way.
        Analytics.logEvent("Import from free");

        await("Import from free", null);
        assertFalse(server.frames.toString().contains("Memo shared"));
    }

    @Test
    public void reportedErrorIsRecorded() throws Exception {
        start();
        SdkLog.logError("sdk.error", "broken", new IllegalStateException("broken"));

        // Matched by its error id through the fallback in await.
        JSONObject error = await("sdk.error", null);
        assertEquals("broken", error.getString("fl.error.message"));
        assertTrue(error.getString("fl.error.exception").contains("IllegalStateException"));
    }

    @Test
    public void enabledLogPrints() {
        AgentLog.enable();
        AgentLog.error("AnalyticsTest", "printed");

        // ShadowLog captures android.util.Log output, so the message is found under the agent's
        // log tag.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.equals("printed")));
    }

    @Test
    public void codecsReadBackLongBlocksAndSplitStreams() throws Exception {
        ByteBlock block = new ByteBlock((byte) 0);
        block.bytes = new byte[40000];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40000-byte block written and read with the same codec comes back at full length.
        new LengthPrefixedCodec(1).write(out, block);
        InputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(40000, ((ByteBlock) new LengthPrefixedCodec(1).read(in)).bytes.length);

        // the stream hands the first array over in two reads
        out.reset();
        new SnapshotSerializer().write(out, new SnapshotData(new byte[] {3, 4}, new byte[] {1, 2}, true, 7));
        byte[] bytes = out.toByteArray();
        // SequenceInputStream ends a read at the end of the first six-byte stream, so a reader
        // that expects one read to fill an array gets a short read and must read again.
        SnapshotData data = (SnapshotData) new SnapshotSerializer().read(new SequenceInputStream(
                new ByteArrayInputStream(bytes, 0, 6), new ByteArrayInputStream(bytes, 6, bytes.length - 6)));
        // The array passed first to the constructor comes back as second, and the one passed
        // second comes back as first.
        assertArrayEquals(new byte[] {1, 2}, data.first);
        assertArrayEquals(new byte[] {3, 4}, data.second);
        assertEquals(7, data.id);
    }
}
