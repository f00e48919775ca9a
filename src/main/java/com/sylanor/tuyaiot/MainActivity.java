/*
 * Shows a binding QR code built from the shortUrl field of the JSON text in
 * MyService.tuyapawangurl. The button either refreshes that code or asks to reset
 * MyService.ioTSDKManager, depending on its current label. A receiver registered in onCreate and
 * unregistered in onDestroy handles three broadcast actions: it rebuilds the code, routes switch
 * changes to getSwitch1 and getSwitch2, or shows a blocking dialog with the Wi-Fi MAC that stops
 * MyService. onResume redraws the code and, while MyService.notactive is set, sends the not-active
 * broadcast to that same receiver. execRootCmd runs commands through su and broadcasts a change
 * for commands naming either switch path.
 */
package com.sylanor.tuyaiot;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    String  TAG                    = "MainActivity";
    boolean isgettingKey           = false;
    /**
     * Null until onCreate creates and registers it; onDestroy unregisters this same instance.
     */
    private changeSources changeSourcesReceiver   = null;

    /**
     * Cache for getNewMac: null or empty means look the address up again, while any other value is
     * returned at once without touching Wi-Fi.
     */
    String  wifimac                = null;
    ImageView imageView;
    Button button;
    TextView tips_textView;
    /**
     * Finds the interface named wlan0 and formats its hardware address as colon-separated
     * upper-case hex. Wi-Fi is switched on for the lookup if it was off and switched off again on
     * each exit path. The result is null when no usable address is found or when any exception is
     * thrown.
     */
    public String  getNewMac() {
        try {
            if (wifimac == null || wifimac.equals("")) {
                WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
                /**
                 * 获取状态
                 */
                boolean wifiWasEnabled = true;
                /**
                 * 记录当前是打开还是关闭状态
                 */
                if (!wifiManager.isWifiEnabled()) {
                    // Remembers that Wi-Fi was turned on here, so every later return path can turn
                    // it back off.
                    wifiManager.setWifiEnabled(true);
                    wifiWasEnabled = false;
                }
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    // Every interface other than wlan0 is skipped, so wifimac is only set from
                    // that one interface.
                    if (!nif.getName().equalsIgnoreCase("wlan0")) {
                        continue;
                    }
                    byte[] macBytes = nif.getHardwareAddress();
                    // No hardware address means nothing to format, so Wi-Fi is restored and null
                    // is returned immediately.
                    if (macBytes == null) {
                        if (!wifiWasEnabled) {
                            wifiManager.setWifiEnabled(false);
                        }
                        return null;
                    }
                    StringBuilder res1 = new StringBuilder();

                    for (byte b : macBytes) {
                        // 这边的02X中的的2意思是输出2位，不足两位前面补0，大于两位只保留低两位
                        res1.append(String.format("%02X:", b));
                    }
                    // Each byte adds "XX:", so the last colon is dropped; bytes 0x1A and 0xAB give
                    // "1A:AB:" and then "1A:AB". A negative byte such as 0xAB still prints as two
                    // digits because %X formats a Byte unsigned.
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    if (!wifiWasEnabled) {
                        wifiManager.setWifiEnabled(false);
                    }
                    wifimac = res1.toString().toUpperCase();
                    // This fixed address counts as not found, so wifimac stays null and the next
                    // call tries the lookup again.
                    if (wifimac.equals("02:00:00:00:00:00")) {
                        wifimac = null;
                    }
                }
                // No wlan0 listed: Wi-Fi is switched off again here too.
                if (wifimac == null && !wifiWasEnabled) {
                    wifiManager.setWifiEnabled(false);
                }
            }
            // Either the cached value or the one just found; exceptions from the Wi-Fi or
            // interface lookup are printed and fall through to null.
            return wifimac;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }




    /**
     * The views must be bound here before onResume calls getBindKey. The whole permission set is
     * requested only on API 23 and above, and only when external-storage write is not yet granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        imageView = this.findViewById(R.id.imageView);
        button = this.findViewById(R.id.button);
        tips_textView = this.findViewById(R.id.tips_textView);
        button.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.INTERNET,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.VIBRATE
                }, 11);
            }
        }
        // Registered for all three actions; it also receives the not-active broadcast that
        // onResume sends.
        changeSourcesReceiver = new changeSources();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sylanor.switch.local.change");
        filter.addAction("com.sylanor.tuya.init");
        filter.addAction("com.sylanor.tuya.notactive");
        registerReceiver(changeSourcesReceiver,filter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the QR code follows the current value of
        // MyService.tuyapawangurl.
        getBindKey();
        // The dialog is not built here; the broadcast routes the request to changeSources, which
        // builds it with the MAC.
        if(MyService.notactive){
            Intent intent = new Intent("com.sylanor.tuya.notactive");
            sendBroadcast(intent);
        }
    }

    /**
     * Parses MyService.tuyapawangurl as JSON and renders its shortUrl as a 400 by 400 QR code with
     * a tip line. An empty string hides the code and labels the button for unbinding. Invalid JSON
     * or a missing shortUrl leaves the screen unchanged, since optString then gives an empty
     * string.
     */
    private void getBindKey() {
        try {
            isgettingKey = true;
            // A null value would throw here, inside the outer try, and would only be printed.
            if (!MyService.tuyapawangurl.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(MyService.tuyapawangurl);
                    final String showurl = jsonObject.optString("shortUrl");
                    if (showurl != null && !showurl.isEmpty()) {
                        // runOnUiThread runs the block at once when already on the main thread and
                        // posts it otherwise.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (imageView != null) {
                                    // If generateBitmap fails it returns null, and the image view
                                    // is then cleared.
                                    imageView.setImageBitmap(generateBitmap(showurl, 400, 400));
                                } else {


                                    imageView = findViewById(R.id.imageView);
                                    imageView.setImageBitmap(generateBitmap(showurl, 400, 400));
                                }

                                imageView.setVisibility(View.VISIBLE);
                                // onClick compares the label against this string to choose between
                                // refreshing and the reset dialog.
                                button.setText(R.string.refreshkey);
                                // The keytime resource is a format string, and "120" is its single
                                // argument.
                                String string = String.format(getString(R.string.keytime),"120");
                                if (tips_textView != null) {
                                    tips_textView.setText(string);
                                } else {
                                    tips_textView = findViewById(R.id.tips_textView);
                                    tips_textView.setText(string);
                                }
                                tips_textView.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else{
                // With no URL, the code and tips are hidden and the button label becomes the
                // unbind text. Any label other than the refresh text sends a click to the reset
                // dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tips_textView.setVisibility(View.INVISIBLE);
                        imageView.setVisibility(View.INVISIBLE);
                        button.setText(R.string.unbind);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * ZXing encodes the content into a width by height module matrix with a UTF-8 hint, which is
     * copied row by row into a pixel array. Returns null if encoding throws WriterException.
     */
    public Bitmap generateBitmap(String content, int width, int height) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        Map<EncodeHintType, String> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            BitMatrix encode = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    //下面这里按照二维码的算法，逐个生成二维码的图片
                    //两个for循环是图片横列扫描的结果
                    if (encode.get(j, i)) {
                        // Pixels are stored row-major at i * width + j; for width 400, row 2 and
                        // column 5 land at index 805. Set modules become black.
                        pixels[i * width + j] = 0x00000000;
                    } else {
                        // Unset modules become light grey; the zero alpha byte has no effect
                        // because RGB_565 stores no alpha.
                        pixels[i * width + j] = 0x00E5E6E8;
                    }
                }
            }
            //生成二维码图片的格式，使用RGB_565
            Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
            return bitmap;

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Does nothing unless Preferences reports a switch, and then reads the file at
     * MyService.kaiguan1. A missing or unreadable file gives an empty string, which takes the
     * not-"1" branch.
     */
    private void getSwitch1(boolean switchone) {

        if (Preferences.getHasSwitch()) {
            String file1 = readShFile(MyService.kaiguan1);
            if (file1.equals("1")) {

            } else {

            }

        } else {
            return;
        }
    }

    /**
     * Same as getSwitch1, but for the file at MyService.kaiguan2.
     */
    private void getSwitch2(boolean switchtwo) {

        if (Preferences.getHasSwitch()) {
            String file1 = readShFile(MyService.kaiguan2);
            if (file1.equals("1")) {

            } else {

            }

        } else {
            return;
        }
    }

    /**
     * Joins all lines of a UTF-8 file with no separators, so a file holding "1" and a newline
     * reads as "1". The result is never null: a missing file gives an empty string, and a read
     * error gives whatever was read before it.
     */
    public String readShFile(String fileName) {
        String read = "";

        try {
            // 指定读取文件的编码格式，以免出现中文乱码
            File file = new File(fileName);
            if (file.isFile() && file.exists()) {

                InputStreamReader read1 = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader reader = new BufferedReader(read1);
                String line;
                while ((line = reader.readLine()) != null) {
                    read = read + line;
                }
                read1.close();
            } else {
                System.out.println("找不到指定的文件");
            }
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
            e.printStackTrace();
        }
        return read;
    }

    /**
     * Pairs with the registration in onCreate; the receiver is unregistered here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(changeSourcesReceiver);
    }




    /**
     * The button's label selects the action: the refresh text rebuilds the QR code, and any other
     * text asks for confirmation before a reset.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button) {
            if(button.getText().equals(getString(R.string.refreshkey))) {
                getBindKey();
            }else{
                // The dialog cannot be dismissed by tapping outside it. Only the positive button
                // acts, and it calls reset with a toast only when the SDK manager exists.
                new AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.tishi))
                        .setMessage(getString(R.string.restarttips)).setPositiveButton(R.string.j_pickerview_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (MyService.ioTSDKManager != null) {

                            Toast.makeText(MainActivity.this, R.string.unbinding, Toast.LENGTH_SHORT).show();
                            if (MyService.ioTSDKManager != null) {
                                MyService.ioTSDKManager.reset();
                            }else{
                                Log.e("tuya","初始化涂鸦SDK-==tuyazhinengUtil.ioTSDKManager==null");
                            }
                        }
                    }
                }).setNegativeButton(R.string.j_pickerview_cancel, null).create().show();

            }
        }
    }
    /**
     * Working directory replayed at the start of each execRootCmd call, because every call starts
     * a fresh su process.
     */
    String curPwd = "/";

    // 通过 su 执行命令，返回输出的各行
    public ArrayList<String> execRootCmd(String cmd) {
        Log.i("执行命令", cmd);
        ArrayList<String> result = new ArrayList<>();
        DataOutputStream os = null;
        DataInputStream is = null;
        try {
            Process process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            is = new DataInputStream(process.getInputStream());
            // A new shell starts elsewhere, so the remembered directory is entered before the
            // command runs.
            os.writeBytes("cd " + curPwd + "\n");
            os.flush();
            result.add("执行命令： " + cmd);
            // cd 命令时记录当前路径
            int pos = cmd.startsWith("cd ") ? 0 : -1;
            if (-1 != pos) {// 是cd 命令
                // A command that starts with "cd " sets the next working directory to the text
                // after it; for "cd /data", 8 - 0 - 3 = 5 characters give "/data".
                final char[] chars = new char[cmd.length() - pos - 3];
                System.arraycopy(cmd.toCharArray(), pos + 3, chars, 0,
                        cmd.length() - pos - 3);
                curPwd = new String(chars);
            }

            os.writeBytes(cmd + "\n");
            os.flush();
            // Without exit the shell would stay open, readLine would never see end of stream, and
            // the loop below would block.
            os.writeBytes("exit\n");
            os.flush();
            String content = "";
            while ((content = is.readLine()) != null) // 循环从输入流读取
            {
                result.add(content);
            }
            // Called only after the output is drained, so the process cannot stall on a full pipe.
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A command naming either switch path sends a local change marked as coming from MIIOT. It
        // carries no switch extras, so the receiver falls back to MyService.switchone and
        // switchtwo.
        if (cmd.contains(MyService.kaiguan1)) {
            Intent intent = new Intent("com.sylanor.switch.local.change");
            intent.putExtra("from", "MIIOT");
            sendBroadcast(intent);
        } else if (cmd.contains(MyService.kaiguan2)) {
            Intent intent = new Intent("com.sylanor.switch.local.change");
            intent.putExtra("from", "MIIOT");
            sendBroadcast(intent);
        }
        return result;
    }

    /**
     * Dispatches on the broadcast action; actions it does not name do nothing beyond the log line.
     */
    private class changeSources extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e(TAG,intent.getAction());
            if("com.sylanor.switch.local.change".equals(intent.getAction())) {
                String from = intent.getStringExtra("from");
                // For MIIOT changes, a switch1 or switch2 extra takes precedence over the matching
                // MyService flag; other senders always use the flags.
                if ("MIIOT".equals(from)){
                    if (intent.hasExtra("switch1")) {
                        boolean switch1 = intent.getBooleanExtra("switch1", false);
                        getSwitch1(switch1);
                    }else{
                        getSwitch1(MyService.switchone);
                    }
                    if (intent.hasExtra("switch2")) {
                        boolean switch2 = intent.getBooleanExtra("switch2", false);
                        getSwitch2(switch2);
                    }else{
                        getSwitch2(MyService.switchtwo);
                    }
                }else{
                    getSwitch1(MyService.switchone);
                    getSwitch2(MyService.switchtwo);
                }
            }else if("com.sylanor.tuya.init".equals(intent.getAction())) {
                // An init broadcast rebuilds the QR code from the current MyService.tuyapawangurl.
                getBindKey();

            }else if("com.sylanor.tuya.notactive".equals(intent.getAction())) {
                // The message is the MAC from getNewMac, which may be null. Confirming stops
                // MyService and finishes this activity, and there is no other button.
                android.app.AlertDialog.Builder alertDialog = (new android.app.AlertDialog.Builder(context)).setTitle(MainActivity.this.getResources().getString(R.string.tishi))
                        .setMessage(MainActivity.this.getNewMac())
                        .setPositiveButton(MainActivity.this.getResources().getString(R.string.j_pickerview_submit), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                Intent serviceIntent =new Intent(MainActivity.this.getApplicationContext(),MyService.class);
                                MainActivity.this.stopService(serviceIntent);
                                MainActivity.this.finish();


                            }
                        }).setCancelable(false);

                final android.app.AlertDialog alertDialog1 = alertDialog.create();
                // The dialog is made non-cancelable again here, so back presses cannot dismiss it
                // either.
                alertDialog1.setCancelable(false);
                alertDialog1.show();
            }

        }
    }
}
