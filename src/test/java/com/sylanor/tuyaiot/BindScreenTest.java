/*
 * Drives MainActivity through the SDK callbacks that MyService receives. In the first test a short
 * URL must turn into a QR code 400 pixels wide, a refresh-key label and a 120-second tip, and a
 * click on that label opens no dialog. After first activation the image and tip hide and the
 * button becomes unbind. Clicking unbind asks for confirmation and resets only after the positive
 * button. The second test starts no service and expects the unbind label with the image hidden.
 */
package com.sylanor.tuyaiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tuya.smartai.iot_sdk.DPEvent;
import com.tuya.smartai.iot_sdk.IoTSDKManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The bind screen, fed by the SDK's short URL through MyService. */
@RunWith(RobolectricTestRunner.class)
public class BindScreenTest {
    /**
     * Gives each test its own folder for the GPIO files that Device writes.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Takes the SDK's callbacks in MyService's place, so that onReset (which exits) stays out. */
    static class ResetRecorder implements IoTSDKManager.IoTCallback {
        int resets;
        @Override public void onDpEvent(DPEvent event) { }
        @Override public void onReset() { resets++; }
        @Override public void onShorturl(String urlJson) { }
        @Override public void onActive() { }
        @Override public void onFirstActive() { }
        @Override public void onMQTTStatusChanged(int status) { }
    }

    @Test
    public void shortUrlShowsAsQrCodeAndUnbindAsksBeforeReset() throws Exception {
        // Stored credentials let the service start the SDK without asking the server, so cloud()
        // has a callback to drive.
        Device device = new Device("U6", folder.getRoot()).provisioned();
        device.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.imageView);
        Button button = activity.findViewById(R.id.button);
        TextView tips = activity.findViewById(R.id.tips_textView);

        device.cloud().getCallback().onShorturl("{\"shortUrl\":\"https://bind.example/q/abc\"}");
        // settle drains the pool executor and the main looper twice, so work the callback passes
        // from one to the other has reached the views.
        Device.settle();
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(400, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(activity.getString(R.string.refreshkey), button.getText().toString());
        assertEquals(String.format(activity.getString(R.string.keytime), "120"), tips.getText().toString());
        button.performClick();
        // While the button offers a fresh key, a click opens no confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        device.cloud().getCallback().onFirstActive();
        Device.settle();
        assertEquals(View.INVISIBLE, image.getVisibility());
        assertEquals(View.INVISIBLE, tips.getVisibility());
        assertEquals(activity.getString(R.string.unbind), button.getText().toString());

        ResetRecorder cloud = new ResetRecorder();
        // Calling initSDK again gives the manager ResetRecorder as its callback, so the reset the
        // dialog triggers is counted here instead of reaching MyService.
        device.cloud().initSDK("/sdcard/tuya_iot/", "pid-1", "uuid-1", "key-1", "1.3.16", cloud);
        button.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.restarttips), shadowOf(confirm).getMessage().toString());
        // Opening the dialog alone triggers no reset; only the positive button does.
        assertEquals(0, cloud.resets);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals(1, cloud.resets);
    }

    @Test
    public void withoutUrlTheScreenShowsTheUnbindLabel() throws Exception {
        // Device is built only to reset the static state and bind the other apps. No service
        // starts, so the activity never sees a short URL.
        new Device("U6", folder.getRoot());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.unbind), ((Button) activity.findViewById(R.id.button)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView).getVisibility());
    }
}
