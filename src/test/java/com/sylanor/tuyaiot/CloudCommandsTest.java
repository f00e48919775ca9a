/*
 * Sends cloud commands through Device.command and checks their effect on the player, voice
 * assistant, audio streams, broadcasts and GPIO files. It also checks the values reported back
 * through sendDP. Each test resets static state by building a Device, starts MyService with stored
 * credentials, and reads reports with sent for all values of a DP or last for the latest. The
 * tests also cover the rules between the two sides. Play mode and list type map both ways.
 * Zone-two commands run only while zone two is open. A muted level is restored. A value of the
 * wrong type is dropped but still echoed.
 */
package com.sylanor.tuyaiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cloud's commands (IoTCallback.onDpEvent) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CloudCommandsTest {
    /**
     * Holds this test's gpio114 and gpio115 files, so switch writes never touch shared paths.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Resets state, stores credentials and creates MyService, so cloud() returns the SDK manager
     * that the service created.
     */
    private Device start(String deviceType) throws Exception {
        Device device = new Device(deviceType, folder.getRoot()).provisioned();
        device.start();
        return device;
    }

    private AudioManager audio(Device device) {
        return device.app.getSystemService(AudioManager.class);
    }

    @Test
    public void commandsDriveThePlayersAndAreEchoed() throws Exception {
        Device device = start("U6");
        // Command 110 with 2 picks the second entry of this JSON list, so the index counts from
        // one.
        device.player.list = "[{\"title\":\"One\"},{\"title\":\"Two\"}]";
        device.command(2, true);
        assertTrue(device.player.playing);
        device.command(3, 0);
        // A value of 0 reaches the player as a skip of -1.
        assertEquals(-1, device.player.skipped);
        device.command(12, 30);
        // The value arrives in seconds and is passed on in milliseconds: 30 gives 30000.
        assertEquals(30000, device.player.seekTo);
        device.command(110, 2);
        assertEquals("Two", new JSONObject(device.player.chosen).getString("title"));
        // Command 112 picks from the zone-two list, so that list is given the same JSON first.
        device.player.listNew = device.player.list;
        device.command(112, 2);
        assertEquals("Two", new JSONObject(device.player.chosenNew).getString("title"));
        device.command(15, true);
        assertEquals("com.sylanor.music.welcome", device.lastBroadcast().getAction());
        device.command(2, false);
        assertFalse(device.player.playing);
        // Commands are echoed to the cloud with the value as received. DP 2 lists both play values
        // in order, and DP 110 lists the index, not the chosen title.
        assertEquals(Arrays.asList(true, false), device.sent(2));
        assertEquals(Arrays.asList((Object) 2), device.sent(110));
    }

    @Test
    public void playerIsBoundAgainAfterUnbind() throws Exception {
        Device device = start("U6");
        MiApplication.unbindservice();
        // Right after unbind the getter gives null. After settle, the next command reaches the
        // player again without the test binding anything.
        assertNull(MiApplication.getmusicplayer());
        Device.settle();
        device.command(2, true);
        assertTrue(device.player.playing);
    }

    @Test
    public void commandsDriveTheDevice() throws Exception {
        Device device = start("U6");
        AudioManager audio = audio(device);
        device.command(4, 60);
        // The percent is scaled by the stream's maximum with integer division; for example, a
        // maximum of 15 at 60 gives 9.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        device.command(106, 40);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) * 40 / 100, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        device.command(111, "turn on the light");
        assertEquals(Arrays.asList("turn on the light"), device.voice.understood);
        device.command(103, "hello");
        assertEquals("hello", device.lastBroadcast().getStringExtra("speaktext"));
        device.command(116, 7);
        assertEquals("com.sylanor.MIIOT.excuteScene", device.lastBroadcast().getAction());
        assertEquals(7, device.lastBroadcast().getIntExtra("value", 0));
        device.command(109, 8);
        // Command 109 with 8 goes out as the key name BACK in a broadcast extra.
        assertEquals("BACK", device.lastBroadcast().getStringExtra("com.sylanor.action.base_extra"));
        device.command(102, true);
        assertTrue(MyService.isopenzone2);
        // DP 102 is sent twice, the echo of the command and a further report of true.
        assertEquals(Arrays.asList(true, true), device.sent(102));
        device.command(1, false);
        assertTrue(device.voice.wakeupStopped);
        assertEquals("goToSleep", device.lastBroadcast().getStringExtra("com.sylanor.action.base_extra"));
        // The sleep broadcast is addressed by package, set explicitly on the intent.
        assertEquals("com.yijiayin.yjyservice", device.lastBroadcast().getPackage());
    }

    @Test
    public void relaySwitchIsWrittenThroughSuThenReadBackAndReported() throws Exception {
        // On h5 the switch command writes the GPIO file, and the state reported afterwards comes
        // from reading both files back.
        Device device = start("h5");
        device.command(114, true);
        assertEquals("1", new String(Files.readAllBytes(device.switch1.toPath())).trim());
        assertEquals(true, device.last(114));
        // Both switches are reported after each change. Switch 2 reads false because only switch 1
        // was written.
        assertEquals(false, device.last(115));
        device.command(115, true);
        assertEquals(true, device.last(115));
        device.command(114, false);
        assertEquals(false, device.last(114));
        assertEquals(true, device.last(115));
        // A local change from another sender is read back from the GPIO files too.
        Files.write(device.switch1.toPath(), "1\n".getBytes());
        // A broadcast without extras makes the service read both files again, so the value written
        // to the file by hand is what gets reported.
        device.broadcast(new Intent(MyService.LocalswitchChange));
        assertEquals(true, device.last(114));
        // From MIIOT with both extras, the extras are taken as they are.
        device.broadcast(new Intent(MyService.LocalswitchChange).putExtra("from", "MIIOT")
                .putExtra("switch1", false).putExtra("switch2", false));
        assertEquals(false, device.last(114));
        assertEquals(false, device.last(115));
    }

    @Test
    public void commandsThatMerelyHoldTheLettersCdRunAndKeepTheFolder() throws Exception {
        Device device = start("h5");
        // The path holds the letters cd only as part of a file name. The command must still run,
        // and the tracked working directory curPwd must stay at the root.
        File abcd = folder.newFile("abcd");
        MyService.kaiguan1 = abcd.getPath();
        device.command(114, true);
        assertEquals("1", new String(Files.readAllBytes(abcd.toPath())).trim());
        assertEquals(true, device.last(114));
        assertEquals("/", device.service.curPwd);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity's own root command path gets the same check: it writes the file and leaves
        // curPwd at the root.
        activity.execRootCmd("echo 0 > " + abcd.getPath());
        assertEquals("0", new String(Files.readAllBytes(abcd.toPath())).trim());
        assertEquals("/", activity.curPwd);
    }

    @Test
    public void playModeMapsBothWays() throws Exception {
        Device device = start("U6");
        // Each pair is a cloud value and a player mode: 0→1, 1→2, 3→3, 2→0.
        int[][] cloudToPlayer = {{0, 1}, {1, 2}, {3, 3}, {2, 0}};
        for (int[] pair : cloudToPlayer) {
            device.command(8, pair[0]);
            assertEquals(pair[1], device.player.playMode);
        }
        // This table is the inverse of the one above, so a mode sent and then reported back comes
        // out unchanged.
        int[][] playerToCloud = {{0, 2}, {1, 0}, {2, 1}, {3, 3}};
        for (int[] pair : playerToCloud) {
            device.player.playMode = pair[0];
            // The broadcast carries no mode; the reported value follows the player's field, which
            // is why it is set before each broadcast. DP 8 reports zone one and DP 105 zone two.
            device.broadcast(new Intent("com.sylanor.musicplayer.Modechanged"));
            assertEquals(pair[1], device.last(8));
            device.player.playModeNew = pair[0];
            device.broadcast(new Intent("com.sylanor.musicplayer.Modechangednew"));
            assertEquals(pair[1], device.last(105));
        }
    }

    @Test
    public void listTypeMapsBothWays() throws Exception {
        Device device = start("U6");
        // Cloud values 1, 4, 5 and 0 become player list types 11, 21, 31 and 41.
        int[][] zone1 = {{1, 11}, {4, 21}, {5, 31}, {0, 41}};
        for (int[] pair : zone1) {
            device.command(6, pair[0]);
            assertEquals(pair[1], device.player.listType);
        }
        // Zone two has its own table: 1, 2, 0 become 21, 31, 11.
        int[][] zone2 = {{1, 21}, {2, 31}, {0, 11}};
        for (int[] pair : zone2) {
            device.command(117, pair[0]);
            assertEquals(pair[1], device.player.listTypeNew);
        }
        // Zone one reports come from the broadcast's listType extra: 1, 2, 3 report 1, 4, 5, and 9
        // reports 0.
        int[][] zone1Reports = {{1, 1}, {2, 4}, {3, 5}, {9, 0}};
        for (int[] pair : zone1Reports) {
            device.broadcast(new Intent("com.sylanor.musicplayer.musiclistchanged").putExtra("listType", pair[0]));
            assertEquals(pair[1], device.last(6));
        }
        // Zone two reports come from the player's field, not an extra: 1, 2, 3 report 0, 1, 2.
        int[][] zone2Reports = {{1, 0}, {2, 1}, {3, 2}};
        for (int[] pair : zone2Reports) {
            device.player.listTypeNew = pair[0];
            device.broadcast(new Intent("com.sylanor.musicplayer.musiclistchangednew"));
            assertEquals(pair[1], device.last(117));
        }
    }

    @Test
    public void zone2CommandsRunOnlyWhileZone2IsOpenOnU9() throws Exception {
        Device device = start("U9");
        // The first zone-2 command binds the launcher's audio source service; until it answers,
        // the last zone-2 broadcast (closed) decides.
        device.command(104, true);
        // Zone two is still closed, so the first play command is dropped.
        assertFalse(device.player.playingNew);
        assertEquals(1, device.audioSource.callbacks.size());
        // Opening through the registered callback sets isopenzone2 and reports 102 as true.
        device.audioSource.setDoubleZoneOpen(true);
        assertTrue(MyService.isopenzone2);
        assertEquals(true, device.last(102));
        device.command(104, true);
        assertTrue(device.player.playingNew);
        device.command(105, 1);
        // Zone-two play mode uses the same mapping as zone one: 1 becomes 2.
        assertEquals(2, device.player.playModeNew);
        device.audioSource.setDoubleZoneOpen(false);
        device.command(108, 1);
        // Once zone two closes, the skip command is dropped and skippedNew stays 0.
        assertEquals(0, device.player.skippedNew);
    }

    @Test
    public void zone2CommandsRunOnlyWhileTheDoubleZonePropertyIsSetOnSFQK8() throws Exception {
        Device device = start("SFQK8");
        // The property file comes from the GETPROP_FILE environment variable. If it is unset,
        // Paths.get gets null and the test throws. The file is deleted at the end.
        java.nio.file.Path props = Paths.get(System.getenv("GETPROP_FILE"));
        Files.createDirectories(props.getParent());
        Files.write(props, "persist.sys.audio.double=0\n".getBytes());
        // With the property at 0, the zone-two skip is dropped.
        device.command(108, 1);
        assertEquals(0, device.player.skippedNew);
        Files.write(props, "persist.sys.audio.double=1\n".getBytes());
        device.command(108, 1);
        assertEquals(1, device.player.skippedNew);
        device.command(104, true);
        assertTrue(device.player.playingNew);
        Files.delete(props);
    }

    @Test
    public void muteOnU9SavesTheMusicLevelAndUnmuteRestoresIt() throws Exception {
        Device device = start("U9");
        AudioManager audio = audio(device);
        // The music stream starts at 6. Mute drops music and alarm to 0, and a second mute must
        // not save 0 over the kept 6. Unmute then restores 6 to both streams.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        device.command(5, true);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        device.command(5, true);
        device.command(5, false);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // Every mute command is sent twice, so three commands give six entries in order.
        assertEquals(Arrays.asList(true, true, true, true, false, false), device.sent(5));
    }

    @Test
    public void commandOfTheWrongValueTypeIsDroppedButEchoed() throws Exception {
        Device device = start("U6");
        AudioManager audio = audio(device);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A volume sent as a string is ignored, and so is play sent as an integer.
        device.command(4, "60");
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        device.command(2, 1);
        assertFalse(device.player.playing);
        // The dropped volume is still echoed, with its string value unchanged.
        assertEquals(Arrays.asList((Object) "60"), device.sent(4));
        assertNull(device.last(13));
    }
}
