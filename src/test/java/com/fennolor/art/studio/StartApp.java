/*
 * Starts the content server, then launches whichever activity the merged manifest marks as the
 * launcher, as Android would. It then runs the main looper for a while and saves a PNG of the
 * whole window. The server is started once per class and stopped after it, so the activity's
 * network calls find it running.
 */
package com.fennolor.art.studio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn test -Dtest=StartApp): starts the stand-in content server, then the app as
 * Android would, from its manifest's launcher, and writes the home screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Static because JUnit's class-level hooks are static and must share it with the test.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // Resolved from the package manager rather than named directly, so a change of launcher
        // activity in the manifest is picked up here; this is null if no launcher is declared.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Forty rounds of 50 ms on the paused main looper advance its clock by 2 s. The 25 ms real
        // sleeps add 1 s of wall time so that work on other threads can post back before the next
        // round.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        View decor = activity.getWindow().getDecorView();
        // The decor view must have been laid out, because createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream throws
        // FileNotFoundException if no target folder exists there.
        try (FileOutputStream out = new FileOutputStream(new File("target/home.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
