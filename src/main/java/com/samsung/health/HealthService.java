/*
 * Connects a native health-device protocol library to client apps through a bound Android service
 * interface. Native code reports events through postHealthEventFromNative. That method turns raw
 * bytes into agent-info or measurement objects and posts them, along with channel-state and error
 * notices, to mCbHandler, which broadcasts each one to every registered IHealthServiceCallback.
 * Client calls arrive through the binder stub, and most of them forward straight to native request
 * methods or to HealthBluetoothService channel operations. State lives in static fields shared
 * across instances: the connected-uid list, the callback registries guarded by mCbLock, the
 * application context and the running flag. handleStart must run before native events arrive,
 * because it hands native code the weak service reference and sets the context used for
 * broadcasts.
 */
package com.samsung.health;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.health.JNJ.JNJManager;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Service that moves itself to the foreground on creation and returns START_STICKY, so the system
 * tends to keep it alive and restart it after its process is killed.
 */
public class HealthService extends Service {
    private static final String TAG = "HealthService";

    /**
     * Read per instance from Build and upper-cased before the substring test in both onBind and
     * onStartCommand, so the test ignores case.
     */
    private String MANUFACTURER = Build.MANUFACTURER;

    /**
     * Bundle keys that carry the parcelable payload from the posting methods to mCbHandler; the
     * writer and the reader must use the same key.
     */
    private static final String DATA_AGENT_INFO = "agent_info";
    private static final String DATA_MEASUREMENTS = "measurements";

    /**
     * Message.what codes understood by mCbHandler; any other code still begins and ends a
     * broadcast but delivers nothing.
     */
    private static final int ACTION_CHANNEL_CHANGED = 0;
    private static final int ACTION_AGENT_INFO_RECEIVED = 2;
    private static final int ACTION_MEASUREMENTS_RECEIVED = 3;
    private static final int ACTION_HEALTH_SERVICE_ERROR = 4;

    /**
     * Application context set in handleStart and cleared in onDestroy and on a null-intent
     * restart; onStartDataTransfer and registerCallback dereference it, so both depend on
     * handleStart having run.
     */
    private static Context mContext;
    /**
     * Receives one entry from updateAgentInformation for each agent-info event parsed from native
     * data.
     */
    private static Vector<AgentInfo> mAgentInfoVector = new Vector<AgentInfo>();
    /**
     * Uids of the connected agents, kept free of repeats by addUidVector; the binder queries and
     * the RESET branch of sendClearAllSegments read it.
     */
    private static Vector<String> mUidVector = new Vector<String>();
    private static Vector<String> mAppName = new Vector<String>();
    /**
     * Guards handleStart so native setup runs once per service lifetime; onDestroy and a restart
     * with a null intent reset it.
     */
    protected static boolean bServiceRunning = false;
    /**
     * Shared Bluetooth helper, initialised in handleStart with the application context and shut
     * down in onDestroy.
     */
    private static HealthBluetoothService mBtService = HealthBluetoothService.getInstance();

    private static JNJManager jnjManager = null;
    /**
     * RemoteCallbackList drops callbacks whose client process dies and needs each beginBroadcast
     * paired with finishBroadcast; mCbLock serialises registration against broadcasts.
     */
    static RemoteCallbackList<IHealthServiceCallback> mCb = new RemoteCallbackList<IHealthServiceCallback>();
    private static final Object mCbLock = new Object();

    static {
        // Runs once when the class loads. A failure is only logged, so any later native method
        // call throws UnsatisfiedLinkError instead of failing here.
        try {
          System.loadLibrary("health_jni");
          log("health_jni loadLibrary succeeded");
        } catch (UnsatisfiedLinkError e) {
          log("Could not load native library health_jni");
        }
    }

    // Health device communication
    private static Handler mCommunicationHandler = new Handler();
    // App Callback
    class AppCallback {
       /**
        * Pairs an application name with its current callback, so that registering again under the
        * same name replaces the old callback in mCb.
        */
       String applicationName;
       IHealthServiceCallback appCallbackFunc;
       private AppCallback(String appName,IHealthServiceCallback callBackFunc) {
           applicationName = appName;
           appCallbackFunc = callBackFunc;
       }
    }
    /**
     * Holds one entry per distinct application name and is changed only while mCbLock is held.
     */
    private static Vector<AppCallback> mAppCallbacks = new Vector<AppCallback>();
    /**
     * Decodes the message layout used by the posting methods: arg1 carries the state or error
     * code, arg2 the connection type, obj the uid, and the Bundle the parcelable. Delivery runs on
     * this handler's looper, so clients are never called on the native or binder thread that
     * raised the event.
     */
    private static Handler mCbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String uid = (String) msg.obj;
            int connectionType = msg.arg2;
            Bundle bundle = msg.getData();
            // The lock covers the whole broadcast, so registerCallback and unregisterCallback
            // cannot change mCb between beginBroadcast and finishBroadcast; N is the callback
            // count captured for this pass.
            synchronized (mCbLock) {
                int N = mCb.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    try {
                        switch (msg.what) {
                        case ACTION_CHANNEL_CHANGED:
                            int state = msg.arg1;
                            mCb.getBroadcastItem(i).onChannelStateChanged(uid, state,
                                    connectionType);
                            break;
                        case ACTION_AGENT_INFO_RECEIVED:
                            // A message without a Bundle delivers nothing to that client but still
                            // lets the loop reach finishBroadcast.
                            if (bundle != null) {
                                AgentInfo agentInfo = bundle.getParcelable(DATA_AGENT_INFO);
                                mCb.getBroadcastItem(i).onAgentInfoReceived(uid, agentInfo,
                                        connectionType);
                            }
                            break;
                        case ACTION_MEASUREMENTS_RECEIVED:
                            if (bundle != null) {
                                MeasurementData measurements = bundle
                                        .getParcelable(DATA_MEASUREMENTS);
                                mCb.getBroadcastItem(i).onMeasuredDataReceived(uid, measurements,
                                        connectionType);
                            }
                            break;
                        case ACTION_HEALTH_SERVICE_ERROR:
                            int errorCode = msg.arg1;
                            mCb.getBroadcastItem(i).onHealthServiceError(uid, errorCode,
                                    connectionType);
                            break;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Must follow every beginBroadcast; otherwise the next beginBroadcast throws
                // IllegalStateException.
                mCb.finishBroadcast();
            }
        }
    };

    @Override
    public void onCreate() {

        Log.d(TAG, "HealthService onCreate()");
        Notification notification = new Notification();
        // Foreground id 1 with a bare Notification object; startForeground is called before
        // super.onCreate in this method.
        startForeground(1, notification);
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The manufacturer test only logs and calls super.onDestroy(); execution continues after
        // this block in either case.
        if (!MANUFACTURER.toUpperCase().contains("SAMSUNG")) {
            Log.e(TAG, "This device is not SAMSUNG device.finish");
            super.onDestroy();
        }

        // A client that binds before any start command triggers the native and Bluetooth setup
        // here.
        if(!bServiceRunning) {
            handleStart();
        }
        // The same stub instance is returned to every client, so all clients share one registry
        // and one native session.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "HealthService onUnbind():" + mBinder + " intent=" + intent.getAction());
        // Returning true asks the system to call onRebind, instead of onBind, when a client binds
        // again after all clients have unbound.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!MANUFACTURER.toUpperCase().contains("SAMSUNG")) {
            Log.e(TAG, "This device is not SAMSUNG device.finish");
            super.onDestroy();
        }

        // The system passes a null intent when it recreates a START_STICKY service after killing
        // its process. The code then releases native state and clears the flag so the branch below
        // runs handleStart from scratch.
        if (null == intent) {
            bServiceRunning = false;
            nativeRelease();
            mContext = null;
        }

        if (bServiceRunning) {
            log("HealthService has already started.");
        } else {
            super.onStartCommand(intent, flags, startId);
            handleStart();
        }
        // Asks the system to recreate the service after a kill, which produces the null-intent
        // case handled above.
        return START_STICKY;
    }

    /**
     * Order matters: nativeSetup must get the weak reference before nativeStart can raise events,
     * and the context must be set before Bluetooth init and before any broadcast in
     * onStartDataTransfer.
     */
    void handleStart() {
        // A WeakReference lets native code hold the service without keeping it from being
        // collected; postHealthEventFromNative unwraps it and drops events once it is cleared.
        nativeSetup(new WeakReference<HealthService>(this));
        nativeStart();
        mContext = getApplicationContext();

        log("CONTEXT NAME =" +mContext.getApplicationInfo().className);
        if(null == mContext) {
            log("handleStart  mContext is null");
            stopSelf();
        }
        // Runs even when the null check above calls stopSelf, because stopSelf only requests the
        // stop and does not return.
        mBtService.initBluetoothService(mContext);
        bServiceRunning = true;
    }

    @Override
    public void onDestroy() {
        // Reverses handleStart: native release, then Bluetooth shutdown, then the shared static
        // state is cleared so the next start repeats the full setup.
        log("HealthService onDestroy()");
        nativeRelease();
        mBtService.finishBluetoothService();

        mContext = null;
        bServiceRunning = false;
        mAppName = null;
        jnjManager = null;
        super.onDestroy();
    }

    private static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * A uid that is already present is only logged. This keeps the list free of repeats, so
     * getConnectedAgentCount counts each agent once.
     */
    public static void addUidVector(String uid, int connectionType) {
        log("HealthService addUidVector() uid[" + uid + "] added.");
        if (mUidVector.contains(uid)) {
            log("HealthService addUidVector() uid[" + uid + "] is already added.");
        } else {
            mUidVector.add(uid);
        }
    }

    /**
     * Removing a uid that is not in the list only logs; the list is unchanged.
     */
    public static void deleteUidVector(String uid, int connectionType) {

        log("HealthService deleteUidVector() uid[" + uid + "] deleted.");

        if (mUidVector.contains(uid)) {
            mUidVector.remove(uid);
        } else {
            log("HealthService deleteUidVector() uid[" + uid + "] is not contained.");
        }
    }

    /**
     * Parses the text into the given AgentInfo and keeps it in mAgentInfoVector; the caller then
     * broadcasts the same object.
     */
    private static void updateAgentInformation(String uid, String sysInfo, AgentInfo agentInfoObj) {
        log("HealthService updateAgentInformation() sysInfo:" + sysInfo);
        agentInfoObj.setAgentInfoField(sysInfo);
        mAgentInfoVector.add(agentInfoObj);
    }

    /**
     * Fills the given MeasurementData from the text through setMeasuredDataField, which is a
     * different parser from the setMeasuredDataField2 used by the native event path.
     */
    private static void updateMeasureData(String uid, String data, MeasurementData measureDataObj) {
        log("HealthService updateMeasureData() data:" + data);
        measureDataObj.setMeasuredDataField(data);
    }

    /**
     * Static wrappers over the native USB serial calls; driver is the handle that usbSppOpen
     * returns, and it is passed to read, write and close.
     */
    public static int usbSppOpen() {
        return nativeUsbSppOpen();
    }

    /**
     * readbuf and size are passed through unchanged, and the native result array is returned as
     * is.
     */
    public static byte[] usbSppRead(int driver, byte[] readbuf, int size) {
        return nativeUsbSppRead(driver, readbuf, size);
    }

    public static int usbSppWrite(int driver, byte []writebuf, int size) {
        return nativeUsbSppWrite(driver, writebuf, size) ;
    }

    public static void usbSppClose(int driver) {
        nativeUsbSppClose(driver);
    }

    /**
     * Static holder shared by all instances; onDestroy sets it back to null.
     */
    public static void setJNJManager(JNJManager jnj)
    {
        jnjManager = jnj;
    }

    public static JNJManager getJNJManager()
    {
        return jnjManager;
    }

    /**
     * Restarts the native protocol after stopping the session for uid; sendClearAllSegments with
     * RESET uses the same stop-then-start pair.
     */
    public static void resetHealthManager(String uid)
    {
        log("resetHealthManager()");
        nativeStop(uid);
        nativeStart();
    }

    /**
     * Each posting method below enqueues to mCbHandler instead of calling clients directly, so
     * they return at once from any thread. Here arg1 is the channel state.
     */
    public static void onChannelStateChanged(String uid, int state, int connectionType) {
        mCbHandler.sendMessage(mCbHandler.obtainMessage(ACTION_CHANNEL_CHANGED, state,
                connectionType, uid));
    }

    /**
     * Sends a system broadcast through mContext before reporting CONNECTED, so it needs
     * handleStart to have set the context.
     */
    public static void onStartDataTransfer(String uid, int connectionType) {

        Intent intent = new Intent(HealthServiceConstants.ACTION_EVENT_REPORT_STARTED);
        mContext.sendBroadcast(intent);

        mCbHandler.sendMessage(mCbHandler.obtainMessage(ACTION_CHANNEL_CHANGED,
                ContinuaDefines.CONNECTED, connectionType, uid));
    }

    /**
     * The AgentInfo goes into the Bundle under DATA_AGENT_INFO; arg1 is zero because this message
     * has no state code.
     */
    public static void onAgentInfoReceived(String uid, AgentInfo agentInfo, int connectionType) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(DATA_AGENT_INFO, agentInfo);
        Message msg = mCbHandler.obtainMessage(ACTION_AGENT_INFO_RECEIVED, 0x00, connectionType,
                uid);
        msg.setData(bundle);
        mCbHandler.sendMessage(msg);
    }

    /**
     * Same layout as onAgentInfoReceived, with the payload under DATA_MEASUREMENTS.
     */
    public static void onMeasuredDataRecieved(String uid, MeasurementData measruedata,
            int connectionType) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(DATA_MEASUREMENTS, measruedata);
        Message msg = mCbHandler.obtainMessage(ACTION_MEASUREMENTS_RECEIVED, 0x00, connectionType,
                uid);
        msg.setData(bundle);
        mCbHandler.sendMessage(msg);
    }

    /**
     * The error code travels in arg1, where mCbHandler reads it as errorCode.
     */
    public static void onHealthServiceError(String uid, int error, int connectionType) {
        mCbHandler.sendMessage(mCbHandler
                .obtainMessage(ACTION_HEALTH_SERVICE_ERROR, error, connectionType, uid));
    }

    /**
     * The end of a transfer is reported to clients as a DISCONNECTED channel-state change, not as
     * a separate event.
     */
    public static void onFinishDataTransfer(String uid, int connectionType) {
        mCbHandler.sendMessage(mCbHandler.obtainMessage(ACTION_CHANNEL_CHANGED,
                ContinuaDefines.DISCONNECTED, connectionType, uid));
    }

    /**
     * Callback from native code.
     */
    private static void postHealthEventFromNative(Object healthRef, final String uid, int event,
            int dataType, final byte[] rawData) {
        // healthRef is the WeakReference passed to nativeSetup; if the service has been collected,
        // get() returns null and the event is dropped below.
        HealthService healthService = (HealthService) ((WeakReference) healthRef).get();

        log("postHealthEventFromNative event:" + event + ", uid:" + uid + ", dataType:" + dataType);

        if (null == healthService) {
            log("postHealthEventFromNative healthService is null, return.");
            return;
        }

        // Every client notification raised from this dispatcher is tagged with the BLUETOOTH
        // connection type.
        switch (event) {
        // data received from the agent
        case HealthServiceConstants.EVENT_HEALTHCARE_GETDATA:
            if (dataType == HealthServiceConstants.AGENT_INFO) {
                // The raw bytes are decoded with the platform default charset before parsing.
                String data = new String(rawData);
                AgentInfo agentInfoObj = new AgentInfo(uid);
                updateAgentInformation(uid, data, agentInfoObj);
                onAgentInfoReceived(uid, agentInfoObj, ContinuaDefines.BLUETOOTH);

            } else if (dataType == HealthServiceConstants.MEASUREDATA) {
                String data = new String(rawData);

                log("[MEASUREDATA] data = " + data);
                // Measurement text is split on pipe characters, and field 3 must be an integer
                // device type. With exactly five fields, field 4 is the single record; with more,
                // fields 5 onward each become a record and field 4 is skipped. For example,
                // a|b|c|7|x yields record x of type 7, while a|b|c|7|h|r1|r2 yields r1 and r2.
                // With exactly four fields, the loop starts past the end and nothing is sent.
                String [] dataArray = data.split("\\|");
                // Fewer than four fields, or a non-numeric device type, drops the whole message
                // after a log line, and clients receive nothing.
                if (dataArray.length < 4) {
                    log("[MEASUREDATA] malformed data, len:" + dataArray.length);
                    break;
                }
                int deviceType;
                try {
                    deviceType = Integer.parseInt(dataArray[3]);
                } catch (NumberFormatException e) {
                    log("[MEASUREDATA] invalid deviceType = " + dataArray[3]);
                    break;
                }

                log("[MEASUREDATA] deviceType = " + deviceType + " len:" +  dataArray.length);

                    if (dataArray.length == 5) {
                        log("[MEASUREDATA] no date type");
                        MeasurementData measureDataObj = new MeasurementData(uid,deviceType);
                        log("[MEASUREDATA] data = " + dataArray[4]);
                        measureDataObj.setMeasuredDataField2(dataArray[4]);
                        onMeasuredDataRecieved(uid, measureDataObj, ContinuaDefines.BLUETOOTH);
                    }else {

                        // Each record becomes its own MeasurementData and its own callback
                        // broadcast, in field order.
                        for (int i = 5; i < dataArray.length; i++ ) {
                           MeasurementData measureDataObj = new MeasurementData(uid,deviceType);
                            log("[MEASUREDATA] data = " + dataArray[i]);
                            measureDataObj.setMeasuredDataField2(dataArray[i]);
                            onMeasuredDataRecieved(uid, measureDataObj, ContinuaDefines.BLUETOOTH);
                        }
                    }
            } else if (dataType == HealthServiceConstants.PMSTORE_DATA) {
                String data = new String(rawData);
                // PM-store data is only logged; no client is notified.
                log("PMSTORE_DATA recieved, data = " + data);
            }
            break;

        // data transfer finished
        case HealthServiceConstants.EVENT_HEALTHCARE_CHANNEL_RELEASE:
            // Native channel release and creation map to the DISCONNECTED and CONNECTED states
            // through the posting methods above.
            onFinishDataTransfer(uid, ContinuaDefines.BLUETOOTH);
            break;

        // data transfer started
        case HealthServiceConstants.EVENT_HEALTHCARE_CHANNEL_CREATED:
            onStartDataTransfer(uid, ContinuaDefines.BLUETOOTH);
            break;

        // channel aborted
        case HealthServiceConstants.EVENT_HEALTHCARE_CHANNEL_ABORTED:
            log("EVENT_HEALTHCARE_CHANNEL_ABORTED ");
            // An aborted channel reaches clients as a TIME_OUT_ERROR on the error callback.
            onHealthServiceError(uid, ContinuaDefines.TIME_OUT_ERROR, ContinuaDefines.BLUETOOTH);
            break;

        // raw data to be written to the Bluetooth agent
         case HealthServiceConstants.EVENT_BLUETOOTH_SEND_DATA:
             // The send is posted to mCommunicationHandler, so the Bluetooth write runs on that
             // handler's looper, not on the native thread; uid and rawData are final so the
             // Runnable can capture them.
             mCommunicationHandler.post(new Runnable() {
                 @Override
                 public void run() {
                     mBtService.sendMessageWithData(HealthBluetoothService.SEND_DATA,uid,rawData);
                     // After sending, a packet whose first byte is 0xe6 also triggers a
                     // TIME_OUT_ERROR report to clients.
                     if ( rawData[0] == (byte)0xe6){
                          log("EVENT_HEALTHCARE_CHANNEL_ABORTED ");
                          onHealthServiceError(uid, ContinuaDefines.TIME_OUT_ERROR, ContinuaDefines.BLUETOOTH);
                     }
                 }});
             break;

        default:
            log("postHealthEventFromNative event[" + event + "] is not available. ");
            break;
        }
    }

    /**
     * Implemented in the health_jni library loaded above; native code calls back into
     * postHealthEventFromNative.
     */
    static native void nativeStart();
    private native void nativeRelease();
    private static native void nativeSetup(Object healthRef);
    private static native void nativeStop(String uid);

    /* Connection */
    private static native void nativeDisconnect(String uid);
    public static native void nativeCloseConnect(String uid, int flags);

    private static native void nativeSendRequestToUsbAgent(String uid, int reqId, String opaData);
    private static native void nativeSetSystemTime(String uid, int year, int month, int day,
            int hour, int minute, int second);
    private static native void nativeSendSetScannerState(String uid, int handle, int bl_enable);
    private static native String nativeGetSystemInfo(String uid);
    private static native void nativeSendClearAllSegments(String uid);
    private static native void nativeSendClearBOTimeSegments(String uid, long startTime,
            long endTime, int efsecOffset);
    private static native void nativeSendClearAbsTimeSegments(String uid);
    private static native void nativeSendClearSegIdSegments(String uid, int index);
    private static native void nativeSendGetAttributes(String uid);
    private static native void nativeSendGetSegmentsInfoAll(String uid);
    private static native void nativeSendGetSegmentsInfoBOTime(String uid, long startTime,
            long endTime, int effectiveOffset);
    private static native void nativeSendGetSegmentsInfoAbsTime(String uid);
    private static native void nativeSendGetSegmentsInfoSegId(String uid, int index);
    private static native void nativeRequestPMStore(String uid);
    private static native void nativeTrigSegmentDataXfer(String uid, long instanceNum,
            long segmentType);
    private static native void nativeRequestMeasuredData(String uid);
    private static native int nativeUsbSppOpen();
    private static native void nativeUsbSppClose(int driver);
    private static native byte[] nativeUsbSppRead(int driver, byte[] readbuf, int maxread);
    private static native int nativeUsbSppWrite(int driver, byte[] writebuf, int size);
    public static native void nativeSendRawData(String uid, byte[] rawData, int channel);

    /**
     * Binder calls run on binder threads, so these methods touch the shared static state
     * concurrently. The Vectors synchronise each single call, but only the callback methods take
     * mCbLock.
     */
    private final IHealthService.Stub mBinder = new IHealthService.Stub() {
        @Override
        public void registerApplication(String uid, final int flags) throws RemoteException {

        }

        @Override
        public void unregisterApplication(String uid, final int flags) throws RemoteException {

        }

        @Override
        public void registerAllApplication(String uid) throws RemoteException {
            HealthBluetoothService.registerHealthApplication();
        }

        @Override
        public void unregisterAllApplication(String uid) throws RemoteException {
            HealthBluetoothService.unregisterHealthApplication();
        }

        // Names are matched exactly through compareTo equal to zero. A known name has its callback
        // swapped in both mCb and its AppCallback entry, then the method returns; an unknown name
        // is appended as a new entry.
        @Override
        public void registerCallback(IHealthServiceCallback callback, String appName)
                throws RemoteException {
          // Add new application or replace the existing one
          synchronized (mCbLock){
            for (int index = 0; index < mAppCallbacks.size(); index++) {
                AppCallback appCallBack = mAppCallbacks.elementAt(index);
                if(appCallBack.applicationName.compareTo(appName) == 0) {
                    log("same application is already registered. appName=" + appName + " callback will be replaced with new one = " + callback );
                    mCb.unregister(appCallBack.appCallbackFunc);
                      appCallBack.appCallbackFunc = callback;
                      mCb.register(callback);
                      return;
                    }
              }
            // add new application callback
            log("CONTEXT NAME =" +mContext.getApplicationInfo().className);

            AppCallback appCallBack = new AppCallback(appName,callback);
            mAppCallbacks.add(appCallBack);
            mCb.register(callback);
            log("application callback registered appName=" + appName + " callback  = " + callback);
            }
        }
        @Override
        public void unregisterCallback(IHealthServiceCallback callback, String appName)
                throws RemoteException {
            // Entries are matched by appName, not by the callback argument, and the stored
            // callback is the one removed from mCb.
            synchronized (mCbLock){
            for (int index = 0; index < mAppCallbacks.size(); index++) {
                AppCallback appCallBack = mAppCallbacks.elementAt(index);
                if(appCallBack.applicationName.compareTo(appName) == 0) {
                      mCb.unregister(appCallBack.appCallbackFunc);
                      log("application callback unregistered appName=" + appName + " callback  = " + callback);
                      mAppCallbacks.removeElementAt(index);
                    }
              }
            }
        }

        @Override
        public int getConnectedAgentCount() throws RemoteException {
            log("IHealthService getConnectedAgentCount()" + mUidVector.size());
            for (int i = 0; i < mUidVector.size(); i++) {
                log("getConnectedAgentCount i=" + i + " get="+ mUidVector.get(i));
            }

            // The count is the size of mUidVector, which addUidVector and deleteUidVector
            // maintain.
            return mUidVector.size();
        }

        @Override
        public String[] getConnectedAgentUids() throws RemoteException {
            String [] uids = null;
            int size = mUidVector.size();

            log("IHealthService getConnectedAgentUids() size=" + size);

            // With no connected agents, the method returns null rather than an empty array.
            if (size > 0) {
                uids = new String[size];
                for (int i = 0; i < size; i ++) {
                    uids[i] = mUidVector.get(i);
                }
            } else {
                log("IHealthService getConnectedAgentUids() no uid");
                return uids;
            }

            return uids;
        }

        @Override
        public boolean isHealthAgentConnected(String uid) throws RemoteException {
            log("IHealthService isHealthAgentConnected() uid:" + uid + " size:"
                    + mUidVector.size());

            for (int i = 0; i < mUidVector.size(); i++) {
                log("isHealthAgentConnected i=" + i + " element="
                        + mUidVector.elementAt(i));
            }

            // Uses exact equals matching on the uid string.
            boolean result = mUidVector.contains(uid);
            log("IHealthService isHealthAgentConnected() result:" + result);

            return result;
        }

        @Override
        public void sendDisconnect(String uid) throws RemoteException {
            log("IHealthService sendDisconnect() uid:" + uid);
            nativeDisconnect(uid);
        }

        @Override
        public void requestMeasurementData(String uid) throws RemoteException {
            log("IHealthService requestMeasurementData() uid:" + uid);
            nativeRequestMeasuredData(uid);
        }

        @Override
        public void requestPMStoreData(String uid) throws RemoteException {
            log("IHealthService requestPMStoreData() uid:" + uid);
            nativeRequestPMStore(uid);
        }

        @Override
        public void sendClearAbsTimeSegments(String uid) throws RemoteException {
            log("sendClearAbsTimeSegments() ");
            nativeSendClearAbsTimeSegments(uid);
        }

        @Override
        public void sendClearAllSegments(String uid) throws RemoteException {
          log("sendClearSegments() uid="+uid);
            // The literal uid RESET does not clear segments. Instead it stops and restarts the
            // native protocol once per connected uid; with two agents A and B the calls are stop
            // A, start, stop B, start.
            if(uid.equals("RESET")) {
              for (int i = 0; i < mUidVector.size(); i++) {
                log("sendClearSegments() nativeStop()");
                nativeStop(mUidVector.get(i));
                nativeStart();
              }
            } else {
              nativeSendClearAllSegments(uid);
            }
        }

        @Override
        public void sendClearBOTimeSegments(String uid, long startTime, long endTime)
                throws RemoteException {
            log("sendClearBOTimeSegments() ");
            // Offset in seconds from getRawOffset, which excludes daylight saving; for a zone at
            // UTC plus nine hours, 32400000 ms divided by 1000 gives 32400.
            int efsecOffset = (TimeZone.getDefault().getRawOffset()) / 1000;

            nativeSendClearBOTimeSegments(uid, startTime, endTime, efsecOffset);
        }

        @Override
        public void sendClearSegIdSegments(String uid, int segIndex) throws RemoteException {
            log("sendClearSegIdSegments() ");
            nativeSendClearSegIdSegments(uid, segIndex);
        }

        @Override
        public void sendGetAttributes(String uid) throws RemoteException {
            log("sendGetAttributes()");
            nativeSendGetAttributes(uid);
        }

        @Override
        public void sendGetSegmentsInfoAbsTime(String uid) throws RemoteException {
            log("sendGetSegmentsInfoAbsTime() ");
            nativeSendGetSegmentsInfoAbsTime(uid);
        }

        @Override
        public void sendGetSegmentsInfoAll(String uid) throws RemoteException {
            log("sendGetSegmentsInfoAll()");
            nativeSendGetSegmentsInfoAll(uid);
        }

        @Override
        public void sendGetSegmentsInfoBOTime(String uid, long startTime, long endTime)
                throws RemoteException {
            log("sendGetSegmentsInfoBOTime() ");
            // Same standard-time offset in seconds as in sendClearBOTimeSegments.
            int efsecOffset = (TimeZone.getDefault().getRawOffset()) / 1000;
            nativeSendGetSegmentsInfoBOTime(uid, startTime, endTime, efsecOffset);
        }

        @Override
        public void sendGetSegmentsInfoSegId(String uid, int index) throws RemoteException {
            log("sendGetSegmentsInfoSegId() ");
            nativeSendGetSegmentsInfoSegId(uid, index);
        }

        @Override
        public void sendRequestToUsbAgent(String uid, int flags, String requestData)
                throws RemoteException {
            log("HealthFrameworks sendRequestToUsbAgent() uid:" + uid + " reqId:" + flags
                    + " opaData:" + requestData);
            nativeSendRequestToUsbAgent(uid, flags, requestData);
        }

        @Override
        public void sendSetScannerState(String uid, int attrId, int data) throws RemoteException {
            log("sendSetScannerState() attrId:" + attrId);
            nativeSendSetScannerState(uid, attrId, data);
        }

        @Override
        public void setAgentTime(String uid) throws RemoteException {
            long dtMili = System.currentTimeMillis();
            // The Date getters used below give the year minus 1900 and a month from 0 to 11, and
            // these values are passed to native code without adjustment.
            Date date = new Date(dtMili);

            log("setAgentTime, date=" + date.toString());

            nativeSetSystemTime(uid, date.getYear(), date.getMonth(), date.getDate(),
                    date.getHours(), date.getMinutes(), date.getSeconds());
        }

        @Override
        public void connectChannelToBTAgent(String uid) throws RemoteException {
            log("IHealthService connectChannelToBTAgent() btAddress=" + uid);
            // Bluetooth channel calls hand the uid, logged as the Bluetooth address, to
            // HealthBluetoothService statics; channel events then return through native code.
            HealthBluetoothService.createChannel(uid);
        }

        @Override
        public void connectProfileChannelToBTAgent(String uid, int profileId) throws RemoteException {
            log("IHealthService connectProfileChannelToBTAgent() btAddress=" + uid + " profile:" + profileId);
            HealthBluetoothService.createProfileChannel(uid,profileId);
        }

        @Override
        public void disconnectChannelToBTAgent(String uid) throws RemoteException {
            log("IHealthService disconnectChannelToBTAgent() btAddress=" + uid);
            HealthBluetoothService.destroyChannel(uid);
        }

        @Override
        public void disconnectProfileChannelToBTAgent(String uid, int profileId) throws RemoteException {
            log("IHealthService disconnectProfileChannelToBTAgent() btAddress=" + uid + " profile:" + profileId);
            HealthBluetoothService.destroyProfileChannel(uid,profileId);
        }
    };

}
