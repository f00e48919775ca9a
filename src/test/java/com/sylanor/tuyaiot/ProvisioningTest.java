/*
 * Starts the update server stub over stubs/releases/releases.tsv and saves its baseUrl as the
 * app's server before each test. Each test resets static state with a Device first. Services are
 * created with a fixed wifimac set on the instance before create runs. The tests cover three
 * cases: a MAC the server refuses, stored credentials that skip the request, and a server that is
 * down. Each test stops the server afterwards.
 */
package com.sylanor.tuyaiot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sylanor.stubs.UpdateServer;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Provisioning from stored credentials or the key (licence) server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {
    static final String MAC = "0A:1B:2C:3D:4E:5F";
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;
    private Device device;

    @Before
    public void setUp() throws Exception {
        // The table path is relative, so the tests must run from the project folder.
        server = new UpdateServer(0, Paths.get("stubs/releases/releases.tsv"));
        device = new Device("U6", folder.getRoot());
        Preferences.saveServerUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void startServiceWithMac() {
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class);
        // The MAC is set before create, so the service's start uses this value when it asks the
        // server.
        controller.get().wifimac = MAC;
        device.service = controller.create().get();
    }

    @Test
    public void unregisteredDeviceIsRefusedAndTheScreenShowsNotActive() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity holds the same MAC, which the not-active dialog shows.
        activity.wifimac = MAC;
        startServiceWithMac();
        // The refusal arrives on an HTTP thread, so await polls for up to five seconds instead of
        // relying on settle.
        Device.await(() -> MyService.notactive);
        assertTrue(MyService.notactive);
        assertNull(device.cloud());
        // After a refusal no SDK is started and no uuid is stored; the getter gives the empty
        // string.
        assertEquals("", Preferences.gettyuuid());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(MAC, shadowOf(dialog).getMessage().toString());
        // The positive button stops MyService and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals(MyService.class.getName(), shadowOf(device.app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedCredentialsStartTheSdkWithoutAsking() throws Exception {
        device.provisioned();
        startServiceWithMac();
        // With stored credentials the SDK is given pid, uuid and key in that order during create,
        // and the server is never asked.
        assertArrayEquals(new String[]{"pid-1", "uuid-1", "key-1"}, device.cloud().getCredentials());
        // The pause gives any late work time to mark the device not active; it must stay active.
        Thread.sleep(1000);
        Device.settle();
        assertFalse(MyService.notactive);
    }

    @Test
    public void failedRequestMarksTheDeviceNotActive() throws Exception {
        // Stopping the server first makes the request fail. The service then sets notactive and
        // broadcasts com.sylanor.tuya.notactive.
        server.stop();
        startServiceWithMac();
        Device.await(() -> MyService.notactive);
        assertTrue(MyService.notactive);
        assertTrue(shadowOf(device.app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.sylanor.tuya.notactive".equals(intent.getAction())));
    }
}
