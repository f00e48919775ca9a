/*
 * Runs the whole start as one test whose result is only printed and saved, with nothing asserted.
 * It waits on the application's pool executor, picks the MyService intent out of the started
 * services, then creates and starts that service before setting up MainActivity. After a
 * two-second sleep and a pass of the main looper, it draws the decor view into a bitmap, writes it
 * as a PNG, and prints the stored device type, the switch flag, the foreground notification, the
 * server URL and whether the SDK started.
 */
package com.sylanor.tuyaiot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): Robolectric, as the host, creates MiApplication from the manifest; this
 * starts MyService with the intent that MiApplication sent, opens MainActivity, saves the screen as
 * target/start-screen.png and prints what the start stored. -Dtuyaiot.server=URL points the app's
 * server setting at the key and update server (stubs/UpdateServer.java).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MiApplication app = (MiApplication) RuntimeEnvironment.getApplication();
        if (System.getProperty("tuyaiot.server") != null) {
            Preferences.saveServerUrl(System.getProperty("tuyaiot.server"));
        }
        // Waiting on an empty task gives the start's queued work on poolExecutor time to run
        // before the started services are read.
        MiApplication.poolExecutor.submit(() -> { }).get();
        Intent intent = shadowOf(app).getNextStartedService();
        // The player and voice assistant intents carry a package but no component, so the loop
        // skips them until it reaches MyService's explicit intent. If none remains,
        // getNextStartedService gives null and the loop throws NullPointerException.
        while (intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedService();
        }
        MyService service = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1).get();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sleep leaves time for work on other threads, such as a request to the server, before
        // the looper runs what they posted.
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // The decor view was laid out by setup, so its size is the screen's; a zero width or
        // height would make createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Device type: " + Preferences.getDeviceType() + ", has switch: " + Preferences.getHasSwitch());
        System.out.println("Foreground notification: " + shadowOf(service).getLastForegroundNotification());
        System.out.println("Server: " + Preferences.getServerUrl() + ", not active: " + MyService.notactive
                + ", SDK started: " + (MyService.ioTSDKManager != null));
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
