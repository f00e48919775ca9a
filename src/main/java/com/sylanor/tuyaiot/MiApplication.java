/*
 * Sets up the app process: on first launch it works out a device type from screen size and marker
 * strings in vendor auth files, and saves it and a has-switch flag through Preferences on a
 * background thread. On later launches it only reapplies the switch and GPIO settings that depend
 * on the model. It then binds to the music player and voice assistant services and starts
 * MyService. The binder fields are filled later by their ServiceConnection callbacks, so the get
 * methods can return null until binding completes. The audio-source binding passes zone-2 on/off
 * changes to the IoT SDK as data point 102.
 */
package com.sylanor.tuyaiot;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tuya.smartai.iot_sdk.DPEvent;
import com.sylanor.musicplayer.IMusicplayerInterface;
import com.sylanor.tv.launcher.audioSourceApi;
import com.sylanor.tv.launcher.audioSourceCallback;
import com.sylanor.voiceassistant.voiceassistantAidl;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MiApplication extends Application {
    /**
     * Static handle to the running Application; Preferences reads its context through this field,
     * so it must be set before any preference access.
     */
    public static MiApplication application;

    /**
     * One worker thread, so queued tasks run one at a time, in the order they were submitted.
     */
    public static ExecutorService poolExecutor = Executors.newSingleThreadExecutor();
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because Preferences.getDeviceType on the next line goes through this
        // field; reading preferences before it is set throws NullPointerException.
        application = this;
        try {
            // An empty type means detection has never stored a result, since getDeviceType
            // defaults to ""; once any value, including "unknow", is saved, later launches take
            // the else branch.
            if (Preferences.getDeviceType().isEmpty()) {
                poolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the executor thread, so the file reads below stay off the main
                        // thread.
                        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
                        int width = dm.widthPixels;
                        int height = dm.heightPixels;
                        // Yields "" when the file is absent, so every contains check fails and the
                        // fallback branches decide the type.
                        String data = loadFromAuthFile("authorization.txt");
                        // Either side over 500 pixels counts as a large screen; for example
                        // 1024x600 takes this branch, while 480x272 goes to the small-screen
                        // branch below.
                        if (width > 500 || height > 500) {
                            // Large screens without this marker are all saved as "DFZT"; with it,
                            // the first matching product code in the chain below wins, and
                            // anything unmatched becomes "unknow".
                            if (data.contains("亿佳音")) {
                                // Matched either by the auth text or by Build.PRODUCT; within
                                // detection this is the only branch that saves has-switch as
                                // false, though the JSON step below can still change it.
                                if (data.contains("YJY2023-3566")|| Build.PRODUCT.equals("rk3566_r")){
                                    Preferences.saveDeviceType("3566");
                                    Preferences.saveHasSwitch(false);
                                } else {
                                    if (data.contains("YJY4INCH2020h5")) {
                                        Preferences.saveDeviceType("h5");
                                    } else {
                                        if (data.contains("YJY8INCH2020U9")) {
                                            Preferences.saveDeviceType("U9");
                                        } else {
                                            if (data.contains("YK7INCH2018")) {
                                                Preferences.saveDeviceType("U8");
                                            } else {
                                                if (data.contains("Y150012")) {
                                                    Preferences.saveDeviceType("188");
                                                } else {
                                                    if (data.contains("Y160013")) {
                                                        Preferences.saveDeviceType("188");
                                                    } else {
                                                        if (data.contains("Y160011")) {
                                                            Preferences.saveDeviceType("86D");
                                                        } else {
                                                            if (data.contains("Y170011")) {
                                                                Preferences.saveDeviceType("168");
                                                            } else {
                                                                if (data.contains("YJY4INCH2020h5")) {
                                                                    Preferences.saveDeviceType("H5");
                                                                } else {
                                                                    // Any of three codes maps to "U5", and that type
                                                                    // later forces has-switch to true.
                                                                    if (data.contains("YJY4INCH2020U5")||data.contains("YJYU5")||data.contains("YJY4INCH2020U6")) {
                                                                        Preferences.saveDeviceType("U5");
                                                                    } else {
                                                                        if (data.contains("YJYDFZTYK")) {
                                                                            Preferences.saveDeviceType("DFZT");
                                                                        } else {
                                                                            if (data.contains("Y190011")) {
                                                                                Preferences.saveDeviceType("SFQK8");
                                                                            } else {
                                                                                Preferences.saveDeviceType("unknow");
                                                                            }

                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                Preferences.saveDeviceType("DFZT");
                            }
                        } else {
                            // Small screens fall back to "U6" when none of these markers appear;
                            // for example, auth text containing "YJYU5" on a 480x272 screen saves
                            // "U5".
                            if (data.contains("YJYDFZTI5")) {
                                Preferences.saveDeviceType("U6B");
                            } else {
                                if (data.contains("YJY4INCH2020h5")) {
                                    Preferences.saveDeviceType("h5");
                                } else {
                                    if (data.contains("YJY4INCH2020U5")||data.contains("YJYU5")||data.contains("YJY4INCH2020U6")) {
                                        Preferences.saveDeviceType("U5");
                                    } else {
                                        Preferences.saveDeviceType("U6");
                                    }
                                }
                            }
                        }

                        // Read as UTF-8 JSON; a missing file gives "" and skips the block, while
                        // malformed JSON is caught and only logged, after the device type has
                        // already been saved.
                        String str = loadFromAuthFileUtf8("AboutDeviceInfo.txt");
                        if (str != null && ! str.isEmpty()){
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                // has-switch is taken from the file only when the key exists;
                                // otherwise the value saved above, or the stored default, stays.
                                if (jsonObject.has("is_contain_switch")){
                                    boolean isHasSwitch = jsonObject.optBoolean("is_contain_switch");
                                    Preferences.saveHasSwitch(isHasSwitch);
                                    Log.i("设备是否带开关",  Preferences.getHasSwitch() + "");
                                }
                                // These model and type overrides run after the JSON value, so in
                                // these cases they win over is_contain_switch.
                                if (Build.MODEL.toLowerCase().contains("s10")||Build.MODEL.toLowerCase().contains("h5")){
                                    Preferences.saveHasSwitch(true);
                                    Log.i("设备是否带开关",  Preferences.getHasSwitch() + Build.MODEL.toLowerCase());
                                } else {
                                    if (Preferences.getDeviceType().equals("U5")){
                                        Preferences.saveHasSwitch(true);
                                    }
                                }
                                // The GPIO paths are set only when model_eng is present; the key's
                                // value itself is used only in the log line.
                                if (jsonObject.has("model_eng")){
                                    String model_eng = jsonObject.optString("model_eng").toLowerCase();
                                    if (Build.MODEL.toLowerCase().contains("s10")||Build.MODEL.toLowerCase().contains("h5")||Preferences.getDeviceType().equals("h5")){
                                        // kaiguan1 and kaiguan2 are static MyService fields and
                                        // are not persisted, which is why the else branch below
                                        // assigns them again on each later start.
                                        MyService.kaiguan1 = "/sys/class/gpio/gpio102/value";
                                        MyService.kaiguan2 = "/sys/class/gpio/gpio103/value";
                                    }
                                    Log.i("设备类型", Preferences.getDeviceType() + "    model_eng:" + model_eng);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                });

            } else {
                // Later launches repeat the override because the static GPIO fields reset with
                // each new process, while has-switch is persisted; here the paths do not depend on
                // AboutDeviceInfo.txt.
                if (Build.MODEL.toLowerCase().contains("s10")||Build.MODEL.toLowerCase().contains("h5")||Preferences.getDeviceType().equals("h5")){
                    Preferences.saveHasSwitch(true);
                    MyService.kaiguan1 = "/sys/class/gpio/gpio102/value";
                    MyService.kaiguan2 = "/sys/class/gpio/gpio103/value";
                }else {
                    if (Preferences.getDeviceType().equals("U5")){
                        Preferences.saveHasSwitch(true);
                    }
                }
                Log.i("设备类型", Build.MODEL.toLowerCase() +  "  devicetype:" + Preferences.getDeviceType());
            }

            // Called only for the binding side effect; the returned binder is ignored, and it is
            // null in a fresh process because the connection arrives asynchronously.
            getmusicplayer();

            getvoiceassistant();

            // Started after the bindings are requested, while first-launch detection may still be
            // running on the executor; from API 26 on, startForegroundService is used for the
            // start.
            Intent intent = new Intent(this, MyService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Reads the whole file under /system/vendor/auth into one buffer sized by its length and
     * decodes it as GB2312, so the Chinese marker in onCreate can match; returns "" when the file
     * is missing or reading fails.
     */
    private String loadFromAuthFile(String arg_file) {
        String fileUrl = "/system/vendor/auth/" + arg_file;
        String result = "";
        try {
            File file = new File(fileUrl);
            if (file.exists()) {
                byte[] buf = new byte[(int) file.length()];
                FileInputStream inputStream = new FileInputStream(file);
                inputStream.read(buf);
                inputStream.close();
                result = new String(buf, "GB2312");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return result;

    }

    /**
     * Same as loadFromAuthFile, but decodes as UTF-8; it also returns "" rather than null.
     */
    private String loadFromAuthFileUtf8(String arg_file) {
        String fileUrl = "/system/vendor/auth/" + arg_file;
        String result = "";
        try {
            File file = new File(fileUrl);
            if (file.exists()) {
                byte[] buf = new byte[(int) file.length()];
                FileInputStream inputStream = new FileInputStream(file);
                inputStream.read(buf);
                inputStream.close();
                result = new String(buf, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



    /**
     * Shared by all callers and set only from connection's callbacks, which arrive on the main
     * thread after bindService.
     */
    private static IMusicplayerInterface musicservice = null;

    /**
     * Static, so getmusicplayer and unbindservice pass unbindService the same connection object
     * that bindService was given, which unbindService requires.
     */
    private static ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicservice = IMusicplayerInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicservice = null;
        }
    };

    /**
     * Unbinds only while a binder is held; any exception from unbindService is logged and ignored.
     */
    public static void unbindservice() {
        try {
            if (musicservice != null)
                application.unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared so that the next getmusicplayer call binds again.
        musicservice = null;
    }

    /**
     * Requests a bind only when no binder is held and returns the current field, so the first call
     * returns null and later calls return the binder once onServiceConnected has run.
     */
    public static IMusicplayerInterface getmusicplayer() {
        try {
            if (musicservice == null) {
                Intent intent = new Intent();
                intent.setAction("com.sylanor.musicplayer.ACTION.musicplayerAidl");
                intent.setPackage("com.sylanor.musicplayer");
                application.bindService(intent, connection, Service.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return musicservice;
    }

    private static voiceassistantAidl voiceassistant = null;

    private static ServiceConnection connection_voice = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceassistant = voiceassistantAidl.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceassistant = null;
        }
    };

    /**
     * Mirrors unbindservice for connection_voice, clearing the field afterwards so that a later
     * getvoiceassistant binds again.
     */
    public static void unbindservice_voice() {

        try {
            if (voiceassistant != null)
                application.unbindService(connection_voice);
        } catch (Exception e) {
            e.printStackTrace();
        }

        voiceassistant = null;
    }

    /**
     * Same pattern as getmusicplayer, using the voice assistant action, package and
     * connection_voice; returns null until onServiceConnected has run.
     */
    public static voiceassistantAidl getvoiceassistant() {
        try {
            if (voiceassistant == null) {
                Intent intent = new Intent();
                intent.setAction("com.sylanor.voiceassistant.ACTION.voiceassistantAidl");
                intent.setPackage("com.sylanor.voiceassistant");
                application.bindService(intent, connection_voice, Service.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return voiceassistant;
    }


    /**
     * Binder callback handed to the launcher's audio-source service; only doublezonecallback acts,
     * and the two source-change methods do nothing.
     */
    audioSourceCallback.Stub audiocallback = new audioSourceCallback.Stub() {
        @Override
        public void audioSourceChange(int source) throws RemoteException {

        }

        @Override
        public void doublezonecallback(boolean isopen) throws RemoteException {

            // Stored before reporting, so MyService sees the new state even when the SDK manager
            // is null and nothing is sent.
            MyService.isopenzone2 = isopen;

            // Both branches send data point 102 with type byte 0 and a boolean equal to isopen,
            // each only when MyService.ioTSDKManager is non-null.
            if (isopen) {
                if (MyService.ioTSDKManager !=null ){

                    // The current time in milliseconds is narrowed to int for the DPEvent
                    // timestamp.
                    int timestamp = (int) System.currentTimeMillis();
                    DPEvent dpEvent1 = new DPEvent(102, (byte) 0,  true, timestamp);
                    MyService.ioTSDKManager.sendDP(dpEvent1);
                }
            } else {

                if (MyService.ioTSDKManager !=null ){
                    int timestamp = (int) System.currentTimeMillis();
                    DPEvent dpEvent1 = new DPEvent(102, (byte) 0,  false, timestamp);
                    MyService.ioTSDKManager.sendDP(dpEvent1);
                }
            }
        }


        @Override
        public void audioSource2Change(int source) throws RemoteException {

        }

    };


    /**
     * Set by connection_audio; null until the launcher service connects and again after it
     * disconnects or is unbound.
     */
    private audioSourceApi audiosourceapi = null;
    private ServiceConnection connection_audio = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The callback is registered as soon as the binder arrives, so zone-2 changes reach
            // doublezonecallback without any further call; a RemoteException is only logged.
            audiosourceapi = audioSourceApi.Stub.asInterface(service);
            try {
                audiosourceapi.registerCallback(audiocallback);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audiosourceapi = null;
        }
    };

    /**
     * Does nothing when no binder is held; otherwise it unbinds connection_audio and clears the
     * field, and any exception is logged.
     */
    public void unbindservice_audio() {

        try {
            if (audiosourceapi != null) {

                audiosourceapi.registerCallback(audiocallback);
                unbindService(connection_audio);
                audiosourceapi = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds to the launcher's audio-source service when not yet connected and returns the current
     * binder, which is null until onServiceConnected runs.
     */
    public audioSourceApi getAudiosourceapi() {


        try {

            if (audiosourceapi == null) {
                Intent intent = new Intent();
                intent.setAction("com.sylanor.tv.launcher.ACTION.audiosource");
                intent.setPackage("com.sylanor.tv.launcher");
                bindService(intent, connection_audio, Service.BIND_AUTO_CREATE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return audiosourceapi;
    }


}
