/*
 * Launches whatever activity the manifest marks as launcher under Robolectric with native drawing,
 * renders its window into a bitmap and writes it to target/screenshots/start.png. The report
 * server opens on the port taken from crash_server_url before anything starts, and it is stopped
 * only after the thread named "Startup" has had time to finish, so work begun during launch still
 * finds it listening.
 */
package com.dralavo.android.audiomemos.ui;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.dralavo.android.audiomemosfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import reports.ReportServer;

/**
 * Starts the app as the launcher does and saves a picture of its window:
 * {@code mvn -B test -Dtest=StartApp}. Not a test of its own, so a plain {@code mvn test} skips it.
 * The stand-in report server listens where {@code crash_server_url} points, for the start's
 * update check, and is stopped at the end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uri.getPort() gives -1 when crash_server_url carries no explicit port.
        ReportServer server = new ReportServer(Uri.parse(app.getString(R.string.crash_server_url)).getPort(), 38);
        ScreensTest.bindAudioService(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        // asSubclass throws ClassCastException if the manifest names a class that is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the tasks posted to the main looper during setup, so layout is done before the
        // window is drawn.
        ShadowLooper.idleMainLooper();

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Relative to the working directory, which under Maven is the module's base directory.
        File png = new File("target/screenshots/start.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + launcher.getName() + ": " + png);
        // Waits at most 10 seconds for each "Startup" thread; a timeout does not fail the run.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Startup")) {
                thread.join(10000);
            }
        }
        server.stop();
    }
}
