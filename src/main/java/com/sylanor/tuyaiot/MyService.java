/*
 * Runs as the device's background service. It links the local music player, audio streams, screen,
 * switch files and app updates to an IoT SDK through numbered data points (DPs). Local broadcasts
 * reach the changeSources and ScreenStatusReceiver receivers, which turn them into DPEvent reports
 * through the static ioTSDKManager. SDK commands arrive in iotcallback.onDpEvent, run on
 * MiApplication's pool and act on the player, AudioManager, the switch files or further
 * broadcasts. Device keys come from Preferences or, failing that, from a server lookup by Wi-Fi
 * MAC in getUUID, and initTUYAsdk creates the manager only once. Updates pass from getAppUpdate
 * through DownloadManager to installapp, linked by the update info JSON saved in Preferences.
 */
package com.sylanor.tuyaiot;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.SmatekManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.tuya.smartai.iot_sdk.DPEvent;
import com.tuya.smartai.iot_sdk.IoTSDKManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields below are read and written from broadcast receivers, SDK callbacks and pool
 * threads: ioTSDKManager, the switch states, the zone flag, the pairing url and notactive. Whether
 * ioTSDKManager is null also decides which branch of changeSources runs.
 */
public class MyService extends Service {
    private static final String TAG = "MyService";
    /**
     * Sent by execRootCmd after it writes a switch file. changeSources answers it by refreshing
     * switchone and switchtwo and reporting DPs 114 and 115.
     */
    public static final String LocalswitchChange = "com.sylanor.switch.local.change";
    /**
     * Set to true when the key lookup by MAC fails or returns an empty list.
     * "com.sylanor.tuya.notactive" is broadcast at the same moment.
     */
    public static boolean notactive = false;
    /**
     * Music-stream index that silentSwitchOn and silentSwitchOff remember on U9 devices so
     * unmuting can restore it. If the stream was already at 0 before any mute saved a value, the
     * starting 5 is what gets restored.
     */
    static int currentvolume = 5;
    /**
     * Switch files. readShFile treats content of exactly "1" as on, and DP 114/115 commands write
     * "1" or "0" to them through execRootCmd's su shell.
     */
    public static String kaiguan1 = "/sys/class/gpio/gpio114/value";
    public static String kaiguan2 = "/sys/class/gpio/gpio115/value";
    private ServiceBinder sBinder = new ServiceBinder();
    public OnMyServiceListener myServiceListener = null;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the service;
     * registerVolumeChangeReceiver posts its observer setup here.
     */
    Handler mhandler = new Handler();
    private SettingsContentObserver mSettingsContentObserver;
    /**
     * Source last reported for the first zone: the player's list type after a local switch, 6
     * after bluetooth and 7 after aux. The local branch reports only while this is not 1.
     */
    int currenttype = 1;
    /**
     * Same for the second zone, set by the audio source broadcasts whose names end in "new".
     */
    int currenttypeNew = 1;
    int playmodenew = 0;
    private boolean isBindMiotService = false;

    public boolean isMiBind = false;
    int currentDirection = 1;


    /**
     * One-shot flags raised by setVolume_zone1 and setVolume_zone2. The next VOLUME_CHANGED
     * broadcast for the matching stream clears the flag instead of copying the stream level into
     * zone1volume or zone2volume.
     */
    boolean ismijia1 = false;
    boolean ismijia2 = false;
    /**
     * Second-zone volume as a percentage from 0 to 100 of the notification or alarm stream, not a
     * stream index.
     */
    int zone2volume = 50;
    /**
     * True while getAppUpdate's server request is in flight. It goes back to false when the
     * request completes or fails, or when the package name is empty.
     */
    boolean isupdating = false;
    private changeSources changeSourcesReceiver = null;
    /**
     * Cached Wi-Fi MAC in upper-case colon form; getNewMac reads the interfaces again only while
     * this is null or empty.
     */
    String wifimac = null;
    ScreenStatusReceiver screenStatusReceiver;

    /**
     * Looked up by its service name in onCreate. When it is non-null, installapp installs through
     * a root shell; otherwise it hands the file to another package by broadcast.
     */
    SmatekManager smatekManager;
    /**
     * Working directory carried between execRootCmd calls, each of which starts a fresh su shell.
     */
    String curPwd = "/";

    /**
     * Last known on/off state of the two switch files, reported as DPs 114 and 115.
     */
    public static boolean switchone = false;
    public static boolean switchtwo = false;
    /**
     * Second-zone open flag, kept in step with the openzone2/closezone2 broadcasts. U9 DP handlers
     * use it when no audio source API is available.
     */
    public static boolean isopenzone2 = false;
    /**
     * Short url from the SDK's onShorturl, cleared on first activation and rebroadcast with
     * com.sylanor.tuya.init.
     */
    public static String tuyapawangurl = "";
    /**
     * Created once by initTUYAsdk and never reset in this class. Every report path checks it for
     * null first, and DP commands arrive through its callback.
     */
    public static IoTSDKManager ioTSDKManager;

    /**
     * Bound clients receive this binder and call getService to use the running instance's public
     * methods directly.
     */
    public class ServiceBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }


    @Override
    public IBinder onBind(Intent arg0) {
        // Binding always returns the same binder object, created along with the service.
        return sBinder;
    }

    /**
     * Watches the whole Settings.System table, descendants included, with SettingsContentObserver.
     * Registration is posted to mhandler rather than run inline.
     */
    private void registerVolumeChangeReceiver() {

        mhandler.post(new Runnable() {
            @Override
            public void run() {
                mSettingsContentObserver = new SettingsContentObserver(MyService.this, mhandler);
                getContentResolver().registerContentObserver(
                        android.provider.Settings.System.CONTENT_URI, true,
                        mSettingsContentObserver);
            }
        });
    }

    /**
     * Starts the SDK from stored keys when pid, uuid and auth key are all non-empty. Otherwise,
     * and only if a network is connected, it asks the server for keys by MAC and then starts. With
     * no network nothing happens here; the connectivity branch of changeSources calls this again
     * while ioTSDKManager is still null.
     */
    private  void  startDevice()
    {
        if (!Preferences.gettyauthkey().isEmpty() && !Preferences.gettyuuid().isEmpty() && !Preferences.gettypid().isEmpty()) {
            initTUYAsdk(Preferences.gettypid(), Preferences.gettyuuid(), Preferences.gettyauthkey());
        } else {
            Log.e("tuya", "初始化TUYAIOT SDK-获取不到uuid");
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            boolean isconnect = ni != null && ni.isConnected();
            if (isconnect) {
                getUUID(new HttpCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e, String msg) {

                    }

                    @Override
                    public void onResponse(String bean) {
                        // getUUID has already saved the keys and called initTUYAsdk, so this
                        // second call finds ioTSDKManager set and returns without effect.
                        initTUYAsdk(Preferences.gettypid(), Preferences.gettyuuid(), Preferences.gettyauthkey());
                    }
                });
            }
        }
    }

    @Override
    public void onCreate() {
        // startDevice runs before the receivers are registered, so the SDK may already exist when
        // the first broadcast arrives. Both zone volumes are then read from the current stream
        // levels as percentages.
        super.onCreate();

        startDevice();

        registerBroadcastReceiver();
        smatekManager = (SmatekManager) getSystemService("smatek");
        // Only SFQK8 and U9 read a second-zone level; other types keep zone2volume at 50. U9 uses
        // the alarm stream and SFQK8 the notification stream, matching setVolume_zone2.
        if (Preferences.getDeviceType().equals("SFQK8") || Preferences.getDeviceType().equals("U9")) {
            int stream=AudioManager.STREAM_NOTIFICATION;
            if(Preferences.getDeviceType().equals("U9"))
            {
                stream=AudioManager.STREAM_ALARM;
            }
            AudioManager audiomanage = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Integer percent: with index 7 of a maximum of 15, 7 * 100 / 15 gives 46.
            zone2volume = ((audiomanage.getStreamVolume(stream) * 100) / audiomanage
                    .getStreamMaxVolume(stream));

        }
        // Zone one always uses the music stream, read through the application context.
        AudioManager audiomanage = (AudioManager) MiApplication.application.getSystemService(AUDIO_SERVICE);
        zone1volume = ((audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / audiomanage
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        registerVolumeChangeReceiver();
    }

    int zone1volume = 50;

    /**
     * One receiver, changeSources, takes every player, zone, source, volume, update, download and
     * switch action; screen on/off goes to a separate ScreenStatusReceiver. Both are unregistered
     * in onDestroy.
     */
    private void registerBroadcastReceiver() {
        changeSourcesReceiver = new changeSources();
        //创建一个IntentFilter对象

        IntentFilter filter = new IntentFilter();
        //把你想要截获的广播的常量设置进去，即初始化你看到的要动态注册的广播
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.sylanor.musicplayer.musiclistchanged");
        filter.addAction("com.sylanor.musicplayer.start");
        filter.addAction("com.sylanor.musicplayer.pause");
        filter.addAction("com.sylanor.musicplayer.stop");
        filter.addAction("com.sylanor.musicplayer.Modechanged");
        filter.addAction("com.sylanor.musicplayer.musiclistchangednew");
        filter.addAction("com.sylanor.musicplayer.startnew");
        filter.addAction("com.sylanor.musicplayer.pausenew");
        filter.addAction("com.sylanor.musicplayer.stopnew");
        filter.addAction("com.sylanor.musicplayer.changenew");
        filter.addAction("com.sylanor.musicplayer.Modechangednew");
        filter.addAction("com.sylanor.openzone2");
        filter.addAction("com.sylanor.closezone2");
        filter.addAction("com.sylanor.openzone2.sync");
        filter.addAction("com.sylanor.closezone2.sync");
        filter.addAction("com.sylanor.voiceassistant.restart");
        filter.addAction("com.sylanor.app.update");
        // DownloadManager completion feeds the update chain: getAppUpdate enqueues the download,
        // this broadcast finds the file and installapp installs it.
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction("com.sylanor.voiceAssistant.setwakeup");

        filter.addAction("com.sylanor.audiosource.local");
        filter.addAction("com.sylanor.audiosource.bluetooth");
        filter.addAction("com.sylanor.audiosource.aux");

        filter.addAction("com.sylanor.audiosource.localnew");
        filter.addAction("com.sylanor.audiosource.bluetoothnew");
        filter.addAction("com.sylanor.audiosource.auxnew");
        filter.addAction(LocalswitchChange);
        filter.addAction("com.sylanor.MIIOT.excuteScene.triger");
        registerReceiver(changeSourcesReceiver, filter);


        // Screen on/off are registered here at runtime, since the platform delivers these two
        // actions only to receivers registered this way.
        screenStatusReceiver = new ScreenStatusReceiver();

        IntentFilter screenfilter = new IntentFilter();
        screenfilter.addAction(Intent.ACTION_SCREEN_ON);
        screenfilter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(screenStatusReceiver, screenfilter);
    }

    /**
     * Mirrors the screen state into DP 1: screen on sends true and screen off sends false. Nothing
     * is sent before the SDK manager exists.
     */
    class ScreenStatusReceiver extends BroadcastReceiver {
        String SCREEN_ON = Intent.ACTION_SCREEN_ON;
        String SCREEN_OFF = Intent.ACTION_SCREEN_OFF;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if (SCREEN_ON.equals(intent.getAction())) {
                    Log.e(TAG, SCREEN_ON);
                    if (ioTSDKManager != null) {

                        // Casting the millisecond clock to int keeps only its low 32 bits; every
                        // DPEvent in this class uses a timestamp built this way.
                        int timestamp = (int) System.currentTimeMillis();
                        DPEvent dpEvent = new DPEvent(1, (byte) 0, true, timestamp);
                        ioTSDKManager.sendDP(dpEvent);
                    }


                } else if (SCREEN_OFF.equals(intent.getAction())) {
                    Log.e(TAG, SCREEN_OFF);
                    if (ioTSDKManager != null) {

                        int timestamp = (int) System.currentTimeMillis();
                        DPEvent dpEvent = new DPEvent(1, (byte) 0, false, timestamp);
                        ioTSDKManager.sendDP(dpEvent);
                    }


                }

            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Installs an update apk at the given path, but only while Preferences holds update info from
     * getAppUpdate; with no pending info the file is just deleted. A package whose name or
     * signatures differ from this app also clears the info and deletes the file. Otherwise the
     * info is cleared before installing, so a later call for the same file deletes it instead. The
     * install runs on a new thread through su when smatekManager exists, or is delegated by
     * broadcast.
     */
    private  void  installapp(final String url)
    {

        try
        {
            // A pending update info JSON is required here; the else branch at the end handles the
            // empty case.
            if (!Preferences.getUpdateInfo().isEmpty()) {
                Log.e("installapp", "Preferences.getUpdateInfo() is empty");
                // Checked before either install path, so both the root install and the delegated
                // one receive only an archive signed like this app.
                if (!isOwnUpdatePackage(url)) {
                    Log.e("installapp", "package name or signature does not match");
                    Preferences.saveUpdateInfo("");
                    new File(url).delete();
                    return;
                }
                if (smatekManager != null) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                File file = new File(url);
                                String filePath = url;
                                // A null or empty path, an empty file, or a path that is not an
                                // existing file does nothing and leaves the update info in place.
                                if (filePath == null || filePath.length() == 0 || file.length() <= 0 || !file.exists() || !file.isFile()) {

                                } else {

                                    // Cleared before pm runs, so a failed install is not retried
                                    // from the same info.
                                    Preferences.saveUpdateInfo("");

                                    Log.e("installapp", "install by smatekManager");
                                    // The command stream is written before any output is read. pm
                                    // install -r replaces the installed app, and exit then closes
                                    // the shell so the read loops below reach end of stream.
                                    ProcessBuilder builder = new ProcessBuilder("su");
                                    Process process = null;
                                    DataOutputStream os = null;
                                    BufferedReader inStream = null;
                                    BufferedReader errStream = null;
                                    StringBuilder successMsg = new StringBuilder();
                                    StringBuilder errorMsg = new StringBuilder();
                                    String line;
                                    try {
                                        //静默安装需要root权限
                                        process = builder.start();
                                        os = new DataOutputStream(process.getOutputStream());
                                        os.writeBytes("pm install -r " + filePath + "\n");
                                        os.flush();
                                        // exit ends the shell, which closes its streams.
                                        os.writeBytes("exit\n");
                                        os.flush();
                                        //获取返回结果
                                        inStream = new BufferedReader(new InputStreamReader(process.getInputStream()));
                                        errStream = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                                        // Standard output is read to its end before standard
                                        // error, and both results are only logged.
                                        while ((line = inStream.readLine()) != null) {
                                            successMsg.append(line);
                                        }
                                        while ((line = errStream.readLine()) != null) {
                                            errorMsg.append(line);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            if (inStream != null) {
                                                inStream.close();
                                            }
                                            if (errStream != null) {
                                                errStream.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        // process stays null only if builder.start threw, so the
                                        // shell is destroyed whenever it was started.
                                        if(process!=null)
                                        {
                                            process.destroy();
                                        }
                                    }
                                    Log.d("test-test", "successMsg:" + successMsg + ", ErrorMsg:" + errorMsg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();


                } else {
                    // Without smatekManager the install is handed to another package through the
                    // com.sylanor.action.base broadcast, with an installapp command and the file
                    // path. The info is cleared first, as on the root path.
                    Log.e("installapp", "install by yjyservice");
                    Preferences.saveUpdateInfo("");
                    Intent intent = new Intent("com.sylanor.action.base");
                    intent.putExtra("com.sylanor.action.base_extra", "installapp");
                    intent.putExtra("filepath", url);
                    intent.setPackage("com.yijiayin.yjyservice");
                    sendBroadcast(intent);
                }

            } else {
                // With no pending update info the file is treated as stale and deleted.
                Log.e("installapp", "Preferences.getUpdateInfo() is not empty");
                File f = new File(url);
                f.delete();
                Log.e("installapp", "file.delete()");
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

    }

    /**
     * True only when the archive at path parses, declares this app's package name, and carries
     * exactly the same set of signatures as the installed app. Any missing piece or any exception
     * gives false.
     */
    private boolean isOwnUpdatePackage(String path) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing sets makes the order of signatures irrelevant, while an archive signed
            // with an extra or a different key still fails.
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Three outcomes. An apk already at external storage TUYAIOT/TUYAIOT.apk goes straight to
     * installapp, which keeps it only if update info is pending. Otherwise the server is asked for
     * the latest version and a newer one is downloaded. Without read permission, MainActivity is
     * opened, and only when no update is pending. onBefore runs on the calling thread; onResponse
     * or onError and then onAfter come from OkHttp's callback thread.
     */
    public void getAppUpdate(final HttpCallback<String> callback) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File root = Environment.getExternalStorageDirectory();
            File file = new File(root.getPath() + "/TUYAIOT/TUYAIOT.apk");
            // This is the path DownloadManager writes to below, so a finished but uninstalled
            // download is found here on the next check.
            if (file.exists()) {
                installapp(file.getAbsolutePath());
            } else {
                isupdating = true;
                final String packagename = getPackageName();
                // Stays 0 if the installed version cannot be read, which makes any server version
                // above 0 count as newer.
                int versioncode_current = 0;
                try {
                    PackageManager pm = getPackageManager();
                    PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
                    versioncode_current = info.versionCode;
                } catch (Exception e) {
                    Log.e("VersionInfo", "Exception", e);
                }
                if (packagename != null && !packagename.isEmpty()) {


                    // SSLSocketFactoryCompat is plugged into the client; if it cannot be built,
                    // the client keeps OkHttp's default factory.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    try {
                        builder.sslSocketFactory(new SSLSocketFactoryCompat());
                    } catch (KeyManagementException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    OkHttpClient client = builder.build();
                    // The query passes this app's package name and a fixed app name. The server
                    // answers with a JSON array whose first object describes the release.
                    Request request = new Request.Builder().url(Preferences.getServerUrl() + "/client/yjyappupdate?packagename=" + packagename + "&appname=涂鸦账号绑定").get().build();
                    final int finalVersioncode_current = versioncode_current;
                    if (callback != null) {
                        callback.onBefore(request);
                    }
                    // enqueue runs the request off the calling thread, so the callbacks below run
                    // on an OkHttp worker thread, not the main thread.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            isupdating = false;
                            Log.e("update", "获取应用更新失败，请稍后重试");
                            if (callback != null) {
                                callback.onError(null, null, "请检查网络");
                                callback.onAfter();
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            isupdating = false;
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                try {

                                    // A body that is not a JSON array throws here. The catch below
                                    // logs it, no onError is sent, and onAfter still runs.
                                    JSONArray jsonRequest = new JSONArray(responseBody.string());
                                    Log.e("update", jsonRequest.toString());
                                    if (jsonRequest != null && jsonRequest.length() > 0) {
                                        JSONObject jsonObject = jsonRequest.getJSONObject(0);
                                        String getpackagename = jsonObject.optString("packageName");
                                        String appname = jsonObject.optString("appName");
                                        int versioncode = jsonObject.optInt("versionCode");
                                        String versionName = jsonObject.optString("versionName");
                                        String remark = jsonObject.optString("remark");
                                        String filepath = jsonObject.optString("filePath");
                                        int oldVersionCode = jsonObject.optInt("oldVersionCode");
                                        // Both the package name and the app name must be present
                                        // in the reply. The server's package name is not compared
                                        // with this app's here; isOwnUpdatePackage checks that
                                        // before installing.
                                        if (getpackagename != null && !getpackagename.isEmpty() && appname != null && !appname.isEmpty()) {
                                            // Strictly greater: installed 12 with server 13
                                            // downloads the update, while server 12 or lower
                                            // reports an error message instead.
                                            if (versioncode > finalVersioncode_current) {
                                                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(filepath));
                                                request.setTitle(getString(R.string.app_name));
                                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                                request.setMimeType("application/vnd.android.package-archive");
                                                request.setDescription(remark);
                                                // Saved to the public TUYAIOT directory under a
                                                // fixed name, the same file getAppUpdate looks for
                                                // first.
                                                request.setDestinationInExternalPublicDir("TUYAIOT", "TUYAIOT.apk");
                                                if (downloadManager != null) {
                                                    long downloadid = downloadManager.enqueue(request);
                                                    // The download id is stored in the reply JSON so the
                                                    // completion broadcast can match it. Without a
                                                    // DownloadManager the info is saved without an id,
                                                    // and the completion lookup then finds no
                                                    // downloadId.
                                                    jsonObject.put("downloadId", downloadid);
                                                } else {
                                                    Log.e("MyService", "下载失败，downloadManager is null");
                                                }
                                                // Saving this info marks an update as pending;
                                                // installapp refuses to install, and deletes the
                                                // file, when it is empty.
                                                Preferences.saveUpdateInfo(jsonObject.toString());
                                                if (callback != null) {
                                                    callback.onResponse(jsonObject.toString());
                                                }


                                            } else {
                                                if (callback != null) {
                                                    callback.onError(null, null, "已经是新版本");
                                                }
                                            }
                                        } else {
                                            if (callback != null) {
                                                callback.onError(null, null, "应用包名为什么为空");
                                            }
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onError(null, null, "没有查到该应用的更新信息");
                                        }
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Closed after parsing, including when parsing threw, because the
                                // catch above does not rethrow.
                                responseBody.close();

                            } else {
                                if (callback != null) {
                                    callback.onError(null, null, "服务端返回空");
                                }
                            }
                            if (callback != null) {
                                callback.onAfter();
                            }

                        }
                    });
                } else {
                    isupdating = false;
                }
            }
        }
        else {
            // Without storage read permission nothing is checked or downloaded. MainActivity is
            // started as a new task only while no update info is pending.
            String infoupdate=Preferences.getUpdateInfo();
            if(infoupdate.isEmpty())
            {
                Intent intent = new Intent(MyService.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        }
    }

    /**
     * Returns the wlan0 hardware address as upper-case hex pairs joined by colons, cached in
     * wifimac after the first success. Wi-Fi is switched on if needed so the interface reports its
     * address, and switched back off afterwards if it had been off. Returns null when wlan0 has no
     * address, when no wlan0 is found, when the address is 02:00:00:00:00:00, or when any step
     * throws.
     */
    public String getNewMac() {
        try {
            if (wifimac == null || wifimac.equals("")) {
                WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                boolean closeFlag = false;
                // closeFlag true means Wi-Fi was already on and is left on. False means it was
                // turned on here and is turned off again on every exit below except an exception.
                if (!wifi.isWifiEnabled()) {
                    wifi.setWifiEnabled(true);
                    closeFlag = false;
                } else {
                    closeFlag = true;
                }
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface ni : interfaces) {
                    if (ni.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = ni.getHardwareAddress();
                        if (macBytes == null) {
                            if (!closeFlag) {
                                wifi.setWifiEnabled(false);
                            }
                            return null;
                        }

                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte is written as two hex digits and a colon, with negative
                            // bytes shown unsigned: {0x1A, 0xFF} becomes 1A:FF:, and the trailing
                            // colon is removed next.
                            res1.append(String.format("%02X:", b));
                        }
                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        if (!closeFlag) {
                            wifi.setWifiEnabled(false);
                        }
                        wifimac = res1.toString();
                        wifimac = wifimac.toUpperCase();
                        // That exact address is rejected, so wifimac stays null and the next call
                        // reads the interfaces again.
                        if (wifimac.equals("02:00:00:00:00:00")) {
                            wifimac = null;
                        }
                    }
                }
                // No wlan0 listed: Wi-Fi is switched back off here too.
                if (wifimac == null && !closeFlag) {
                    wifi.setWifiEnabled(false);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return wifimac;
    }

    /**
     * Runs one command in a new su shell after changing to curPwd. It returns a list with the
     * command echoed first, followed by every line of the shell's standard output; errors are
     * logged and leave the list partial. A command that mentions either switch file then triggers
     * LocalswitchChange, so the new switch state is read back and reported.
     */
    public ArrayList<String> execRootCmd(String cmd) {
        Log.i("执行命令",cmd);
        ArrayList<String> result = new ArrayList<>();
        DataOutputStream dos = null;
        DataInputStream dis = null;
        try {
            Process p = Runtime.getRuntime().exec("su");//经过Root处理的android系统即有su命令
            dos = new DataOutputStream(p.getOutputStream());
            dis = new DataInputStream(p.getInputStream());

            // cd is sent first so that relative paths in cmd resolve against the directory set by
            // an earlier cd command.
            dos.writeBytes("cd " + curPwd + "\n");
            dos.flush();

            result.add("执行命令： " + cmd);
            // A command that starts with "cd " stores the text after it as the new curPwd for
            // later calls.
            int index = cmd.startsWith("cd ") ? 0 : -1;
            if (-1 != index) {
                //cd命令换目录
                index += 3;//"cd "后面跟着目录名
                // For cmd "cd /data", index becomes 3, tmp gets the 5 characters after it and
                // curPwd becomes "/data". The cd itself is still sent below, so it also runs in
                // this shell.
                char[] tmp = new char[cmd.length() - index];
                System.arraycopy(cmd.toCharArray(), index, tmp, 0, cmd.length() - index);
                curPwd = new String(tmp);
            }
            dos.writeBytes(cmd + "\n");
            dos.flush();
            dos.writeBytes("exit\n");
            dos.flush();
            String line = null;

            // Reading stops when the shell ends after the exit line above. Only standard output is
            // collected; standard error is not read.
            while ((line = dis.readLine()) != null) {
                result.add(line);
            }
            p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
        // The intent carries from=MIIOT but no switch1/switch2 extras, so changeSources reads both
        // files back instead of taking the states from the intent.
        if (cmd.contains(kaiguan1) || cmd.contains(kaiguan2)) {
            Intent intent = new Intent(LocalswitchChange);
            intent.putExtra("from", "MIIOT");
            sendBroadcast(intent);
        }
        return result;
    }

    /**
     * Joins all lines of a UTF-8 file without separators, so a file holding "1" and a newline
     * returns "1", the value the switch checks compare against. A missing path or a directory
     * returns an empty string, which counts as off. A read error returns whatever was read before
     * it.
     */
    public String readShFile(String path) {
        String content = "";
        try {
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file),
                        "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                    content = content + line;
                }
                isr.close();
            } else {
                System.out.println("找不到指定的文件");
            }
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Starts the package's launcher activity as a new task. A package with no launch intent gives
     * null, and the exception that follows is caught and logged, so nothing opens.
     */
    public void openApp(String packageName) {
        try {
            Log.i("Constant", "Try to open app: " + packageName);
            Intent it = getPackageManager().getLaunchIntentForPackage(packageName);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only for an installed package whose ApplicationInfo is enabled. A null or empty name,
     * an unknown package (NameNotFoundException) and any other error all give false.
     */
    public boolean isApplicationAvailable(String packagename) {
        if (packagename == null || packagename.isEmpty()) {
            return false;
        }
        try {
            final PackageManager packageManager = getPackageManager();

            boolean installFlag = false;
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (info.enabled) {
                    installFlag = true;
                }
            } catch (PackageManager.NameNotFoundException e) {//抛出找不到的异常，说明该程序已经被卸载
                installFlag = false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return installFlag;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Overload used for DP commands such as wakeUp or the DPAD keys. It puts msg in the
     * com.sylanor.action.base extra and limits delivery to the package set on the intent.
     */
    public void sendBroadcast(String msg) {
        Intent intent = new Intent("com.sylanor.action.base");
        intent.putExtra("com.sylanor.action.base_extra", msg);
        intent.setPackage("com.yijiayin.yjyservice");
        sendBroadcast(intent);
    }

    /**
     * Reads the int low byte first: 0x0101A8C0 gives 192.168.1.1. The & 0xFF after each shift
     * drops sign-extended bits, so negative ints still give parts from 0 to 255.
     */
    private static String intToIp(int i) {

        return (i & 0xFF) + "." +

                ((i >> 8) & 0xFF) + "." +

                ((i >> 16) & 0xFF) + "." +

                (i >> 24 & 0xFF);
    }

    /**
     * Reads only the first byte of the file and returns true when it is 49, the character code of
     * '1'. A missing or empty file, or any IO error, gives false.
     */
    boolean readNodeData(String nodePath){
        boolean result = false;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(nodePath, "r");
            byte data = raf.readByte();
            raf.close();
            if(49 == data){
                result = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Mutes playback. On Android 6.0 and later, U9 saves the current music index in currentvolume
     * (only when it is not already 0) and sets music and alarm to 0, while other types use
     * ADJUST_MUTE on both streams. Older versions switch the ringer to silent. DP 5 true is
     * reported only when the SDK and the music player are both available.
     */
    public void silentSwitchOn() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (mAudioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (Preferences.getDeviceType().equals("U9")) {
                    if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                        currentvolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, AudioManager.FLAG_SHOW_UI);
                } else {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI);
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI);
                }
            } else {
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
            if (ioTSDKManager != null && MiApplication.getmusicplayer() != null) {

                int timestamp = (int) System.currentTimeMillis();
                DPEvent dpEvent = new DPEvent(5, (byte) 0, true, timestamp);
                ioTSDKManager.sendDP(dpEvent);
            }

        }


    }

    /**
     * Undoes silentSwitchOn. On U9 the music index is restored from currentvolume only when it is
     * 0 now; if it is not 0 it is just remembered, so a volume raised in the meantime is kept.
     * Other types unmute, and older versions return the ringer to normal.
     */
    public void silentSwitchOff() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (mAudioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (Preferences.getDeviceType().equals("U9")) {
                    // Example: muting at index 8 saved 8 and set 0; unmuting then sees 0 and sets
                    // music and alarm back to 8.
                    if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                        currentvolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    } else {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentvolume, AudioManager.FLAG_SHOW_UI);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentvolume, AudioManager.FLAG_SHOW_UI);
                    }
                } else {

                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI);
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI);


                }
            } else {
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }

            if (ioTSDKManager != null && MiApplication.getmusicplayer() != null) {

                int timestamp = (int) System.currentTimeMillis();
                DPEvent dpEvent = new DPEvent(5, (byte) 0, false, timestamp);
                ioTSDKManager.sendDP(dpEvent);
            }


        }


    }

    /**
     * Sets the music stream from a percentage and records the percentage in zone1volume. ismijia1
     * makes the VOLUME_CHANGED broadcast this causes leave zone1volume as set here.
     */
    public void setVolume_zone1(int volume) {
        zone1volume = volume;
        ismijia1 = true;
        AudioManager audiomanage = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxvolume1 = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // This local index shadows the field. With a maximum of 15, 50 percent gives 15 * 50 / 100
        // = 7, and 99 percent gives 14, since integer division rounds down.
        int zone1volume = maxvolume1 * volume / 100;
        audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, zone1volume,
                AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Second-zone counterpart of setVolume_zone1, using the alarm stream on U9 and the
     * notification stream on every other type.
     */
    public void setVolume_zone2(int volume) {
        zone2volume = volume;
        ismijia2 = true;
        AudioManager audiomanage = (AudioManager) getSystemService(AUDIO_SERVICE);

        int stream=AudioManager.STREAM_NOTIFICATION;
        if(Preferences.getDeviceType().equals("U9"))
        {
            stream=AudioManager.STREAM_ALARM;
        }
        int maxvolume = audiomanage.getStreamMaxVolume(stream);
        // Local index that shadows the static currentvolume used by the silent switch: 40 percent
        // of a maximum of 7 gives 2.
        int currentvolume = maxvolume * volume / 100   ;
        Log.d("setVolumenew","volume"+currentvolume+" maxvolume"+maxvolume);
        audiomanage.setStreamVolume(stream,
                currentvolume, AudioManager.FLAG_SHOW_UI);
    }

    public interface OnMyServiceListener {

        public void BindMiAccount();

        public void UnBindMiAccount();

        public void onBindMiService();

        public void CheckBindListener(boolean isBinding);

        public void onRestMiService();
    }

    /**
     * On Android 8.0 and later the service puts itself in the foreground each time it is started,
     * using a low-importance channel that plays no sound; earlier versions skip this. Creating a
     * channel whose id already exists leaves that channel in place.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channelId = getString(R.string.app_name);
            String channelDescription = "";

            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01_yjy", channelId, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel); //必须要有这步
            // Notification id 1 is reused, so repeated starts update the same notification instead
            // of adding another.
            startForeground(1, new Notification.Builder(this)
                    .setOnlyAlertOnce(true)
                    .setDefaults(8)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId("my_channel_01_yjy")
                    .build()); //绑定（结合）通知栏


        }


        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Unregisters both receivers, releases the application's service bindings, then ends the whole
     * process with System.exit. Every static field, ioTSDKManager included, therefore starts over
     * on the next launch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(changeSourcesReceiver);
        unregisterReceiver(screenStatusReceiver);
        MiApplication.unbindservice_voice();
        MiApplication.unbindservice();
        System.exit(0);
    }

    /**
     * Dispatches on the action. Everything that reports a DP runs only while ioTSDKManager exists,
     * and connectivity changes are handled only while it is still null, to retry startDevice.
     * Update and download-complete actions are checked afterwards in either state.
     */
    private class changeSources extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "接收到广播" + action);
            // Because of this condition, zone and source broadcasts received before the SDK starts
            // do not update isopenzone2, currenttype or currenttypeNew either.
            if (ioTSDKManager != null && action!=null) {

                try {
                    // A scene number from the broadcast (default 0) is reported as DP 116. A DP
                    // 116 command does the reverse by broadcasting com.sylanor.MIIOT.excuteScene.
                    if ("com.sylanor.MIIOT.excuteScene.triger".equals(action)) {
                        int scene = intent.getIntExtra("value", 0);
                        if(ioTSDKManager!=null)
                        {
                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dpEvent = new DPEvent(116, (byte) 1, scene, timestamp);
                            ioTSDKManager.sendDP(dpEvent);
                        }


                    }
                    else
                    if(LocalswitchChange.equals(action)) {

                        // A broadcast marked from MIIOT supplies the states as extras only when
                        // both switch1 and switch2 are present. Otherwise, and for any other
                        // sender, both switch files are read back.
                        if("MIIOT".equals(intent.getStringExtra("from")))
                        {
                            if(intent.hasExtra("switch1")&&intent.hasExtra("switch2"))
                            {
                                if(intent.hasExtra("switch1"))
                                {
                                    boolean issw1open=intent.getBooleanExtra("switch1",false);
                                    if(issw1open)
                                    {
                                        switchone = true;
                                    }
                                    else {
                                        switchone = false;
                                    }

                                }
                                if(intent.hasExtra("switch2"))
                                {
                                    boolean issw2open=intent.getBooleanExtra("switch2",false);
                                    if(issw2open)
                                    {
                                        switchtwo = true;
                                    }
                                    else {
                                        switchtwo = false;
                                    }

                                }

                            }
                            else {
                                if ((readShFile(kaiguan1).equals("1"))) {
                                    switchone = true;
                                } else {
                                    switchone = false;
                                }
                                if ((readShFile(kaiguan2).equals("1"))) {
                                    switchtwo = true;
                                } else {
                                    switchtwo = false;
                                }
                            }
                        }
                        else {
                            if ((readShFile(kaiguan1).equals("1"))) {
                                switchone = true;
                            } else {
                                switchone = false;
                            }
                            if ((readShFile(kaiguan2).equals("1"))) {
                                switchtwo = true;
                            } else {
                                switchtwo = false;
                            }
                        }


                        // Both switch DPs go out in one sendDP call with the same timestamp, even
                        // when only one switch changed.
                        if(ioTSDKManager!=null)
                        {
                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dp114 = new DPEvent(114, (byte) 0, switchone, timestamp);
                            DPEvent dp115 = new DPEvent(115, (byte) 0, switchtwo, timestamp);
                            ioTSDKManager.sendDP(dp114,dp115);
                        }
                    }
                    else
                    if (action.equals("com.sylanor.musicplayer.start")) {
                        // 播放器开始播放
                        if (ioTSDKManager!=null && MiApplication.getmusicplayer() != null) {
                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dpEvent = new DPEvent(2, (byte) 0, true, timestamp);

                            // Along with DP 2 true, the player's track duration is sent as DP 13,
                            // cast to int.
                            DPEvent dpEvent1 = new DPEvent(13, (byte) 1, (int) MiApplication.getmusicplayer().getDuration(), timestamp);

                            ioTSDKManager.sendDP(dpEvent,dpEvent1);

                        }

                    } else if (action.equals("com.sylanor.musicplayer.pause")) {
                        // 播放器暂停播放
                        if(ioTSDKManager!=null)
                        {

                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dpEvent = new DPEvent(2, (byte) 0, false, timestamp);

                            ioTSDKManager.sendDP(dpEvent);

                        }
                    } else if (action.equals("com.sylanor.musicplayer.stop")) {
                        //播放器停止播放
                        if(ioTSDKManager!=null)
                        {
                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dpEvent = new DPEvent(2, (byte) 0, false, timestamp);

                            ioTSDKManager.sendDP(dpEvent);

                        }
                    } else if (action.equals("com.sylanor.musicplayer.Modechanged")) {
                        int playmode = -1;
                        try {
                            if (MiApplication.getmusicplayer() != null) {
                                playmode = MiApplication.getmusicplayer().getplayMode();
                            }
                            if(ioTSDKManager!=null)
                            {
                                int timestamp = (int) System.currentTimeMillis();
                                int modevalue=2;
                                // Player mode to reported value: 0 becomes 2, 1 becomes 0, 2
                                // becomes 1 and 3 stays 3; anything else, including -1 when there
                                // is no player, stays 2. DP 8 commands apply the inverse, so a
                                // command of 2 sets mode 0, which is then reported back as 2.
                                switch (playmode)
                                {
                                    case 0:
                                        modevalue=2;
                                        break;
                                    case 1:
                                        modevalue=0;
                                        break;
                                    case 2:
                                        modevalue=1;
                                        break;
                                    case 3:
                                        modevalue=3;
                                        break;
                                }
                                DPEvent dpEvent = new DPEvent(8, (byte) 3, modevalue, timestamp);
                                ioTSDKManager.sendDP(dpEvent);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (action.equals("com.sylanor.musicplayer.startnew")) {
                        // 播放器开始播放
                        if (ioTSDKManager!=null) {

                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dpEvent = new DPEvent(104, (byte) 0, true, timestamp);

                            ioTSDKManager.sendDP(dpEvent);

                        }
                    } else if (action.equals("com.sylanor.musicplayer.pausenew")) {
                        // 播放器暂停播放
                        if(ioTSDKManager!=null)
                        {
                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dpEvent = new DPEvent(104, (byte) 0, false, timestamp);
                            ioTSDKManager.sendDP(dpEvent);

                        }
                    } else if (action.equals("com.sylanor.musicplayer.stopnew")) {
                        //播放器停止播放
                        if(ioTSDKManager!=null)
                        {
                            {

                                int timestamp = (int) System.currentTimeMillis();
                                DPEvent dpEvent = new DPEvent(104, (byte) 0, false, timestamp);
                                ioTSDKManager.sendDP(dpEvent);

                            }
                        }
                    } else if (action.equals("com.sylanor.musicplayer.Modechangednew")) {
                        int playmode = 0;
                        if (MiApplication.getmusicplayer() != null) {
                            playmode = MiApplication.getmusicplayer().getplayModenew();
                        }

                        // playmodenew remembers the second-zone mode; it becomes 0 when the player
                        // is unavailable. The mapping below matches the first zone's but goes to
                        // DP 105.
                        playmodenew = playmode;

                        if(ioTSDKManager!=null)
                        {

                            int timestamp = (int) System.currentTimeMillis();
                            int modevalue=2;
                            switch (playmode)
                            {
                                case 0:
                                    modevalue=2;
                                    break;
                                case 1:
                                    modevalue=0;
                                    break;
                                case 2:
                                    modevalue=1;
                                    break;
                                case 3:
                                    modevalue=3;
                                    break;
                            }
                            DPEvent dpEvent = new DPEvent(105, (byte) 3, modevalue, timestamp);
                            ioTSDKManager.sendDP(dpEvent);
                        }
                    } else if (action.equals("com.sylanor.musicplayer.changenew")) {

                        //歌曲改变
                        String data = "";
                        try {
                            if (MiApplication.getmusicplayer() != null) {
                                data = MiApplication.getmusicplayer().getPlayingMusicnew();
                            }

                            if(ioTSDKManager!=null)
                            {
                                int timestamp = (int) System.currentTimeMillis();
                                // The playing track JSON is parsed into MusicInfo and only its
                                // title is reported, as DP 107. If the string is unusable, parsing
                                // or getTitle throws, and the catch below logs it.
                                MusicInfo musicInfo=JSON.parseObject(data,MusicInfo.class);
                                DPEvent dpEvent = new DPEvent(107, (byte) 2,musicInfo.getTitle(), timestamp);
                                ioTSDKManager.sendDP(dpEvent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (action.equals("com.sylanor.openzone2")) {
                        //副屏开启
                        isopenzone2 = true;
                        // isopenzone2 changes before the report, so DP 104, 105 and 108 commands
                        // on U9 see the new state even without an audio source API.
                        if(ioTSDKManager!=null) {

                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dpEvent = new DPEvent(102, (byte) 0, true, timestamp);

                            ioTSDKManager.sendDP(dpEvent);


                        }
                    } else if (action.equals("com.sylanor.closezone2")) {
                        //副屏关闭
                        isopenzone2 = false;
                        if(ioTSDKManager!=null)
                        {

                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dpEvent = new DPEvent(102, (byte) 0, false, timestamp);
                            ioTSDKManager.sendDP(dpEvent);


                        }
                    } else if ("com.sylanor.openzone2.sync".equals(action)) {
                        //副屏同步打开
                        isopenzone2 = true;
                        // The .sync variants set the same flag and send the same DP 102 as
                        // openzone2 and closezone2.
                        if(ioTSDKManager!=null)
                        {

                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dpEvent = new DPEvent(102, (byte) 0, true, timestamp);

                            ioTSDKManager.sendDP(dpEvent);
                        }
                    } else if ("com.sylanor.closezone2.sync".equals(action)) {
                        //副屏同步关闭

                        isopenzone2 = false;
                        if(ioTSDKManager!=null)
                        {

                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dpEvent = new DPEvent(102, (byte) 0, false, timestamp);

                            ioTSDKManager.sendDP(dpEvent);


                        }

                    } else if ("com.sylanor.voiceassistant.restart".equals(action)) {
                        //语音助手重启
                        MiApplication.unbindservice_voice();
                        // Drops the voice assistant binding, then calls getvoiceassistant again.
                        MiApplication.getvoiceassistant();

                    } else if (action.equals("com.sylanor.musicplayer.musiclistchangednew")) {
                        int listtype = 1;
                        if (intent.hasExtra("listType")) {
                            // An explicit listType extra wins over asking the player, and a
                            // RemoteException from the player leaves the default of 1.
                            listtype = intent.getIntExtra("listType", 1);
                        } else {
                            if (MiApplication.getmusicplayer() != null) {
                                try {
                                    listtype = MiApplication.getmusicplayer().getplaylisttypenew();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        int currentPlayingtypenew=0;
                        // List types 1, 2 and 3 are reported as 0, 1 and 2 on DP 117, and any
                        // other type as 0. Bluetooth and aux are reported as 3 and 4 by their own
                        // branches.
                        switch (listtype)
                        {
                            case 1:
                                currentPlayingtypenew=0;
                                break;
                            case 2:
                                currentPlayingtypenew=1;
                                break;
                            case 3:
                                currentPlayingtypenew=2;
                                break;
                        }

                        if(ioTSDKManager!=null)
                        {

                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dpEvent = new DPEvent(117, (byte) 3,currentPlayingtypenew, timestamp);

                            ioTSDKManager.sendDP(dpEvent);
                        }

                    } else if (action.equals("com.sylanor.musicplayer.musiclistchanged")) {
                        int listtype = 1;
                        if (intent.hasExtra("listType")) {
                            listtype = intent.getIntExtra("listType", 1);
                        } else {
                            if (MiApplication.getmusicplayer() != null) {
                                try {
                                    listtype = MiApplication.getmusicplayer().getplaylisttype();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        int currentPlayingtype=0;
                        // First-zone list types map 1 to 1, 2 to 4 and 3 to 5 on DP 6, and others
                        // to 0; bluetooth and aux report 3 and 2 elsewhere. The DP 6 command
                        // handler turns 1, 4 and 5 into play list types 11, 21 and 31.
                        switch (listtype)
                        {
                            case 1:
                                currentPlayingtype=1;
                                break;
                            case 2:
                                currentPlayingtype=4;
                                break;
                            case 3:
                                currentPlayingtype=5;
                                break;
                        }

                        if(ioTSDKManager!=null)
                        {

                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dpEvent = new DPEvent(6, (byte) 3, currentPlayingtype, timestamp);

                            ioTSDKManager.sendDP(dpEvent);
                        }
                    } else if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {

                        // Vibrate counts as silent, so DP 5 reports true for both silent and
                        // vibrate and false only for normal ringing.
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        int currentMode = audioManager.getRingerMode();
                        boolean issilent=false;
                        switch (currentMode) {
                            case AudioManager.RINGER_MODE_SILENT:
                                issilent=true;
                                Log.e("TAG", "静音");
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                issilent=true;
                                Log.e("TAG", "震动");
                                break;
                            case AudioManager.RINGER_MODE_NORMAL:
                                issilent=false;
                                Log.e("TAG", "铃声");
                                break;
                        }
                        if(ioTSDKManager!=null && MiApplication.getmusicplayer()!=null)
                        {
                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dpEvent = new DPEvent(5, (byte) 0, issilent, timestamp);
                            ioTSDKManager.sendDP(dpEvent);
                        }


                    } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                        // 音量改变
                        AudioManager audiomanage = (AudioManager) context.getSystemService(AUDIO_SERVICE);
                        // The stream type comes from the broadcast extra, or -1 when the extra is
                        // missing.
                        int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                        int maxvolume = audiomanage
                                .getStreamMaxVolume(streamType);
                        // Percent of the stream's maximum: index 10 of 15 gives 66.
                        int currentvolume = audiomanage.getStreamVolume(streamType) * 100 / maxvolume;
                        if (streamType == AudioManager.STREAM_MUSIC) {
                            // A change made by setVolume_zone1 only clears the flag, and any other
                            // change is copied into zone1volume. Only the first broadcast after
                            // the setter is skipped.
                            if (ismijia1) {
                                ismijia1 = false;
                            } else {
                                zone1volume = currentvolume;
                                Log.e("Myservice", "AudioManager.STREAM_MUSIC  " + currentvolume);

                            }

                        } else if (streamType == AudioManager.STREAM_ALARM || streamType == AudioManager.STREAM_NOTIFICATION) {
                            // Alarm and notification both count as zone two, whatever the device
                            // type.
                            if (ismijia2) {
                                ismijia2 = false;
                            } else {
                                zone2volume = currentvolume;
                                Log.e("Myservice", "AudioManager.STREAM_ALARM || AudioManager.STREAM_NOTIFICATION  " + streamType + "  " + currentvolume);
                                if (Preferences.getDeviceType().equals("SFQK8")) {

                                }
                                else if(Preferences.getDeviceType().equals("U9"))
                                {

                                }
                                else {

                                }
                            }
                        }


                    } else if (action.equals("com.sylanor.voiceAssistant.setwakeup")) {
                        boolean open = intent.getBooleanExtra("setwakeup", true);
                        if (open) {

                        } else {


                        }
                    } else if ("com.sylanor.audiosource.local".equals(action)) {
                        int listtype = 1;
                        if (MiApplication.getmusicplayer() != null) {
                            try {
                                listtype = MiApplication.getmusicplayer().getplaylisttype();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        // Reports local (value 1 on DP 6) only when the last source was not 1,
                        // then stores the player's list type. Repeated local broadcasts while
                        // currenttype is 1 send nothing.
                        if(ioTSDKManager!=null && currenttype!=1)
                        {
                            currenttype=listtype;
                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dpEvent = new DPEvent(6, (byte) 3, 1, timestamp);
                            ioTSDKManager.sendDP(dpEvent);
                        }

                    } else if ("com.sylanor.audiosource.bluetooth".equals(action)) {
                        // Bluetooth is value 3 and aux value 2 on DP 6, the same numbers the DP 6
                        // command handler turns back into the bluetooth and aux actions.
                        currenttype = 6;

                        if(ioTSDKManager!=null)
                        {
                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dpEvent = new DPEvent(6, (byte) 3, 3, timestamp);
                            ioTSDKManager.sendDP(dpEvent);
                        }

                    } else if ("com.sylanor.audiosource.aux".equals(action)) {
                        currenttype = 7;
                        if(ioTSDKManager!=null)
                        {
                            int timestamp = (int) System.currentTimeMillis();
                            DPEvent dpEvent = new DPEvent(6, (byte) 3, 2, timestamp);
                            ioTSDKManager.sendDP(dpEvent);
                        }

                    }
                    else
                        if ("com.sylanor.audiosource.localnew".equals(action)) {
                            int listtype = 1;
                            if (MiApplication.getmusicplayer() != null) {
                                try {
                                    listtype = MiApplication.getmusicplayer().getplaylisttypenew();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            int currentPlayingtypenew=0;
                            // Stores the raw list type and reports it as 0, 1 or 2 on DP 117, like
                            // musiclistchangednew.
                            currenttypeNew=listtype;
                            switch (listtype)
                            {
                                case 1:
                                    currentPlayingtypenew=0;
                                    break;
                                case 2:
                                    currentPlayingtypenew=1;
                                    break;
                                case 3:
                                    currentPlayingtypenew=2;
                                    break;
                            }
                            if(ioTSDKManager!=null )
                            {
                                int timestamp = (int) System.currentTimeMillis();
                                DPEvent dpEvent = new DPEvent(117, (byte) 3, currentPlayingtypenew, timestamp);
                                ioTSDKManager.sendDP(dpEvent);
                            }

                        } else if ("com.sylanor.audiosource.bluetoothnew".equals(action)) {
                            // Bluetooth is 3 and aux 4 on DP 117, the values the DP 117 command
                            // handler acts on.
                            currenttypeNew = 6;

                            if(ioTSDKManager!=null)
                            {
                                int currentPlayingtypenew=3;
                                int timestamp = (int) System.currentTimeMillis();
                                DPEvent dpEvent = new DPEvent(117, (byte) 3,currentPlayingtypenew, timestamp);

                                ioTSDKManager.sendDP(dpEvent);

                            }

                        } else if ("com.sylanor.audiosource.auxnew".equals(action)) {
                            currenttypeNew = 7;
                            if(ioTSDKManager!=null )
                            {

                                int currentPlayingtypenew=4;
                                int timestamp = (int) System.currentTimeMillis();
                                DPEvent dpEvent = new DPEvent(117, (byte) 3,currentPlayingtypenew, timestamp);

                                ioTSDKManager.sendDP(dpEvent);

                            }

                        }
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }

            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Reached only before the SDK exists. A new connection retries startDevice and
                // runs an update check whose callback ignores the result.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getActiveNetworkInfo();
                boolean isconnect = ni != null && ni.isConnected();
                if (isconnect) {
                    startDevice();

                    getAppUpdate(new HttpCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e, String msg) {

                        }

                        @Override
                        public void onResponse(String bean) {

                        }
                    });

                }
            }
            // Handled in both SDK states, because this is a separate if after the main chain.
            if ("com.sylanor.app.update".equals(action)) {
                getAppUpdate(new HttpCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e, String msg) {

                    }

                    @Override
                    public void onResponse(String bean) {

                    }
                });
            } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // Only the download recorded in update info counts, so another download or an id
                // of -1 is ignored. Empty or id-less update info throws a JSONException, which is
                // caught, and nothing is installed.
                long downloadid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                try {
                    JSONObject jsonObject = new JSONObject(Preferences.getUpdateInfo());
                    long downloadId = jsonObject.getLong("downloadId");
                    if (downloadid == downloadId) {
                        DownloadManager.Query query = new DownloadManager.Query();
                        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        query.setFilterById(downloadid);
                        Cursor c = downloadManager.query(query);
                        if (c != null) {
                            try {
                                if (c.moveToFirst()) {
                                    int fileUriIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                                    String fileUri = "";
                                    // Above Android 6.0 the local file comes from the local URI
                                    // column, parsed to a path; older versions read the local
                                    // filename column directly.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                        fileUriIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                                        Uri uri = Uri.parse(c.getString(fileUriIdx));
                                        fileUri = uri.getPath();
                                    } else {
                                        fileUri = c.getString(fileUriIdx);
                                    }


                                    // Only a successful download whose file still exists is passed
                                    // to installapp, which checks the update info and the
                                    // signature again.
                                    int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                        File file = new File(fileUri);
                                        if (file.exists()) {
                                            installapp(file.getAbsolutePath());

                                        }

                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                c.close();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    }


    /**
     * Creates the SDK manager once with the given keys; later calls do nothing while ioTSDKManager
     * is set, even with different keys. Its isOffline hook answers from the active network, and
     * iotcallback receives every SDK event.
     */
    public void initTUYAsdk(String pid, String uuid, String authkey) {

        if (ioTSDKManager == null) {
            Log.e("tuya", "初始化涂鸦SDK");

            ioTSDKManager = new IoTSDKManager(MiApplication.application) {
                @Override
                protected boolean isOffline() {
                    //网络状态回调
                    ConnectivityManager cm = (ConnectivityManager) MyService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    boolean isconnect = ni != null && ni.isConnected();
                    return !isconnect;
                }
            };
            // SDK data is kept under a fixed sdcard directory. The keys are passed as given, so
            // empty strings are not checked here.
            ioTSDKManager.initSDK("/sdcard/tuya_iot/", pid, uuid, authkey, "1.3.16", iotcallback);
        }
    }

    /**
     * Asks the server for the device keys, using the Wi-Fi MAC as the state parameter. With no MAC
     * nothing is sent and the callback is never called. A complete reply is saved to Preferences
     * and starts the SDK, while an empty array or a network failure marks the device as not
     * active.
     */
    public void getUUID(final HttpCallback<String> callback) {
        String mac = getNewMac();
        if (mac != null) {
            try {
                Log.e("tuya", "通过mac获取uuid:" + mac);
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                try {
                    builder.sslSocketFactory(new SSLSocketFactoryCompat());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                OkHttpClient client = builder.build();
                // The MAC from getNewMac contains colons, for example 1A:2B:3C:4D:5E:6F, and is
                // appended as it is.
                Request request = new Request.Builder().url(Preferences.getServerUrl() + "/client/yjytuyakey?state=" + mac).get().build();
                if (callback != null) {
                    callback.onBefore(request);
                }
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        Log.e("tuya", "获取涂鸦key失败，请稍后重试");
                        notactive = true;
                        MyService.this.sendBroadcast(new Intent("com.sylanor.tuya.notactive"));
                        if (callback != null) {
                            callback.onError(null, null, "请检查网络");
                            callback.onAfter();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            try {
                                JSONArray jsonRequest = new JSONArray(responseBody.string());
                                // the response carries the device auth key, so only its size is logged
                                Log.e("tuya", "key response size: " + jsonRequest.length());
                                if (jsonRequest.length() > 0) {
                                    JSONObject jsonObject = jsonRequest.getJSONObject(0);
                                    String authkey = jsonObject.optString("authkey");
                                    String uuid = jsonObject.optString("uuid");
                                    String pid = jsonObject.optString("pid");
                                    // All three keys must be non-empty before they are saved. A
                                    // partial reply calls onError with an empty message and leaves
                                    // notactive unchanged.
                                    if (authkey != null && !authkey.isEmpty() && uuid != null && !uuid.isEmpty() && pid != null && !pid.isEmpty()) {
                                        Preferences.savetyauthkey(authkey);
                                        Preferences.savetyuuid(uuid);
                                        Preferences.savetypid(pid);
                                        initTUYAsdk(pid, uuid, authkey);
                                        if (callback != null) {
                                            callback.onResponse(jsonObject.toString());
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onError(null, null, "");
                                        }
                                    }
                                } else {
                                    // An empty array means the server returned no keys for this
                                    // MAC.
                                    notactive = true;
                                    MyService.this.sendBroadcast(new Intent("com.sylanor.tuya.notactive"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            responseBody.close();
                        }
                        if (callback != null) {
                            callback.onAfter();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives SDK events. Each DP command is handled on MiApplication's pool and then echoed back
     * with sendDP. Activation and MQTT status changes push DPs 101 and 113.
     */
    IoTSDKManager.IoTCallback iotcallback = new IoTSDKManager.IoTCallback() {
        @Override
        public void onDpEvent(DPEvent dpEvent) {
            Log.e("tuya", "初始化涂鸦SDK" + dpEvent.toString());

            // The switch below runs later on a pool thread, while the sendDP at the end of
            // onDpEvent reports the received value straight away, whether or not the action has
            // finished. A value of an unexpected type makes its cast throw, which the catch logs.
            MiApplication.poolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (dpEvent.dpid) {
                            case 1:
                                // DP 1 true sends wakeUp to the other package. False stops voice
                                // wake-up, waits a second, stops the player, takes music focus
                                // with no listener and sends goToSleep.
                                boolean poweron=(boolean)dpEvent.value;
                                if(poweron)
                                {
                                    MyService.this.sendBroadcast("wakeUp");
                                }
                                else
                                {
                                    try {

                                        MiApplication.getvoiceassistant().stopwakeup();
                                        Thread.sleep(1000);
                                        if(MiApplication.getmusicplayer()!=null)
                                        {
                                            MiApplication.getmusicplayer().stop();
                                        }
                                        AudioManager audio = (AudioManager) MiApplication.application.getSystemService(Context.AUDIO_SERVICE);
                                        audio.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                        MyService.this.sendBroadcast("goToSleep");



                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 2:
                                if (MiApplication.getmusicplayer() != null) {
                                    boolean isplay=(boolean)dpEvent.value;
                                    if(isplay)
                                    {
                                        MiApplication.getmusicplayer().play();
                                    }
                                    else
                                    {
                                        // Pausing sends com.sylanor.voiceAssistant.notResumePlay
                                        // first, then pauses, then requests music focus with no
                                        // listener.
                                        Intent intent=new Intent("com.sylanor.voiceAssistant.notResumePlay");
                                        MiApplication.application.sendBroadcast(intent);
                                        MiApplication.getmusicplayer().pause();
                                        AudioManager audio = (AudioManager) MiApplication.application.getSystemService(Context.AUDIO_SERVICE);
                                        audio.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                                    }

                                }
                                break;
                            case 3:
                                if (MiApplication.getmusicplayer() != null) {
                                    // 0 goes to the previous track and any other number to the
                                    // next one.
                                    int setmusic=(Integer)dpEvent.value;
                                    if(setmusic==0) {
                                        MiApplication.getmusicplayer().previous();
                                    }
                                    else {
                                        MiApplication.getmusicplayer().next();
                                    }

                                }
                                break;
                            case 4:
                                // Percent of the music stream: 30 with a maximum of 15 gives 4.
                                int setvolume=(Integer)dpEvent.value;
                                AudioManager audiovolume = (AudioManager) MiApplication.application.getSystemService(Context.AUDIO_SERVICE);
                                audiovolume.setStreamVolume(AudioManager.STREAM_MUSIC,
                                        audiovolume.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * setvolume / 100, AudioManager.FLAG_SHOW_UI);
                                break;
                            case 5:
                                // DP 5 true mutes through silentSwitchOn and false unmutes; each
                                // of those reports DP 5 itself when the player is present.
                                boolean issilent=(boolean)dpEvent.value;
                                if(issilent)
                                {
                                    silentSwitchOn();
                                }
                                else
                                {
                                    silentSwitchOff();
                                }
                                break;
                            case 6:
                            if(MiApplication.getmusicplayer()!=null)
                            {
                                // Values 1, 4 and 5 select play list types 11, 21 and 31, and any
                                // other unlisted value selects 41. Value 2 broadcasts the aux
                                // source and shows the home screen. Value 3 opens the first
                                // installed of three listed packages, then broadcasts the
                                // bluetooth source. The source broadcasts come back to
                                // changeSources, which reports DP 6.
                                int setmusiclist=(Integer)dpEvent.value;
                                if(setmusiclist==1)
                                {
                                    MiApplication.getmusicplayer().setplaylisttype(11);
                                }
                                else if(setmusiclist==2)
                                {
                                    try {
                                        Intent intentaux=new Intent("com.sylanor.audiosource.aux");
                                        MiApplication.application.sendBroadcast(intentaux);
                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addCategory(Intent.CATEGORY_HOME);
                                        MiApplication.application.startActivity(intent);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                else if(setmusiclist==3)
                                {
                                    if (isApplicationAvailable("com.sylanor.audiosourceapi")) {
                                        openApp("com.sylanor.audiosourceapi");
                                    } else if(isApplicationAvailable("com.dfzt.btmusic")) {
                                        openApp("com.dfzt.btmusic");
                                    }
                                    else if(isApplicationAvailable("com.est.bluetooth")) {
                                        openApp("com.est.bluetooth");
                                    }


                                    Intent intentaux=new Intent("com.sylanor.audiosource.bluetooth");
                                    MiApplication.application.sendBroadcast(intentaux);
                                }
                                else if(setmusiclist==4)
                                {
                                    MiApplication.getmusicplayer().setplaylisttype(21);
                                }
                                else if(setmusiclist==5)
                                {
                                    MiApplication.getmusicplayer().setplaylisttype(31);
                                }
                                else
                                {
                                    MiApplication.getmusicplayer().setplaylisttype(41);
                                }
                            }

                                break;
                            case 8:
                                if(MiApplication.getmusicplayer()!=null)
                                {
                                    // Command value to player mode: 0 becomes 1, 1 becomes 2, 3
                                    // stays 3 and anything else becomes 0. This is the inverse of
                                    // the Modechanged report mapping.
                                    int playmode=(Integer)dpEvent.value;
                                    if(playmode==0) {
                                        MiApplication.getmusicplayer().setplayMode(1);
                                    }
                                    else if(playmode==1) {
                                        MiApplication.getmusicplayer().setplayMode(2);
                                    }
                                    else if(playmode==3) {
                                        MiApplication.getmusicplayer().setplayMode(3);
                                    }
                                    else {
                                        MiApplication.getmusicplayer().setplayMode(0);
                                    }
                                }


                                break;
                            case 12:
                                // Seconds from the command become milliseconds: 90 seeks to 90000.
                                int settime= (int) dpEvent.value;
                                if(MiApplication.getmusicplayer()!=null)
                                {
                                    MiApplication.getmusicplayer().setSeekTo(settime*1000);
                                }

                                break;
                            case 15:
                                // true broadcasts com.sylanor.music.welcome; false only pauses the
                                // player.
                                boolean isplayspeaker= (boolean) dpEvent.value;
                                if(isplayspeaker)
                                {


                                    Intent intentsound=new Intent("com.sylanor.music.welcome");
                                    MiApplication.application.sendBroadcast(intentsound);
                                }
                                else {
                                    if(MiApplication.getmusicplayer()!=null)
                                    {
                                        MiApplication.getmusicplayer().pause();
                                    }
                                }
                                Log.e("tuyazhineng","播放欢迎词"+isplayspeaker);
                                break;
                            case 101:

                                break;
                            case 102:
                                // Rebroadcast as openzone2 or closezone2, which changeSources
                                // handles by updating isopenzone2 and reporting DP 102.
                                boolean iszone2open=(boolean)dpEvent.value;
                                if(iszone2open)
                                {

                                    Intent iopenzone2=new Intent("com.sylanor.openzone2");
                                    MiApplication.application.sendBroadcast(iopenzone2);
                                }
                                else
                                {
                                    Intent iopenzone2=new Intent("com.sylanor.closezone2");
                                    MiApplication.application.sendBroadcast(iopenzone2);
                                }
                                break;
                            case 103:
                                // Non-empty text is passed on in the speaktext extra; empty text
                                // does nothing.
                                String speakertext=(String) dpEvent.value;
                                if(speakertext!=null&&!speakertext.isEmpty()) {
                                    try {
                                        Intent intentsound=new Intent("com.sylanor.voiceassistant.speak");
                                        intentsound.putExtra("speaktext",speakertext);
                                        MyService.this.sendBroadcast(intentsound);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }


                                break;
                            case 104:
                                if(MiApplication.getmusicplayer()!=null) {
                                    // Second-zone play or pause. On SFQK8 it acts only when the
                                    // system property persist.sys.audio.double reads "1".
                                    if(Preferences.getDeviceType().equals("SFQK8")) {
                                        Process process = Runtime.getRuntime().exec("getprop  persist.sys.audio.double");
                                        InputStreamReader ir = new InputStreamReader(process.getInputStream());
                                        BufferedReader input = new BufferedReader(ir);
                                        String state = input.readLine();
                                        input.close();
                                        process.destroy();
                                        if (!state.isEmpty()) {
                                            if (state.equals("1")) {
                                                boolean ishouldplay=(boolean) dpEvent.value;
                                                if(ishouldplay)
                                                {
                                                    MiApplication.getmusicplayer().playnew();
                                                }
                                                else
                                                {
                                                    MiApplication.getmusicplayer().pausenew();
                                                }

                                            }
                                        }
                                    }
                                    else
                                    if(Preferences.getDeviceType().equals("U9"))
                                    {
                                       // On U9 the audio source API decides whether two zones are
                                       // open; without it, the isopenzone2 flag kept by
                                       // changeSources is used. Other device types ignore DP 104.
                                       boolean isopend=false;
                                       if(MiApplication.application.getAudiosourceapi()!=null)
                                       {
                                           isopend=MiApplication.application.getAudiosourceapi().isDoubleZoneOpen();
                                       }
                                       else
                                           {
                                               isopend=isopenzone2;
                                           }
                                       if(isopend)
                                       {
                                           boolean ishouldplay=(boolean) dpEvent.value;
                                           if(ishouldplay)
                                           {
                                               MiApplication.getmusicplayer().playnew();
                                           }
                                           else
                                           {
                                               MiApplication.getmusicplayer().pausenew();
                                           }


                                       }
                                    }
                                }

                                break;
                            case 105:
                                if(MiApplication.getmusicplayer()!=null)
                                {
                                    // Applies the same mode mapping as DP 8 to the second zone,
                                    // under the same SFQK8 and U9 conditions as DP 104.
                                    int mode=(int) dpEvent.value;

                                    if(Preferences.getDeviceType().equals("SFQK8")) {
                                        Process process = Runtime.getRuntime().exec("getprop  persist.sys.audio.double");
                                        InputStreamReader ir = new InputStreamReader(process.getInputStream());
                                        BufferedReader input = new BufferedReader(ir);
                                        String state = input.readLine();
                                        input.close();
                                        process.destroy();
                                        if (!state.isEmpty()) {
                                            if (state.equals("1")) {

                                                if(mode==0) {
                                                    MiApplication.getmusicplayer().setplayModenew(1);
                                                }
                                                else if(mode==1) {
                                                    MiApplication.getmusicplayer().setplayModenew(2);
                                                }
                                                else if(mode==3) {
                                                    MiApplication.getmusicplayer().setplayModenew(3);
                                                }
                                                else {
                                                    MiApplication.getmusicplayer().setplayModenew(0);
                                                }
                                            }
                                        }
                                    }
                                    else
                                    if(Preferences.getDeviceType().equals("U9"))
                                    {


                                        boolean isopend=false;
                                        if(MiApplication.application.getAudiosourceapi()!=null)
                                        {
                                            isopend=MiApplication.application.getAudiosourceapi().isDoubleZoneOpen();
                                        }
                                        else
                                        {
                                            isopend=isopenzone2;
                                        }
                                        if(isopend)
                                        {
                                            if(mode==0) {
                                                MiApplication.getmusicplayer().setplayModenew(1);
                                            }
                                            else if(mode==1) {
                                                MiApplication.getmusicplayer().setplayModenew(2);
                                            }
                                            else if(mode==3) {
                                                MiApplication.getmusicplayer().setplayModenew(3);
                                            }
                                            else {
                                                MiApplication.getmusicplayer().setplayModenew(0);
                                            }
                                        }


                                    }


                                }

                                break;
                            case 106:
                                // Percent for the second-zone stream, alarm on U9 and notification
                                // on every other type: 50 of a maximum of 7 gives 3.
                                int setvolumebyleft=(int) dpEvent.value;
                                AudioManager audiomanage = (AudioManager) MiApplication.application.getSystemService(Context.AUDIO_SERVICE);
                                if(Preferences.getDeviceType().equals("U9"))
                                {
                                    int currentvolume1= (audiomanage
                                            .getStreamMaxVolume(AudioManager.STREAM_ALARM) * setvolumebyleft / 100);

                                    audiomanage.setStreamVolume(AudioManager.STREAM_ALARM,
                                            currentvolume1, AudioManager.FLAG_SHOW_UI);

                                }
                                else
                                    {
                                        int currentvolume1= (audiomanage
                                                .getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) * setvolumebyleft / 100);

                                        audiomanage.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                                                currentvolume1, AudioManager.FLAG_SHOW_UI);
                                    }
                                break;
                            case 107:

                                break;
                            case 108:
                                if(MiApplication.getmusicplayer()!=null)
                                {
                                    // Previous on 0, next otherwise, for the second zone, under
                                    // the same conditions as DP 104.
                                    int pro=(Integer)dpEvent.value;

                                    if(Preferences.getDeviceType().equals("SFQK8")) {
                                        Process process = Runtime.getRuntime().exec("getprop  persist.sys.audio.double");
                                        InputStreamReader ir = new InputStreamReader(process.getInputStream());
                                        BufferedReader input = new BufferedReader(ir);
                                        String state = input.readLine();
                                        input.close();
                                        process.destroy();
                                        if (!state.isEmpty()) {
                                            if (state.equals("1")) {
                                                if(pro==0) {
                                                    MiApplication.getmusicplayer().previousnew();
                                                }
                                                else {
                                                    MiApplication.getmusicplayer().nextnew();
                                                }
                                            }
                                        }
                                    }
                                    else
                                    if(Preferences.getDeviceType().equals("U9"))
                                    {
                                        boolean isopend=false;
                                        if(MiApplication.application.getAudiosourceapi()!=null)
                                        {
                                            isopend=MiApplication.application.getAudiosourceapi().isDoubleZoneOpen();
                                        }
                                        else
                                        {
                                            isopend=isopenzone2;
                                        }
                                        if(isopend)
                                        {
                                            if(pro==0) {
                                                MiApplication.getmusicplayer().previousnew();
                                            }
                                            else {
                                                MiApplication.getmusicplayer().nextnew();
                                            }
                                        }

                                    }
                                }

                                break;
                            case 109:
                                // Key codes 1, 3, 4, 5, 7, 8 and 6 become up, left, center, right,
                                // down, back and home broadcasts. Code 0 raises the volume, 2
                                // lowers it and 9 opens settings; other codes do nothing.
                                int keycode= (int) dpEvent.value;
                                switch (keycode)
                                {

                                    case 1:
                                        MyService.this.sendBroadcast("DPAD_UP");
                                        break;
                                    case 2:
                                        // Lowering always adjusts music, and U9 also lowers the
                                        // alarm stream while SFQK8 lowers the notification stream.
                                        // Raising under code 0 follows the same rule.
                                        AudioManager adj = (AudioManager) MiApplication.application.getSystemService(Context.AUDIO_SERVICE);
                                        if("U9".equals(Preferences.getDeviceType()))
                                        {
                                            adj.adjustStreamVolume(AudioManager.STREAM_ALARM,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);

                                        }
                                        if("SFQK8".equals(Preferences.getDeviceType()))
                                        {
                                            adj.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);

                                        }
                                        adj.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
                                        break;
                                    case 3:
                                        MyService.this.sendBroadcast("DPAD_LEFT");
                                        break;
                                    case 4:
                                        MyService.this.sendBroadcast("DPAD_CENTER");
                                        break;
                                    case 5:
                                        MyService.this.sendBroadcast("DPAD_RIGHT");
                                        break;
                                    case 7:
                                        MyService.this.sendBroadcast("DPAD_DOWN");
                                        break;
                                    case 8:
                                        MyService.this.sendBroadcast("BACK");
                                        break;
                                    case 6:
                                        MyService.this.sendBroadcast("backToHome");
                                        break;
                                    case 0:
                                        AudioManager adj1 = (AudioManager) MiApplication.application.getSystemService(Context.AUDIO_SERVICE);
                                        if("U9".equals(Preferences.getDeviceType()))
                                        {
                                            adj1.adjustStreamVolume(AudioManager.STREAM_ALARM,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);

                                        }
                                        if("SFQK8".equals(Preferences.getDeviceType()))
                                        {
                                            adj1.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);

                                        }
                                        adj1.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
                                        break;
                                    case 9:
                                        // The first installed of two settings packages is opened;
                                        // otherwise the system Settings screen starts as a new
                                        // task.
                                        if (isApplicationAvailable("com.dfzt.dfzt_setting")) {
                                            openApp("com.dfzt.dfzt_setting");
                                        } else  if (isApplicationAvailable("com.dfzt.commonsettings")) {
                                            openApp("com.dfzt.commonsettings");
                                        }
                                        else
                                        {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            MiApplication.application.startActivity(intent);
                                        }
                                        break;
                                }

                                break;
                            case 110:
                                //music_choose
                                if(MiApplication.getmusicplayer()!=null) {
                                    // The value is the track's number (from 1) in the current list's
                                    // JSON, which is only used when the list is non-empty.
                                    int id=(int) dpEvent.value;
                                    // id 3 plays index 2 of the list JSON. An id above the list
                                    // length does nothing, and an id of 0 or below makes
                                    // getJSONObject throw, which the outer catch logs.
                                    JSONArray data=new JSONArray(MiApplication.getmusicplayer()
                                            .getCurrentMusiListJson(MiApplication.getmusicplayer().getplaylisttype()));
                                    if(data.length()>0)
                                    {
                                        if(data.length()>=id) {
                                            MiApplication.getmusicplayer().playthis(data.getJSONObject(id-1).toString());
                                        }
                                    }
                                    Log.e("tuyazhineng","播放第"+id+"首");
                                }
                                else
                                {
                                    Log.e("tuyazhineng","播放器接口未获取到");
                                }



                                break;
                            case 111:
                                String listentext= (String) dpEvent.value;
                                // Text goes to the voice assistant's UnderstandText only when it
                                // is non-empty and the assistant is available.
                                if(listentext!=null&&!listentext.isEmpty()&&MiApplication.getvoiceassistant()!=null)
                                {
                                    try {
                                        MiApplication.getvoiceassistant().UnderstandText(listentext);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                else
                                {
                                    Log.e("涂鸦执行指令","文本为空");
                                }
                                break;
                            case 112:
                                if(MiApplication.getmusicplayer()!=null) {
                                    // Second-zone version of DP 110 with the same 1-based rule,
                                    // using the new list type and its list JSON.
                                    int id1=(int) dpEvent.value;
                                    JSONArray data1=new JSONArray(MiApplication.getmusicplayer()
                                            .getCurrentMusiListJsonnew(MiApplication.getmusicplayer().getplaylisttypenew()));

                                    if(data1.length()>0)
                                    {
                                        if(data1.length()>=id1) {
                                            MiApplication.getmusicplayer().playthisnew(data1.getJSONObject(id1-1).toString());
                                        }
                                    }
                                }


                                break;
                            case 113:

                                break;
                            case 114:
                                // Writes 1 or 0 into the first switch file as root. execRootCmd
                                // then broadcasts LocalswitchChange, so the file is read back and
                                // reported on DPs 114 and 115.
                                boolean isopensw1=  (boolean) dpEvent.value;
                                if(isopensw1)
                                {
                                    MyService.this.execRootCmd("echo 1 > " + MyService.kaiguan1);
                                }
                                else
                                {
                                    MyService.this.execRootCmd("echo 0 > " + MyService.kaiguan1);
                                }
                                break;
                            case 115:
                                // Same as DP 114, for the second switch file.
                                boolean isopensw2=  (boolean) dpEvent.value;
                                if(isopensw2)
                                {
                                    MyService.this.execRootCmd("echo 1 > " + MyService.kaiguan2);
                                }
                                else
                                {
                                    MyService.this.execRootCmd("echo 0 > " + MyService.kaiguan2);
                                }
                                break;
                            case 116:
                                // The scene number is forwarded as com.sylanor.MIIOT.excuteScene
                                // with a value extra. Scene reports travel the other way through
                                // the triger action in changeSources.
                                Intent sceneIntent=new Intent("com.sylanor.MIIOT.excuteScene");
                                sceneIntent.putExtra("value", (int) dpEvent.value);
                                MyService.this.sendBroadcast(sceneIntent);
                                break;
                            case 117:
                                if(MiApplication.getmusicplayer()!=null)
                                {
                                    // 1 and 2 select second-zone list types 21 and 31. 3 opens the
                                    // audio source API if it is installed and broadcasts
                                    // bluetoothnew, 4 broadcasts auxnew and shows home, and any
                                    // other value selects 11.
                                    int listtype=(Integer)dpEvent.value;
                                    if(listtype==1) {
                                        MiApplication.getmusicplayer().setplaylisttypenew(21);
                                    }
                                    else
                                    if(listtype==2) {
                                        MiApplication.getmusicplayer().setplaylisttypenew(31);
                                    }
                                    else
                                    if(listtype==3)
                                    {

                                        if (isApplicationAvailable("com.sylanor.audiosourceapi")) {
                                            openApp("com.sylanor.audiosourceapi");
                                        }
                                        Intent intentaux=new Intent("com.sylanor.audiosource.bluetoothnew");
                                        MiApplication.application.sendBroadcast(intentaux);

                                    }
                                    else {



                                        if(listtype==4) {

                                            try {
                                                Intent intentaux = new Intent("com.sylanor.audiosource.auxnew");
                                                MiApplication.application.sendBroadcast(intentaux);


                                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.addCategory(Intent.CATEGORY_HOME);
                                                MiApplication.application.startActivity(intent);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        else
                                        {


                                            MiApplication.getmusicplayer().setplaylisttypenew(11);
                                        }

                                    }
                                }
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Echoes the received event unchanged, on the thread that called onDpEvent.
            ioTSDKManager.sendDP(dpEvent);


        }

        @Override
        public void onReset() {
            // A reset from the SDK relaunches the app: an alarm one second ahead fires the
            // launcher activity, and the process exits now. Without a launch intent nothing is
            // scheduled and the process keeps running.
            Intent restartIntent = MiApplication.application.getPackageManager()
                    .getLaunchIntentForPackage(MiApplication.application.getPackageName());

            if (restartIntent != null) {
                PendingIntent i = PendingIntent.getActivity(MiApplication.application,
                        123456, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                AlarmManager am = (AlarmManager) MiApplication.application.getSystemService(Context.ALARM_SERVICE);
                // An RTC alarm does not wake the device, so a sleeping device launches the app
                // only when it next wakes.
                am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, i);

                Runtime.getRuntime().exit(0);
            }
        }

        @Override
        public void onShorturl(String shorturl) {
            // Keeps the url in tuyapawangurl and broadcasts it as the tuyaurl extra.
            Log.e("tuya", "初始化涂鸦SDK" + shorturl);
            tuyapawangurl = shorturl;
            Intent intent = new Intent("com.sylanor.tuya.init");
            intent.putExtra("tuyaurl", shorturl);
            MiApplication.application.sendBroadcast(intent);

        }

        @Override
        public void onActive() {
            // On activation DP 1 is sent as true. Then DP 113 carries Preferences.getHasSwitch(),
            // and DP 101 is true for SFQK8 and U9 and false for other types.
            Log.e("tuya", "初始化涂鸦SDK-设备激活");
            if(ioTSDKManager!=null)
            {

                int timestamp = (int) System.currentTimeMillis();
                DPEvent dpEvent = new DPEvent(1, (byte) 0, true, timestamp);
                ioTSDKManager.sendDP(dpEvent);

                int timestamp2 = (int) System.currentTimeMillis();
                DPEvent dpEvent2 = new DPEvent(113, (byte) 0, Preferences.getHasSwitch(), timestamp2);


                  if(Preferences.getDeviceType().equals("SFQK8"))
                    {
                        //私有dp码
                        DPEvent dpEvent3 = new DPEvent(101, (byte) 0, true, timestamp2);
                        ioTSDKManager.sendDP(dpEvent3,dpEvent2);
                    }
                    else if(Preferences.getDeviceType().equals("U9"))
                    {
                        DPEvent dpEvent3 = new DPEvent(101, (byte) 0, true, timestamp2);
                        ioTSDKManager.sendDP(dpEvent3,dpEvent2);
                    }
                    else {
                        DPEvent dpEvent3 = new DPEvent(101, (byte) 0, false, timestamp2);
                        ioTSDKManager.sendDP(dpEvent3,dpEvent2);
                    }
            }
        }

        @Override
        public void onFirstActive() {
            // First activation clears the stored url and broadcasts the empty string.
            Log.e("tuya", "初始化涂鸦SDK-设备首次激活");
            tuyapawangurl = "";
            Intent intent = new Intent("com.sylanor.tuya.init");
            intent.putExtra("tuyaurl", tuyapawangurl);
            MiApplication.application.sendBroadcast(intent);

        }

        @Override
        public void onMQTTStatusChanged(int mqttConnection) {
            // Only status 2 triggers a report, which resends DPs 101 and 113 as onActive does,
            // without DP 1. ioTSDKManager is used here without a null check.
            if (mqttConnection == 2) {

                int timestamp2 = (int) System.currentTimeMillis();
                DPEvent dpEvent2 = new DPEvent(113, (byte) 0, Preferences.getHasSwitch(), timestamp2);

                if(Preferences.getDeviceType().equals("SFQK8"))
                    {
                        //私有dp码
                        DPEvent dpEvent = new DPEvent(101, (byte) 0, true, timestamp2);

                        ioTSDKManager.sendDP(dpEvent,dpEvent2);


                    }
                else
                    if(Preferences.getDeviceType().equals("U9"))
                    {
                        DPEvent dpEvent = new DPEvent(101, (byte) 0, true, timestamp2);

                        ioTSDKManager.sendDP(dpEvent,dpEvent2);
                    }
                    else {

                        DPEvent dpEvent = new DPEvent(101, (byte) 0, false, timestamp2);

                        ioTSDKManager.sendDP(dpEvent,dpEvent2);
                    }

            }

        }
    };

}
