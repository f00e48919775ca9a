package com.sylanor.tv.launcher;

// Registered with the launcher's audio source service by MiApplication.
interface audioSourceCallback {
    void audioSourceChange(int source);
    void doublezonecallback(boolean isopen);
    void audioSource2Change(int source);
}
