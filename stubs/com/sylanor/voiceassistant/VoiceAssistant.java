package com.sylanor.voiceassistant;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the voice assistant app (com.sylanor.voiceassistant), another app on the device:
 * it records whether wake-up was stopped and the texts it was asked to understand.
 */
public class VoiceAssistant extends voiceassistantAidl.Stub {
    public boolean wakeupStopped;
    public final List<String> understood = new ArrayList<>();

    @Override public void stopwakeup() { wakeupStopped = true; }
    @Override public void UnderstandText(String text) { understood.add(text); }
}
