/*
 * Defines a callback that one process can call across Binder to report a channel state change,
 * agent info, measurement data or an error, each with a uid string and an int type. Stub is the
 * receiving side: onTransact checks the interface token, reads the arguments from the Parcel and
 * calls the matching abstract method. Proxy is the sending side: each method writes the token and
 * arguments in the order onTransact reads them for the same code, then calls transact and waits
 * for the reply. asInterface picks between the two for a given IBinder.
 */
package com.samsung.health;

public interface IHealthServiceCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.samsung.health.IHealthServiceCallback {
        /**
         * Token that each Proxy call writes first and onTransact checks with enforceInterface; the
         * constructor also registers the stub under it, which is how queryLocalInterface finds the
         * local object.
         */
        private static final java.lang.String DESCRIPTOR = "com.samsung.health.IHealthServiceCallback";

        /**
         * Transaction codes shared by Proxy and onTransact, so the sending and receiving processes
         * must be built with the same values. The value 1 equals IBinder.FIRST_CALL_TRANSACTION,
         * the lowest code the framework leaves for user calls.
         */
        static final int TRANSACTION_onChannelStateChanged = 1;
        static final int TRANSACTION_onAgentInfoReceived = 2;
        static final int TRANSACTION_onMeasuredDataReceived = 3;
        static final int TRANSACTION_onHealthServiceError = 4;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.samsung.health.IHealthServiceCallback interface,
         * generating a proxy if needed.
         */
        public static com.samsung.health.IHealthServiceCallback asInterface(android.os.IBinder obj) {
            // A null binder gives null, so callers have to check the result before use.
            if ((obj == null)) {
                return null;
            }
            // When the binder lives in this process it is the Stub itself and is returned as is,
            // so calls become direct method calls with no parceling; otherwise the binder is
            // wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.samsung.health.IHealthServiceCallback))) {
                return ((com.samsung.health.IHealthServiceCallback) iin);
            }
            return new com.samsung.health.IHealthServiceCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
            // Answers the framework's request for the interface descriptor.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
                case TRANSACTION_onChannelStateChanged: {
                    // Checks the token the Proxy wrote first and throws SecurityException on a
                    // mismatch, before any argument is read; the reads that follow take the uid,
                    // state and type in the order the Proxy wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    int _state;
                    _state = data.readInt();
                    int type;
                    type = data.readInt();
                    this.onChannelStateChanged(_uid, _state, type);
                    // Writes the success marker that the caller's readException looks for.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAgentInfoReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    AgentInfo _agentinfo;
                    // An int flag comes before the optional object: the Proxy writes 1 and then
                    // the fields, or only 0 for a null argument, so null arrives as null.
                    if ((0 != data.readInt())) {
                        _agentinfo = AgentInfo.CREATOR.createFromParcel(data);
                    } else {
                        _agentinfo = null;
                    }
                    int  type;
                    type = data.readInt();
                    this.onAgentInfoReceived(_uid, _agentinfo, type);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMeasuredDataReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    MeasurementData _measruedata;
                    if ((0 != data.readInt())) {
                        // MeasurementData reads its fields through its Parcel constructor, in the
                        // order its writeToParcel wrote them.
                        _measruedata = MeasurementData.CREATOR.createFromParcel(data);
                    } else {
                        _measruedata = null;
                    }
                    int  type;
                    type = data.readInt();
                    this.onMeasuredDataReceived(_uid, _measruedata, type);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onHealthServiceError: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    int _errCode;
                    _errCode = data.readInt();
                    int  type;
                    type = data.readInt();
                    this.onHealthServiceError(_uid, _errCode, type);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.samsung.health.IHealthServiceCallback {
            /**
             * Binder of the remote Stub; asBinder returns it rather than this Proxy.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @SuppressWarnings("unused")
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onChannelStateChanged(java.lang.String _uid, int _state, int  type) throws android.os.RemoteException {
                // Both parcels come from a shared pool; the finally block hands them back even
                // when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(_uid);
                    _data.writeInt(_state);
                    _data.writeInt(type);
                    // Flag 0 makes this a two-way call: the thread waits until the remote
                    // onTransact has returned.
                    mRemote.transact(Stub.TRANSACTION_onChannelStateChanged, _data, _reply, 0);
                    // Rethrows here any exception the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAgentInfoReceived(java.lang.String _uid , AgentInfo agentinfo, int type) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(_uid);
                    // Writes the presence flag that onTransact reads before deciding whether to
                    // build an AgentInfo.
                    if ((agentinfo != null)) {
                        _data.writeInt(1);
                        agentinfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_onAgentInfoReceived, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMeasuredDataReceived(java.lang.String _uid , MeasurementData measruedata, int type) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(_uid);
                    if ((measruedata != null)) {
                        _data.writeInt(1);
                        measruedata.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_onMeasuredDataReceived, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onHealthServiceError(java.lang.String _uid , int _errCode, int  type) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(_uid);
                    _data.writeInt(_errCode);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_onHealthServiceError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Each method gets the uid and int type the sender passed; onAgentInfoReceived and
     * onMeasuredDataReceived may get null for their object argument.
     */
    void onChannelStateChanged(java.lang.String _uid , int _state, int  type) throws android.os.RemoteException;
    void onAgentInfoReceived(java.lang.String _uid , AgentInfo agentinfo, int  type) throws android.os.RemoteException;
    void onMeasuredDataReceived(java.lang.String _uid , MeasurementData measruedata, int  type) throws android.os.RemoteException;
    void onHealthServiceError(java.lang.String _uid , int _errCode, int  type) throws android.os.RemoteException;
}
