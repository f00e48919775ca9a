/*
 * Defines a two-way calling contract over Android Binder for text-to-speech audio, recognized text
 * and several string-in, string-out control calls. A caller holds an object from Stub.asInterface:
 * in the same process that is the implementation itself; otherwise it is a Proxy. The Proxy writes
 * each call's arguments into a Parcel under a numbered transaction code. In the receiving process
 * Stub.onTransact reads them back in the same order, calls the real implementation and writes back
 * its status and any String result. If the remote side reports a transaction as unhandled, the
 * Proxy can instead call one process-wide fallback registered through setDefaultImpl. Default is a
 * ready-made fallback whose methods do nothing and return null.
 */
package com.sylanor.voiceassistant;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface audiocallback extends IInterface {
    /**
     * Carries audioData with its format, channel count and sample rate, plus the isFinal flag.
     * Because it returns void, the reply carries only the exception status.
     */
    void ttsAudioCallback(String ttsText, String function, String loadId, byte[] audioData, int audioFormat, int channels, int sampleRate, boolean isFinal) throws RemoteException;

    /**
     * Returns nothing, so the caller learns only whether the remote implementation threw.
     */
    void getRecognizeResult(String recognizeText) throws RemoteException;

    /**
     * Each String-returning method gets its result from the reply Parcel after the exception
     * header. A null return from the implementation arrives as null.
     */
    String controllSmartHome(String dataStr) throws RemoteException;

    String controllDevice(String query, String location, String action, String device) throws RemoteException;

    String controllSence(String dataStr) throws RemoteException;

    /**
     * Distinct from getRecognizeResult. Its call uses transaction code 6 and returns a String,
     * while getRecognizeResult uses code 2 and returns nothing.
     */
    String RecognizeResult(String recognizeText) throws RemoteException;

    String HotelResult(String dataStr, String dataStr2, String dataStr3, String dataStr4, String dataStr5, String dataStr6) throws RemoteException;

    String controllSenceV2(String dataStr, String dataStr2, String dataStr3) throws RemoteException;

    /**
     * Receiving side: subclasses implement the interface methods, and Binder delivers incoming
     * calls to onTransact, which unpacks them and calls those methods.
     */
    public static abstract class Stub extends Binder implements audiocallback {

        /**
         * Written as the interface token at the start of every request and checked by
         * enforceInterface before any argument is read. Both processes must use the same string,
         * or Parcel.enforceInterface rejects the call with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.sylanor.voiceassistant.audiocallback";
        /**
         * These codes are the wire identity of each method. Both sides must map the same number to
         * the same method, or a call lands in the wrong case and its arguments are misread. They
         * start at 1, the value of IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_ttsAudioCallback = 1;
        static final int TRANSACTION_getRecognizeResult = 2;
        static final int TRANSACTION_controllSmartHome = 3;
        static final int TRANSACTION_controllDevice = 4;
        static final int TRANSACTION_controllSence = 5;
        static final int TRANSACTION_RecognizeResult = 6;
        static final int TRANSACTION_HotelResult = 7;
        static final int TRANSACTION_controllSenceV2 = 8;

        public Stub() {
            // Registers this object under DESCRIPTOR, so a queryLocalInterface call with that
            // descriptor on this same object returns it and asInterface can skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder that belongs to this process and was registered under
         * DESCRIPTOR comes back as itself. Anything else, such as a binder received from another
         * process, is wrapped in a new Proxy.
         */
        public static audiocallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test means a local object registered under this descriptor but not
            // implementing the interface is wrapped in a Proxy rather than cast.
            if (iin != null && iin instanceof audiocallback) {
                return (audiocallback) iin;
            }
            return new audiocallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case first checks the interface token, then reads arguments in exactly the order
         * the matching Proxy method wrote them. Reading one field out of order shifts every later
         * value.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Framework query for the interface name; answered with the descriptor alone, with
                // no exception header.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_ttsAudioCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    // A null array written by writeByteArray arrives here as null rather than as
                    // an empty array, so implementations must handle null audioData.
                    byte[] _arg3 = data.createByteArray();
                    int _arg4 = data.readInt();
                    int _arg5 = data.readInt();
                    int _arg6 = data.readInt();
                    // Booleans travel as ints. The Proxy writes 1 or 0, and any nonzero value
                    // reads as true.
                    boolean _arg7 = 0 != data.readInt();
                    this.ttsAudioCallback(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
                    // The exception header has to come before any result. The Proxy's
                    // readException consumes it before it reads the returned String.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRecognizeResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.getRecognizeResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_controllSmartHome: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // The implementation runs on a Binder thread of this process, not on the
                    // caller's thread.
                    String _result = this.controllSmartHome(_arg0);
                    reply.writeNoException();
                    // The result goes after the header. For example, "ok" returned here is what
                    // the remote controllSmartHome call returns.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_controllDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    String _result = this.controllDevice(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_controllSence: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _result = this.controllSence(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_RecognizeResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _result = this.RecognizeResult(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_HotelResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // Six strings are read in order, so dataStr through dataStr6 keep their
                    // positions on the two sides.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    String _arg4 = data.readString();
                    String _arg5 = data.readString();
                    String _result = this.HotelResult(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_controllSenceV2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    String _result = this.controllSenceV2(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Codes not listed above go to Binder's own handling. It covers the framework's
            // built-in codes and otherwise returns false, which marks the call unhandled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Calling side: each method packs its arguments, makes a blocking transact with flags 0
         * and unpacks the reply. It falls back to sDefaultImpl only when transact returns false.
         */
        private static class Proxy implements audiocallback {
            /**
             * Static, so one fallback is shared by every Proxy in the process; it is set through
             * Stub.setDefaultImpl.
             */
            public static audiocallback sDefaultImpl;
            /**
             * The binder every transact goes to; asBinder returns it, not the Proxy.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void ttsAudioCallback(String ttsText, String function, String loadId, byte[] audioData, int audioFormat, int channels, int sampleRate, boolean isFinal) throws RemoteException {
                // Both Parcels come from the framework pool and are recycled in the finally block,
                // including on the early return and when an exception is thrown.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ttsText);
                    _data.writeString(function);
                    _data.writeString(loadId);
                    // Written after the three strings and before the three ints, matching the
                    // order createByteArray and readInt use in onTransact.
                    _data.writeByteArray(audioData);
                    _data.writeInt(audioFormat);
                    _data.writeInt(channels);
                    _data.writeInt(sampleRate);
                    // The boolean becomes 1 or 0 because the receiving side reads it as an int.
                    _data.writeInt(isFinal ? 1 : 0);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_ttsAudioCallback, _data, _reply, 0);
                    // transact returns false when the remote side reports the code as unhandled.
                    // Only in that case, and only with a fallback registered, the same arguments
                    // go to the local fallback and the reply is never read.
                    if (!_status && audiocallback.Stub.getDefaultImpl() != null) {
                        audiocallback.Stub.getDefaultImpl().ttsAudioCallback(ttsText, function, loadId, audioData, audioFormat, channels, sampleRate, isFinal);
                        return;
                    }

                    // Rethrows in this thread any exception the remote implementation reported in
                    // the reply header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void getRecognizeResult(String recognizeText) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(recognizeText);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getRecognizeResult, _data, _reply, 0);
                    if (!_status && audiocallback.Stub.getDefaultImpl() != null) {
                        audiocallback.Stub.getDefaultImpl().getRecognizeResult(recognizeText);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public String controllSmartHome(String dataStr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(dataStr);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_controllSmartHome, _data, _reply, 0);
                    // The fallback check written the other way round. When the call was handled,
                    // or when no fallback exists, the method reads the header and then the String.
                    if (_status || audiocallback.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readString();
                        return _result;
                    }

                    // Reached only when transact returned false and a fallback is registered; the
                    // fallback's return value becomes the result.
                    _result = audiocallback.Stub.getDefaultImpl().controllSmartHome(dataStr);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                // Returns the fallback's result; the normal path has already returned inside the
                // try.
                return _result;
            }

            public String controllDevice(String query, String location, String action, String device) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(query);
                    _data.writeString(location);
                    _data.writeString(action);
                    _data.writeString(device);
                    // The four strings go out as query, location, action, device, the order the
                    // controllDevice case reads them as _arg0 to _arg3.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_controllDevice, _data, _reply, 0);
                    if (_status || audiocallback.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readString();
                        return _result;
                    }

                    _result = audiocallback.Stub.getDefaultImpl().controllDevice(query, location, action, device);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public String controllSence(String dataStr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(dataStr);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_controllSence, _data, _reply, 0);
                    if (_status || audiocallback.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readString();
                        return _result;
                    }

                    _result = audiocallback.Stub.getDefaultImpl().controllSence(dataStr);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public String RecognizeResult(String recognizeText) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(recognizeText);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_RecognizeResult, _data, _reply, 0);
                    if (_status || audiocallback.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readString();
                        return _result;
                    }

                    _result = audiocallback.Stub.getDefaultImpl().RecognizeResult(recognizeText);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public String HotelResult(String dataStr, String dataStr2, String dataStr3, String dataStr4, String dataStr5, String dataStr6) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(dataStr);
                    _data.writeString(dataStr2);
                    _data.writeString(dataStr3);
                    _data.writeString(dataStr4);
                    _data.writeString(dataStr5);
                    _data.writeString(dataStr6);
                    // transact blocks until the remote implementation returns, so a slow
                    // implementation stalls this caller.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_HotelResult, _data, _reply, 0);
                    if (_status || audiocallback.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readString();
                        return _result;
                    }

                    _result = audiocallback.Stub.getDefaultImpl().HotelResult(dataStr, dataStr2, dataStr3, dataStr4, dataStr5, dataStr6);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public String controllSenceV2(String dataStr, String dataStr2, String dataStr3) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(dataStr);
                    _data.writeString(dataStr2);
                    _data.writeString(dataStr3);
                    // Three strings in order; controllSenceV2 has its own code, 8, separate from
                    // controllSence's 5.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_controllSenceV2, _data, _reply, 0);
                    if (_status || audiocallback.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readString();
                        return _result;
                    }

                    _result = audiocallback.Stub.getDefaultImpl().controllSenceV2(dataStr, dataStr2, dataStr3);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }

        /**
         * Can succeed only once per process. While sDefaultImpl is unset, a non-null impl is
         * stored and true is returned, and null returns false and leaves it unset. After it is
         * set, any further call throws IllegalStateException, even with null.
         */
        public static boolean setDefaultImpl(audiocallback impl) {
            if (audiocallback.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                audiocallback.Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * May return null; every Proxy method checks for that before using the fallback.
         */
        public static audiocallback getDefaultImpl() {
            return audiocallback.Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Fallback with empty bodies: String methods return null and void methods do nothing. asBinder
     * returns null, so it is meant for local use, for example as the argument to setDefaultImpl.
     */
    class Default implements audiocallback {
        @Override
        public String HotelResult(String dataStr, String dataStr2, String dataStr3, String dataStr4, String dataStr5, String dataStr6) throws RemoteException {
            return null;
        }

        @Override
        public String RecognizeResult(String recognizeText) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            // No Binder exists behind this object; code that needs a binder for transport cannot
            // take one from it.
            return null;
        }

        @Override
        public String controllDevice(String query, String location, String action, String device) throws RemoteException {
            return null;
        }

        @Override
        public String controllSence(String dataStr) throws RemoteException {
            return null;
        }

        @Override
        public String controllSenceV2(String dataStr, String dataStr2, String dataStr3) throws RemoteException {
            return null;
        }

        @Override
        public String controllSmartHome(String dataStr) throws RemoteException {
            return null;
        }

        @Override
        public void getRecognizeResult(String recognizeText) throws RemoteException {}

        @Override
        public void ttsAudioCallback(String ttsText, String function, String loadId, byte[] audioData, int audioFormat, int channels, int sampleRate, boolean isFinal) throws RemoteException {}
    }
}
