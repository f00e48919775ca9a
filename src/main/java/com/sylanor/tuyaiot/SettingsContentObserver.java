/*
 * Reacts to content changes by reading the music stream and a zone-2 stream from AudioManager. It
 * converts each volume to a percentage and sends them, along with a muted flag, to the IoT SDK in
 * one sendDP call. The owning MyService supplies the context for AudioManager, and the report goes
 * through the shared MyService.ioTSDKManager; if that manager is null, nothing is sent.
 */
package com.sylanor.tuyaiot;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.tuya.smartai.iot_sdk.DPEvent;

public class SettingsContentObserver extends ContentObserver {

    /**
     * The service that owns this observer; used only to obtain the audio system service.
     */
    MyService myservice;
    AudioManager audioManager;

    public SettingsContentObserver(MyService mService, Handler handler) {
        super(handler);
        myservice = mService;
        audioManager = (AudioManager) myservice.getSystemService(Context.AUDIO_SERVICE);

    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    //    audioManager.STREAM_VOICE_CALL：通话音量
//    audioManager.STREAM_SYSTEM： 系统音量
//    audioManager.STREAM_RING：   铃声音量
//    audioManager.STREAM_MUSIC：  音乐
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        try {
            // Fetched again in case the constructor's lookup returned null.
            if (audioManager==null){
                audioManager = (AudioManager) myservice.getSystemService(Context.AUDIO_SERVICE);
            }

            // The percentage uses integer division after multiplying by 100: volume 7 of a maximum
            // of 15 gives 700 / 15 = 46; a maximum of 0 throws ArithmeticException, which the
            // catch below logs, and nothing is sent.
            int  streamMaxVolume_music = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int  streamVolume_music = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            //音量转换为百分比后上报
            int musicVolume = streamVolume_music * 100 / streamMaxVolume_music;


            // Zone 2 plays on STREAM_NOTIFICATION, and on STREAM_ALARM on "U9" devices.
            int zone2Stream = AudioManager.STREAM_NOTIFICATION;

            // The match is exact and case-sensitive, so a stored "u9" or an empty type keeps the
            // notification stream.
            if (Preferences.getDeviceType().equals("U9")) {
                zone2Stream = AudioManager.STREAM_ALARM;

                if (streamVolume_music > 1) {

                    audioManager.getRingerMode();
                }

            } else {

                if (streamVolume_music != 0) {

                    audioManager.getRingerMode();
                }
            }

            int  streamMaxVolume = audioManager.getStreamMaxVolume(zone2Stream);
            int  streamVolume = audioManager.getStreamVolume(zone2Stream);
            // Same percentage conversion as musicVolume, applied to whichever stream was chosen
            // above.
            int zone2Volume = streamVolume * 100 / streamMaxVolume;


            if (MyService.ioTSDKManager !=null ){
                //上报声音大小
                int timestamp = (int) System.currentTimeMillis();

                DPEvent dpEvent1;
                // 开关
                if (musicVolume == 0) {
                    // Data point 5 is true only when the music percentage is exactly 0; with a
                    // maximum of 15, a raw volume of 0 gives true, while 1 gives 6 percent and
                    // false.
                    dpEvent1 = new DPEvent(5, (byte) 0, true, timestamp);
                } else {
                    dpEvent1 = new DPEvent(5, (byte) 0, false, timestamp);
                }
                // Type byte 1 goes with the integer percentages, data point 4 for music and 106
                // for zone 2; all three events share one timestamp and go out in a single sendDP
                // call.
                DPEvent dpEvent = new DPEvent(4, (byte) 1, musicVolume, timestamp);
                DPEvent dpEvent2 = new DPEvent(106, (byte) 1, zone2Volume, timestamp);
                MyService.ioTSDKManager.sendDP(dpEvent, dpEvent2,dpEvent1);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }



}
