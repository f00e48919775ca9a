package com.sylanor.tuyaiot;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the device reports to the cloud on its own (sendDP). */
@RunWith(RobolectricTestRunner.class)
public class StatusReportsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void deviceEventsAreReportedAsDataPoints() throws Exception {
        Device device = new Device("U6", folder.getRoot()).provisioned();
        device.start();
        device.player.duration = 180000;
        device.broadcast(new Intent("com.sylanor.musicplayer.start"));
        device.broadcast(new Intent("com.sylanor.musicplayer.pause"));
        assertEquals(Arrays.asList(true, false), device.sent(2));
        assertEquals(180000, device.last(13));
        device.player.chosenNew = "{\"title\":\"Song\"}";
        device.broadcast(new Intent("com.sylanor.musicplayer.changenew"));
        assertEquals("Song", device.last(107));
        device.broadcast(new Intent("com.sylanor.musicplayer.stopnew"));
        assertEquals(false, device.last(104));
        device.broadcast(new Intent("com.sylanor.closezone2.sync"));
        assertEquals(false, device.last(102));
        device.broadcast(new Intent("com.sylanor.audiosource.bluetooth"));
        assertEquals(3, device.last(6));
        device.broadcast(new Intent("com.sylanor.audiosource.local"));
        assertEquals(1, device.last(6));
        device.broadcast(new Intent("com.sylanor.audiosource.auxnew"));
        assertEquals(4, device.last(117));
        device.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(false, device.last(1));
        device.broadcast(new Intent("com.sylanor.MIIOT.excuteScene.triger").putExtra("value", 3));
        assertEquals(3, device.last(116));

        AudioManager audio = device.app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        device.broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        assertEquals(true, device.last(5));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
        device.app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        Device.settle();
        assertEquals(0, device.last(4));
        assertEquals(100, device.last(106));
        assertEquals(true, device.last(5));

        device.cloud().getCallback().onActive();
        assertEquals(true, device.last(1));
        assertEquals(false, device.last(101));
        assertEquals(false, device.last(113));
    }

    @Test
    public void zoneTwoDevicesReportTheirOwnDataPointsWhenConnected() throws Exception {
        Device device = new Device("SFQK8", folder.getRoot()).provisioned();
        Preferences.saveHasSwitch(true);
        device.start();
        device.cloud().getCallback().onMQTTStatusChanged(1);
        assertEquals(Arrays.asList(), device.sent(101));
        device.cloud().getCallback().onMQTTStatusChanged(2);
        assertEquals(Arrays.asList(true), device.sent(101));
        assertEquals(Arrays.asList(true), device.sent(113));
        assertEquals(Arrays.asList(), device.sent(1));
        // The launcher's double-zone callback reports DP 102.
        device.app.getAudiosourceapi();
        Device.settle();
        device.audioSource.setDoubleZoneOpen(true);
        assertEquals(true, device.last(102));
    }
}
