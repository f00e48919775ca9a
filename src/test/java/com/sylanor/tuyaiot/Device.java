package com.sylanor.tuyaiot;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.sylanor.musicplayer.MusicPlayer;
import com.sylanor.tv.launcher.AudioSource;
import com.sylanor.voiceassistant.VoiceAssistant;
import com.tuya.smartai.iot_sdk.DPEvent;
import com.tuya.smartai.iot_sdk.IoTSDKManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the device around the app as Robolectric started it, with the other apps'
 * stand-ins bound the way Android binds them, GPIO files in a folder of the test's, and the app's
 * static state as a new process has it.
 */
final class Device {
    final MiApplication app = (MiApplication) RuntimeEnvironment.getApplication();
    final MusicPlayer player = new MusicPlayer();
    final VoiceAssistant voice = new VoiceAssistant();
    final AudioSource audioSource = new AudioSource();
    final File switch1;
    final File switch2;
    MyService service;

    Device(String deviceType, File dir) throws Exception {
        settle();
        MyService.ioTSDKManager = null;
        MyService.notactive = false;
        MyService.tuyapawangurl = "";
        MyService.isopenzone2 = false;
        MyService.currentvolume = 5;
        ReflectionHelpers.setStaticField(MiApplication.class, "musicservice", null);
        ReflectionHelpers.setStaticField(MiApplication.class, "voiceassistant", null);
        Preferences.saveDeviceType(deviceType);
        // Nothing reaches out of this machine, even where a wlan0 interface gives a MAC.
        Preferences.saveServerUrl("http://127.0.0.1:1");
        switch1 = new File(dir, "gpio114");
        switch2 = new File(dir, "gpio115");
        Files.write(switch1.toPath(), "0\n".getBytes());
        Files.write(switch2.toPath(), "0\n".getBytes());
        MyService.kaiguan1 = switch1.getPath();
        MyService.kaiguan2 = switch2.getPath();
        bind("com.sylanor.musicplayer.ACTION.musicplayerAidl", "com.sylanor.musicplayer", player);
        bind("com.sylanor.voiceassistant.ACTION.voiceassistantAidl", "com.sylanor.voiceassistant", voice);
        bind("com.sylanor.tv.launcher.ACTION.audiosource", "com.sylanor.tv.launcher", audioSource);
        MiApplication.getmusicplayer();
        MiApplication.getvoiceassistant();
        settle();
    }

    private void bind(String action, String pkg, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(pkg), new ComponentName(pkg, pkg + ".Service"), binder);
    }

    /** Credentials stored, as on a device provisioned before. */
    Device provisioned() {
        Preferences.savetypid("pid-1");
        Preferences.savetyuuid("uuid-1");
        Preferences.savetyauthkey("key-1");
        return this;
    }

    MyService start() throws Exception {
        service = Robolectric.buildService(MyService.class).create().get();
        settle();
        return service;
    }

    IoTSDKManager cloud() {
        return MyService.ioTSDKManager;
    }

    /** The cloud sends a command, and the work it queues finishes. */
    void command(int dpid, Object value) throws Exception {
        cloud().getCallback().onDpEvent(new DPEvent(dpid, (byte) 0, value, 0));
        settle();
    }

    void broadcast(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        settle();
    }

    /** Values that sendDP reported for one DP, oldest first. */
    List<Object> sent(int dpid) {
        List<Object> values = new ArrayList<>();
        for (DPEvent event : cloud().getSentDPs()) {
            if (event.dpid == dpid) {
                values.add(event.value);
            }
        }
        return values;
    }

    Object last(int dpid) {
        List<Object> values = sent(dpid);
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    Intent lastBroadcast() {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        return intents.get(intents.size() - 1);
    }

    static void settle() throws Exception {
        for (int i = 0; i < 2; i++) {
            MiApplication.poolExecutor.submit(() -> { }).get();
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits up to five seconds for what another thread (an HTTP answer) does. */
    static void await(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
