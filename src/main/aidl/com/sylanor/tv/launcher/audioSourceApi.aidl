package com.sylanor.tv.launcher;

import com.sylanor.tv.launcher.audioSourceCallback;

// The launcher's audio source service, bound by MiApplication.
interface audioSourceApi {
    void registerCallback(audioSourceCallback callback);
    boolean isDoubleZoneOpen();
}
