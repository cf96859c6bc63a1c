/*
 * Defines the binder IPC contract between clients and the health service, with a Stub that
 * receives calls and a Proxy that sends them. asInterface hands a caller either the Stub object
 * itself, when the binder lives in the same process, or a Proxy that marshals each call into a
 * Parcel. For each call the Proxy writes an interface token and the arguments in a fixed order,
 * then makes a blocking transact with a numeric code. The Stub's onTransact picks the case by that
 * code, checks the token, reads the arguments in the same order, calls the implementation and
 * writes a no-exception header followed by any result. The codes and the argument order are the
 * only things the two sides share, so both must change together.
 */
package com.samsung.health;

public interface IHealthService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.samsung.health.IHealthService {
        /**
         * Token written first into every request and checked by enforceInterface on arrival. It is
         * also the key under which attachInterface registers the local object.
         */
        private static final java.lang.String DESCRIPTOR = "com.samsung.health.IHealthService";
        /**
         * Wire codes, one per method, read by onTransact's switch and sent by the matching Proxy
         * method. Renumbering one changes both sides at once, but any peer holding the old number
         * would reach a different method.
         */
        static final int TRANSACTION_registerApplication = 1;
        static final int TRANSACTION_unregisterApplication = 2;
        static final int TRANSACTION_registerAllApplication = 3;
        static final int TRANSACTION_unregisterAllApplication = 4;
        static final int TRANSACTION_registerCallback = 5;
        static final int TRANSACTION_unregisterCallback = 6;
        static final int TRANSACTION_getConnectedAgentCount = 7;
        static final int TRANSACTION_getConnectedAgentUids = 8;
        static final int TRANSACTION_isHealthAgentConnected = 9;
        static final int TRANSACTION_sendDisconnect = 10;
        static final int TRANSACTION_requestMeasurementData = 11;
        static final int TRANSACTION_requestPMStoreData = 12;
        static final int TRANSACTION_sendClearAbsTimeSegments = 13;
        static final int TRANSACTION_sendClearAllSegments = 14;
        static final int TRANSACTION_sendClearBOTimeSegments = 15;
        static final int TRANSACTION_sendClearSegIdSegments = 16;
        static final int TRANSACTION_sendGetAttributes = 17;
        static final int TRANSACTION_sendGetSegmentsInfoAbsTime = 18;
        static final int TRANSACTION_sendGetSegmentsInfoAll = 19;
        static final int TRANSACTION_sendGetSegmentsInfoBOTime = 20;
        static final int TRANSACTION_sendGetSegmentsInfoSegId = 21;
        static final int TRANSACTION_sendRequestToUsbAgent = 22;
        static final int TRANSACTION_sendSetScannerState = 23;
        static final int TRANSACTION_setAgentTime = 24;
        static final int TRANSACTION_connectChannelToBTAgent = 25;
        static final int TRANSACTION_connectProfileChannelToBTAgent = 26;
        static final int TRANSACTION_disconnectChannelToBTAgent = 27;
        static final int TRANSACTION_disconnectProfileChannelToBTAgent = 28;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it, which
            // is how asInterface skips marshalling for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.samsung.health.IHealthService interface,
         * generating a proxy if needed.
         */
        public static com.samsung.health.IHealthService asInterface(android.os.IBinder obj) {
            // A null binder, for example from a service that has not connected yet, gives a null
            // interface rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // When the binder belongs to this process, the Stub subclass is returned as is, so
            // calls are plain Java calls with no Parcel involved.
            if (((iin != null) && (iin instanceof com.samsung.health.IHealthService))) {
                return ((com.samsung.health.IHealthService) iin);
            }
            // Otherwise the binder is remote and each call goes through a new Proxy that wraps it.
            return new com.samsung.health.IHealthService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The Stub is its own binder, so handing it out lets remote callers reach onTransact.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
            // The platform's interface query is answered with the descriptor and needs no token
            // check.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
                case TRANSACTION_registerApplication: {
                    // Fails with a SecurityException if the token at the head of the parcel is not
                    // DESCRIPTOR, so a parcel built for another interface never reaches the
                    // implementation.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    int _flags;
                    // Arguments are read in the order Proxy.registerApplication writes them, uid
                    // first and then flags; a swapped order would read the wrong types.
                    _flags = data.readInt();
                    this.registerApplication(_uid, _flags);
                    // Marks the reply as successful; the Proxy's readException consumes this
                    // header before it looks at any result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterApplication: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    int _flags;
                    _flags = data.readInt();
                    this.unregisterApplication(_uid, _flags);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerAllApplication: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    this.registerAllApplication(_uid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterAllApplication: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    this.unregisterAllApplication(_uid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.samsung.health.IHealthServiceCallback _callback;
                    // The binder read here is turned back into a callback interface, which is the
                    // callback object itself for an in-process caller and a callback Proxy for a
                    // remote one. A null binder gives a null callback.
                    _callback = com.samsung.health.IHealthServiceCallback.Stub.asInterface(data.readStrongBinder());
                    java.lang.String _appName;
                    _appName = data.readString();
                    this.registerCallback(_callback, _appName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.samsung.health.IHealthServiceCallback _callback;
                    // Unregistration builds its callback the same way as registration. For a
                    // remote caller, both calls wrap the same binder.
                    _callback = com.samsung.health.IHealthServiceCallback.Stub.asInterface(data.readStrongBinder());
                    java.lang.String _appName;
                    _appName = data.readString();
                    this.unregisterCallback(_callback, _appName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getConnectedAgentCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getConnectedAgentCount();
                    reply.writeNoException();
                    // The count is written after the no-exception header, matching the Proxy's
                    // readException followed by readInt.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getConnectedAgentUids: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String[] _result = this.getConnectedAgentUids();
                    reply.writeNoException();
                    // A null array travels as a negative length and comes back out of
                    // createStringArray as null, so callers must handle null as well as an empty
                    // array.
                    reply.writeStringArray(_result);
                    return true;
                }
                case TRANSACTION_isHealthAgentConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    boolean _result = this.isHealthAgentConnected(_uid);
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_sendDisconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    // Like the other void calls, this writes only the no-exception header, so the
                    // caller learns nothing beyond success.
                    this.sendDisconnect(_uid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestMeasurementData: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    this.requestMeasurementData(_uid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestPMStoreData: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    this.requestPMStoreData(_uid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendClearAbsTimeSegments: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    this.sendClearAbsTimeSegments(_uid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendClearAllSegments: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    this.sendClearAllSegments(_uid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendClearBOTimeSegments: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    long _startTime;
                    // Start time is read before end time. Both are 64-bit values, matching the two
                    // writeLong calls in the Proxy.
                    _startTime = data.readLong();
                    long _endTime;
                    _endTime = data.readLong();
                    this.sendClearBOTimeSegments(_uid, _startTime, _endTime);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendClearSegIdSegments: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    int _segIndex;
                    // The segment index is a 32-bit int that follows the uid.
                    _segIndex = data.readInt();
                    this.sendClearSegIdSegments(_uid, _segIndex);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGetAttributes: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    this.sendGetAttributes(_uid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGetSegmentsInfoAbsTime: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    this.sendGetSegmentsInfoAbsTime(_uid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGetSegmentsInfoAll: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    this.sendGetSegmentsInfoAll(_uid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGetSegmentsInfoBOTime: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    long _startTime;
                    _startTime = data.readLong();
                    long _endTime;
                    _endTime = data.readLong();
                    // Same uid, start and end layout as sendClearBOTimeSegments, but sent under
                    // its own code.
                    this.sendGetSegmentsInfoBOTime(_uid, _startTime, _endTime);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGetSegmentsInfoSegId: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    int _index;
                    _index = data.readInt();
                    // Unlike the segment-clear case, the int here is passed on as index.
                    this.sendGetSegmentsInfoSegId(_uid, _index);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendRequestToUsbAgent: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    int _flags;
                    _flags = data.readInt();
                    java.lang.String _requestData;
                    // Layout is uid, flags, then the request string; the string is read only after
                    // the int.
                    _requestData = data.readString();
                    this.sendRequestToUsbAgent(_uid, _flags, _requestData);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendSetScannerState: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    int _attrId;
                    _attrId = data.readInt();
                    int _data;
                    _data = data.readInt();
                    // Two ints follow the uid, attribute id first and then the value; swapping
                    // them at either end would silently exchange their meaning.
                    this.sendSetScannerState(_uid, _attrId, _data);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAgentTime: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    this.setAgentTime(_uid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connectChannelToBTAgent: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    // The uid for the Bluetooth connect and disconnect calls is passed as the sole
                    // argument, with no profile given.
                    this.connectChannelToBTAgent(_uid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connectProfileChannelToBTAgent: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    int _profileId;
                    _profileId = data.readInt();
                    // The profile variants add one int after the uid, read here in the same order
                    // the Proxy writes it.
                    this.connectProfileChannelToBTAgent(_uid, _profileId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnectChannelToBTAgent: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    this.disconnectChannelToBTAgent(_uid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnectProfileChannelToBTAgent: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _uid;
                    _uid = data.readString();
                    int _profileId;
                    _profileId = data.readInt();
                    this.disconnectProfileChannelToBTAgent(_uid, _profileId);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above, including platform ones such as dump requests, go to
            // Binder.onTransact, which returns false for codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.samsung.health.IHealthService {
            /**
             * Remote binder handed to asInterface; every method sends its transaction through it.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder, not the Proxy, so the result can be passed on or
                // compared with other references to the same service.
                return mRemote;
            }

            @SuppressWarnings("unused")
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerApplication(java.lang.String uid, int flags) throws android.os.RemoteException {
                // Both parcels come from the platform pool and go back in the finally block, even
                // when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // Must be written first, because the receiving side's enforceInterface checks
                    // it before reading any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    _data.writeInt(flags);
                    // Flags 0 makes the call synchronous: the thread blocks until the remote
                    // onTransact returns, and the reply is then filled in.
                    mRemote.transact(Stub.TRANSACTION_registerApplication, _data, _reply, 0);
                    // Rethrows on this side any exception the service reported in the reply
                    // header; it returns normally after writeNoException.
                    _reply.readException();
                } finally {
                    // The reply is recycled before the request, and both after the last read, so
                    // no pooled parcel is used after it is returned.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterApplication(java.lang.String uid, int flags) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    _data.writeInt(flags);
                    // Same layout as registerApplication, uid then flags, but sent under the
                    // unregister code.
                    mRemote.transact(Stub.TRANSACTION_unregisterApplication, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerAllApplication(java.lang.String uid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // Only the uid follows the token; there is no flags argument, unlike
                    // registerApplication.
                    mRemote.transact(Stub.TRANSACTION_registerAllApplication, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterAllApplication(java.lang.String uid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // Mirrors registerAllApplication under its own code, carrying just the uid.
                    mRemote.transact(Stub.TRANSACTION_unregisterAllApplication, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(com.samsung.health.IHealthServiceCallback callback, java.lang.String appName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The callback is sent as its binder so the service can call back into this
                    // process; a null callback is sent as a null binder and arrives as null.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    _data.writeString(appName);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(com.samsung.health.IHealthServiceCallback callback, java.lang.String appName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Passes the callback's binder in the same way as registration, so the service
                    // receives the same binder it was given when the callback was registered.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    _data.writeString(appName);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getConnectedAgentCount() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                // Declared outside the try so it can be returned after the parcels are recycled.
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getConnectedAgentCount, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException; if the service had reported an exception, this
                    // line is never reached.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String[] getConnectedAgentUids() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getConnectedAgentUids, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilds a new array from the reply, or null if the service wrote a null
                    // array.
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isHealthAgentConnected(java.lang.String uid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    mRemote.transact(Stub.TRANSACTION_isHealthAgentConnected, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int counts as true, so only 0 is read as not connected.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void sendDisconnect(java.lang.String uid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // Void request: the reply carries only the exception header, which
                    // readException checks next.
                    mRemote.transact(Stub.TRANSACTION_sendDisconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestMeasurementData(java.lang.String uid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // Blocks until the service's requestMeasurementData has returned. Any data
                    // sent back later is not in this reply.
                    mRemote.transact(Stub.TRANSACTION_requestMeasurementData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestPMStoreData(java.lang.String uid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // Same single-uid layout as requestMeasurementData, distinguished only by its
                    // code.
                    mRemote.transact(Stub.TRANSACTION_requestPMStoreData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendClearAbsTimeSegments(java.lang.String uid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // The segment-clear calls share this token-then-uid prefix; only the code and
                    // any trailing arguments differ.
                    mRemote.transact(Stub.TRANSACTION_sendClearAbsTimeSegments, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendClearAllSegments(java.lang.String uid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // Uid only; clears are not limited by any range or index in this request.
                    mRemote.transact(Stub.TRANSACTION_sendClearAllSegments, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendClearBOTimeSegments(java.lang.String uid, long startTime, long endTime) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // Start is written before end, matching the readLong order in onTransact.
                    // Neither value is checked here, so an end before the start is passed along as
                    // it is.
                    _data.writeLong(startTime);
                    _data.writeLong(endTime);
                    mRemote.transact(Stub.TRANSACTION_sendClearBOTimeSegments, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendClearSegIdSegments(java.lang.String uid, int segIndex) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // A single int after the uid, read back as the segment index.
                    _data.writeInt(segIndex);
                    mRemote.transact(Stub.TRANSACTION_sendClearSegIdSegments, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGetAttributes(java.lang.String uid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // Synchronous like every call here, so a slow service holds this thread until
                    // it returns.
                    mRemote.transact(Stub.TRANSACTION_sendGetAttributes, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGetSegmentsInfoAbsTime(java.lang.String uid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // Uid-only request, with the same layout as sendGetSegmentsInfoAll.
                    mRemote.transact(Stub.TRANSACTION_sendGetSegmentsInfoAbsTime, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGetSegmentsInfoAll(java.lang.String uid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // Uid-only request; the code alone tells it apart from the other segment-info
                    // calls.
                    mRemote.transact(Stub.TRANSACTION_sendGetSegmentsInfoAll, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGetSegmentsInfoBOTime(java.lang.String uid, long startTime, long endTime) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    _data.writeLong(startTime);
                    _data.writeLong(endTime);
                    // Carries the same uid-start-end layout as sendClearBOTimeSegments.
                    mRemote.transact(Stub.TRANSACTION_sendGetSegmentsInfoBOTime, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGetSegmentsInfoSegId(java.lang.String uid, int index) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // The index travels as a 32-bit int after the uid.
                    _data.writeInt(index);
                    mRemote.transact(Stub.TRANSACTION_sendGetSegmentsInfoSegId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendRequestToUsbAgent(java.lang.String uid, int flags, java.lang.String requestData) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    _data.writeInt(flags);
                    // The request string follows the flags int; a null string is carried as null
                    // and read back as null.
                    _data.writeString(requestData);
                    mRemote.transact(Stub.TRANSACTION_sendRequestToUsbAgent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendSetScannerState(java.lang.String uid, int attrId, int data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    _data.writeInt(attrId);
                    // Order is uid, attribute id, value, matching the three reads in onTransact.
                    _data.writeInt(data);
                    mRemote.transact(Stub.TRANSACTION_sendSetScannerState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAgentTime(java.lang.String uid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // Only the uid is sent; no time value is written into the request.
                    mRemote.transact(Stub.TRANSACTION_setAgentTime, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connectChannelToBTAgent(java.lang.String uid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // Plain Bluetooth connect with the uid only; the profile variant adds a
                    // profile id.
                    mRemote.transact(Stub.TRANSACTION_connectChannelToBTAgent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connectProfileChannelToBTAgent(java.lang.String uid, int profileId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // The profile id is written after the uid, as the receiving case expects.
                    _data.writeInt(profileId);
                    mRemote.transact(Stub.TRANSACTION_connectProfileChannelToBTAgent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disconnectChannelToBTAgent(java.lang.String uid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // Counterpart of connectChannelToBTAgent with the same uid-only layout.
                    mRemote.transact(Stub.TRANSACTION_disconnectChannelToBTAgent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disconnectProfileChannelToBTAgent(java.lang.String uid, int profileId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    _data.writeInt(profileId);
                    // Counterpart of connectProfileChannelToBTAgent, with the profile id again
                    // following the uid.
                    mRemote.transact(Stub.TRANSACTION_disconnectProfileChannelToBTAgent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Operations the service implements by extending Stub. Through a Proxy, each can throw
     * RemoteException when the transaction fails; in-process calls reach the implementation
     * directly.
     */
    void registerApplication(java.lang.String uid, int flags) throws android.os.RemoteException;
    void unregisterApplication(java.lang.String uid, int flags) throws android.os.RemoteException;
    void registerAllApplication(java.lang.String uid) throws android.os.RemoteException;
    void unregisterAllApplication(java.lang.String uid) throws android.os.RemoteException;
    void registerCallback(com.samsung.health.IHealthServiceCallback callback, java.lang.String appName) throws android.os.RemoteException;
    void unregisterCallback(com.samsung.health.IHealthServiceCallback callback, java.lang.String appName) throws android.os.RemoteException;
    /**
     * The two query calls and isHealthAgentConnected are the only methods that return a value; all
     * others send a request and report only success or an exception.
     */
    int getConnectedAgentCount() throws android.os.RemoteException;
    java.lang.String[] getConnectedAgentUids() throws android.os.RemoteException;
    boolean isHealthAgentConnected(java.lang.String uid) throws android.os.RemoteException;
    void sendDisconnect(java.lang.String uid) throws android.os.RemoteException;
    void requestMeasurementData(java.lang.String uid) throws android.os.RemoteException;
    void requestPMStoreData(java.lang.String uid) throws android.os.RemoteException;
    void sendClearAbsTimeSegments(java.lang.String uid) throws android.os.RemoteException;
    void sendClearAllSegments(java.lang.String uid) throws android.os.RemoteException;
    /**
     * Both time bounds are Java longs here and on the wire.
     */
    void sendClearBOTimeSegments(java.lang.String uid, long startTime, long endTime) throws android.os.RemoteException;
    void sendClearSegIdSegments(java.lang.String uid, int segIndex) throws android.os.RemoteException;
    void sendGetAttributes(java.lang.String uid) throws android.os.RemoteException;
    void sendGetSegmentsInfoAbsTime(java.lang.String uid) throws android.os.RemoteException;
    void sendGetSegmentsInfoAll(java.lang.String uid) throws android.os.RemoteException;
    void sendGetSegmentsInfoBOTime(java.lang.String uid, long startTime, long endTime) throws android.os.RemoteException;
    void sendGetSegmentsInfoSegId(java.lang.String uid, int index) throws android.os.RemoteException;
    /**
     * The only method that carries free-form string data besides the uid.
     */
    void sendRequestToUsbAgent(java.lang.String uid, int flags, java.lang.String requestData) throws android.os.RemoteException;
    void sendSetScannerState(java.lang.String uid, int attrId, int data) throws android.os.RemoteException;
    void setAgentTime(java.lang.String uid) throws android.os.RemoteException;
    /**
     * The Bluetooth channel methods take the agent uid; the profile forms also take an int profile
     * id.
     */
    void connectChannelToBTAgent(java.lang.String uid) throws android.os.RemoteException;
    void connectProfileChannelToBTAgent(java.lang.String uid, int profileId) throws android.os.RemoteException;
    void disconnectChannelToBTAgent(java.lang.String uid) throws android.os.RemoteException;
    void disconnectProfileChannelToBTAgent(java.lang.String uid, int profileId) throws android.os.RemoteException;
}
