/*
 * Lets Robolectric create MiApplication from the manifest and checks what its start leaves. First
 * come the device type and switch flag read from files under /system/vendor/auth. Then come the
 * three services it starts, in order. Last is what MyService sets up once started with the intent
 * the application sent. Class setup writes those files and clears the two static bindings, and
 * class teardown deletes the files. The qualifier fixes an 800 by 480 dp mdpi screen.
 */
package com.sylanor.tuyaiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The start, through MiApplication as Robolectric creates it from the manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class MiApplicationTest {
    /**
     * An absolute path on the machine running the test, not a temporary folder.
     */
    static final File AUTH_DIR = new File("/system/vendor/auth");

    @BeforeClass
    public static void newProcessWithDeviceFiles() throws Exception {
        // A new process: no player or voice assistant bound yet by an earlier test's application.
        ReflectionHelpers.setStaticField(MiApplication.class, "musicservice", null);
        ReflectionHelpers.setStaticField(MiApplication.class, "voiceassistant", null);
        // The result of mkdirs is ignored; if the folder cannot be made, the write below throws
        // and the class fails.
        AUTH_DIR.mkdirs();
        // The authorization text is GB2312-encoded, and the start is expected to read U9 from it
        // as the device type.
        Files.write(new File(AUTH_DIR, "authorization.txt").toPath(), "亿佳音 YJY8INCH2020U9".getBytes(Charset.forName("GB2312")));
        // is_contain_switch set to true is what getHasSwitch must report below.
        Files.write(new File(AUTH_DIR, "AboutDeviceInfo.txt").toPath(), "{\"is_contain_switch\":true}".getBytes("UTF-8"));
    }

    @AfterClass
    public static void removeDeviceFiles() {
        new File(AUTH_DIR, "authorization.txt").delete();
        new File(AUTH_DIR, "AboutDeviceInfo.txt").delete();
    }

    @Test
    public void startStoresDeviceTypeAndRunsServiceInForeground() throws Exception {
        MiApplication app = (MiApplication) RuntimeEnvironment.getApplication();
        // Waiting on an empty task lets the start's queued work finish before the stored settings
        // are read.
        MiApplication.poolExecutor.submit(() -> { }).get();
        assertEquals("U9", Preferences.getDeviceType());
        assertTrue(Preferences.getHasSwitch());

        // The player and the voice assistant are started first, addressed by package. The third
        // started service is MyService.
        assertEquals("com.sylanor.musicplayer", shadowOf(app).getNextStartedService().getPackage());
        assertEquals("com.sylanor.voiceassistant", shadowOf(app).getNextStartedService().getPackage());
        Intent started = shadowOf(app).getNextStartedService();
        // The server is pointed at a local port with nothing listening before the service is
        // created, so its request stays on this machine.
        Preferences.saveServerUrl("http://127.0.0.1:1");
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        MyService service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1).get();
        // Runs what the service posted to the main thread before its notification is read.
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("my_channel_01_yjy", notification.getChannelId());
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("com.sylanor.musicplayer.start")));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
        // The service must have a content observer on system settings.
        assertFalse(shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }
}
