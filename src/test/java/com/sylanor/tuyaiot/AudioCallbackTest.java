/*
 * Checks that calls made through the audiocallback proxy are packed into parcels, unpacked into
 * the implementation with their arguments intact, and that return values come back. The anonymous
 * Binder forwards each transaction to the Recorder's transact, so the Stub decodes it as it would
 * a call from another process. Recorder keeps the arguments of all calls in one flat list. The
 * assertions read that list by position and clear it between groups.
 */
package com.sylanor.tuyaiot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.sylanor.voiceassistant.audiocallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voice assistant's callback interface across a binder that is not local. */
@RunWith(RobolectricTestRunner.class)
public class AudioCallbackTest {

    /** Records the arguments that reach it; each String call answers with its arguments joined. */
    static class Recorder extends audiocallback.Stub {
        /**
         * Holds the arguments of every recorded call in arrival order, with no boundary between
         * calls.
         */
        final List<Object> calls = new ArrayList<>();

        /**
         * Returns the arguments' string forms joined with no separator. For example, lamp, hall,
         * on, light gives lamphallonlight, which shows that each argument arrived in its own
         * place.
         */
        private String record(Object... args) {
            calls.addAll(Arrays.asList(args));
            StringBuilder joined = new StringBuilder();
            for (Object arg : args) {
                joined.append(arg);
            }
            return joined.toString();
        }

        /**
         * The void call still records all eight arguments, so they fill indexes 0 to 7 of calls.
         */
        @Override public void ttsAudioCallback(String t, String f, String l, byte[] a, int af, int c, int s, boolean i) { record(t, f, l, a, af, c, s, i); }
        @Override public void getRecognizeResult(String text) { record(text); }
        @Override public String controllSmartHome(String data) { return record(data); }
        @Override public String controllDevice(String q, String l, String a, String d) { return record(q, l, a, d); }
        @Override public String controllSence(String data) { return record(data); }
        /**
         * Answers null without recording anything, so the test can see a null reply survive the
         * trip and add nothing to calls.
         */
        @Override public String RecognizeResult(String text) { return null; }
        @Override public String HotelResult(String a, String b, String c, String d, String e, String f) { return record(a, b, c, d, e, f); }
        @Override public String controllSenceV2(String a, String b, String c) { return record(a, b, c); }
    }

    @Test
    public void callsThroughTheProxyReachTheImplementationAndRepliesComeBack() throws RemoteException {
        final Recorder recorder = new Recorder();
        // A binder of another process: it has no local interface, so asInterface gives the proxy.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Handing the parcels to the Stub's transact makes its onTransact read the
                // arguments and write the reply, as on the far side of a process boundary.
                return recorder.transact(code, data, reply, flags);
            }
        };
        audiocallback proxy = audiocallback.Stub.asInterface(remote);
        // A Recorder here would mean asInterface found a local interface and skipped the parcels
        // altogether.
        assertFalse(proxy instanceof Recorder);

        proxy.ttsAudioCallback("hi", "speak", "id-1", new byte[]{1, 2}, 16, 1, 16000, true);
        assertEquals(Arrays.asList("hi", "speak", "id-1"), recorder.calls.subList(0, 3));
        // assertEquals on a list would compare arrays by identity, so the byte array is checked on
        // its own, by content.
        assertArrayEquals(new byte[]{1, 2}, (byte[]) recorder.calls.get(3));
        assertEquals(Arrays.asList(16, 1, 16000, true), recorder.calls.subList(4, 8));
        recorder.calls.clear();

        assertEquals("lamphallonlight", proxy.controllDevice("lamp", "hall", "on", "light"));
        assertEquals("123456", proxy.HotelResult("1", "2", "3", "4", "5", "6"));
        assertEquals("abc", proxy.controllSenceV2("a", "b", "c"));
        assertNull(proxy.RecognizeResult("x"));
        // RecognizeResult left no entry, so the list holds exactly the 4 + 6 + 3 arguments of the
        // other three calls, in call order.
        assertEquals(Arrays.asList("lamp", "hall", "on", "light", "1", "2", "3", "4", "5", "6", "a", "b", "c"), recorder.calls);
    }
}
