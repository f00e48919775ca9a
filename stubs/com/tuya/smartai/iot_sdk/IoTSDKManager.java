package com.tuya.smartai.iot_sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the vendor's IoT cloud SDK, which no reachable registry serves and whose cloud
 * can't be reached. It keeps the callback that initSDK is given, so that a run can act as the
 * cloud through it, records every DP that sendDP is given, in order, and hands reset() on to the
 * callback's onReset(), as the SDK does once it has unbound. It calls back nothing by itself.
 */
public class IoTSDKManager {

    public interface IoTCallback {
        void onDpEvent(DPEvent event);

        void onReset();

        void onShorturl(String urlJson);

        void onActive();

        void onFirstActive();

        void onMQTTStatusChanged(int status);
    }

    private final List<DPEvent> sent = Collections.synchronizedList(new ArrayList<DPEvent>());
    private IoTCallback callback;
    private String pid;
    private String uuid;
    private String authkey;

    public IoTSDKManager(Context context) {
    }

    protected boolean isOffline() {
        return false;
    }

    public void initSDK(String basePath, String pid, String uuid, String authkey, String version, IoTCallback callback) {
        this.pid = pid;
        this.uuid = uuid;
        this.authkey = authkey;
        this.callback = callback;
    }

    public void sendDP(DPEvent... events) {
        Collections.addAll(sent, events);
    }

    public void reset() {
        callback.onReset();
    }

    public IoTCallback getCallback() {
        return callback;
    }

    /** Every DP sendDP was given, oldest first. */
    public List<DPEvent> getSentDPs() {
        synchronized (sent) {
            return new ArrayList<DPEvent>(sent);
        }
    }

    /** The pid, uuid and authkey initSDK was started with. */
    public String[] getCredentials() {
        return new String[]{pid, uuid, authkey};
    }
}
