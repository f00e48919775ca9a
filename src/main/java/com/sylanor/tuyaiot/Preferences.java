/*
 * Wraps the app's default SharedPreferences with typed getters and setters for device credentials,
 * update info, the server URL, the detected device type and the has-switch flag. Every accessor
 * reaches storage through getPreferences, which needs MiApplication.application to be set. String
 * getters return "" when a key was never saved. Writes use apply, so the new value is visible to
 * later reads at once while the disk write finishes in the background.
 */
package com.sylanor.tuyaiot;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    /**
     * Stored key names; renaming one leaves values already saved under the old name unreachable.
     */
    public static final String tyuuid = "uuid";
    public static final String tyauthkey = "authkey";
    public static final String typid = "pid";

    public static final String HasSwitch = "hasswitch";
    public static final String UpdateInfo = "updateInfo";
    public static final String ServerUrl = "serverUrl";

    public static final String MIuuid = "deviceId";
    public static final String MIdevicemac = "devicemac";
    public static final String MIauthkey = "deviceKey";
    public static final String MImacAddress = "macAddress";

    /**
     * Private, so the device type is read and written only through getDeviceType and
     * saveDeviceType.
     */
    private static final String DEVICE_TYPE = "device_type";


    public static String gettyuuid(){

        return getString(tyuuid,"");
    }
    public static void savetyuuid(String uuid){
        saveString(tyuuid,uuid);
    }

    public static String gettyauthkey(){

        return getString(tyauthkey,"");
    }
    public static void savetyauthkey(String authkey){
        saveString(tyauthkey,authkey);
    }

    public static String gettypid(){

        return getString(typid,"");
    }
    public static void savetypid(String pid){
        saveString(typid,pid);
    }

    /**
     * Defaults to false until MiApplication's detection or AboutDeviceInfo.txt causes a value to
     * be saved.
     */
    public static Boolean getHasSwitch() {
        return getBoolean(HasSwitch,false);
    }

    public static void saveHasSwitch(boolean hasSwitch) {
        saveBoolean(HasSwitch, hasSwitch);
    }

    public static String getUpdateInfo() {
        return getString(UpdateInfo,"");
    }

    public static void saveUpdateInfo(String updateInfo) {
        saveString(UpdateInfo, updateInfo);
    }

    /**
     * Base address of the key and update server; a run points it at the stand-in on this machine.
     */
    public static String getServerUrl() {
        // Falls back to a fixed default address when no URL has been saved; saveServerUrl replaces
        // it for all later reads.
        return getString(ServerUrl,"https://update.vendor.example");
    }

    public static void saveServerUrl(String serverUrl) {
        saveString(ServerUrl, serverUrl);
    }

    public static String getMIuuid(){

        return getString(MIuuid,"");
    }

    public static void saveMIuuid(String uuid){
        saveString(MIuuid,uuid);
    }


    public static String getDevicemac(){

        return getString(MIdevicemac,"");
    }

    public static void saveDevicemac(String devicemac){
        saveString(MIdevicemac,devicemac);
    }


    public static String getMIauthkey(){

        return getString(MIauthkey,"");
    }

    public static void saveMIauthkey(String authkey){
        saveString(MIauthkey,authkey);
    }

    public static String getMImacAddress(){

        return getString(MImacAddress,"");
    }

    public static void saveMImacAddress(String macAddress){
        saveString(MImacAddress,macAddress);
    }

    /**
     * Returns "" until first-launch detection in MiApplication saves a type, and that empty result
     * is what makes MiApplication run detection.
     */
    public static String getDeviceType(){

        return getString(DEVICE_TYPE,"");
    }

    public static void saveDeviceType(String deviceType){
        saveString(DEVICE_TYPE,deviceType);
    }



    //------------------------------------------SharedPreferences的基础方法----------------------------------------
    public static void init(Context context) {

    }

    private static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    private static void saveBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    private static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    private static void saveInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    private static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    private static void saveLong(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    private static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    /**
     * apply updates the in-memory map immediately and writes to disk asynchronously, so a read
     * right after a save sees the new value.
     */
    private static void saveString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Looks up the default SharedPreferences on every call through the Application context; throws
     * NullPointerException if MiApplication.onCreate has not yet set application.
     */
    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MiApplication.application.getApplicationContext());
    }
}
