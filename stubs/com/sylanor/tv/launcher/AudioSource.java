package com.sylanor.tv.launcher;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the launcher's audio source service (com.sylanor.tv.launcher), another app on the
 * device: it keeps the registered callbacks and the double-zone state, and tells the callbacks
 * when a run changes that state.
 */
public class AudioSource extends audioSourceApi.Stub {
    public final List<audioSourceCallback> callbacks = new ArrayList<>();
    private boolean doubleZoneOpen;

    @Override public void registerCallback(audioSourceCallback callback) { callbacks.add(callback); }
    @Override public boolean isDoubleZoneOpen() { return doubleZoneOpen; }

    public void setDoubleZoneOpen(boolean open) throws RemoteException {
        doubleZoneOpen = open;
        for (audioSourceCallback callback : callbacks) {
            callback.doublezonecallback(open);
        }
    }
}
