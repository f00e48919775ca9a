package com.sylanor.voiceassistant;

// The voice assistant app's service, bound by MiApplication.
interface voiceassistantAidl {
    void stopwakeup();
    void UnderstandText(String text);
}
