/*
 * Client-side wrapper that starts and binds the health service by intent action, then forwards
 * each public call to the bound IHealthService proxy, catching and printing any exception so
 * callers never see one. The binding outcome reaches the caller through onInitListener. Agent
 * events come back through one HealthCallbackWrapper that relays them to the current
 * ContinuaAgentListener. mHealthService and mCallback are the shared state: setAgentListener needs
 * the binding and creates or drops the wrapper, while stop() unregisters, unbinds and clears both.
 * The test methods post fake events to the same wrapper on the calling thread's Looper after a
 * delay.
 */
package com.samsung.health;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class ContinuaManager {

    /**
     * Action string of the intent used both to start and to bind the service.
     */
    private static final String HEALTH_SERVICE = "com.samsung.health.HealthService";
    private static final String LOG = ContinuaManager.class.getSimpleName();
    /**
     * Binder proxy set in onServiceConnected; null until binding completes and again after stop().
     * The forwarding methods do not check it, so a call made while it is null ends in their catch
     * blocks and returns the default value.
     */
    private IHealthService mHealthService = null;
    /**
     * The single callback registered with the service under mApplicationName. Null means nothing
     * is registered, which setAgentListener uses to choose between registering and just swapping
     * the listener.
     */
    private HealthCallbackWrapper mCallback = null;
    private onInitListener mOnInitListener = null;
    private Context mContext = null;
    private ServiceConnection mConnection;
    /**
     * Name passed to both registerCallback and unregisterCallback, so the same key is used to add
     * and to remove this client's callback.
     */
    private String mApplicationName = null;

    /**
     * Binding starts immediately. onInitListener may get ERROR before the constructor returns if
     * bindService fails, and gets SUCCESS later, once the connection arrives.
     */
    public ContinuaManager(Context context, onInitListener onInitListener, String
            applicationName) {
        mContext = context;
        mOnInitListener = onInitListener;
        mApplicationName = applicationName;
        init();
    }

    private void init() {

        Intent bindIntent = new Intent(HEALTH_SERVICE).setPackage("com.samsung.health");
        // Starting the service before binding keeps it running after unbindService in stop(),
        // since a started service is not destroyed when its last binding goes away.
        mContext.startService(bindIntent);
        // The connection object is made once and bound again on each init() call, so the one
        // unbindService in stop() releases every binding.
        if (mConnection == null) mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(LOG, "open onServiceConnected... ");
                // asInterface turns the raw binder into the typed proxy; every forwarding method
                // below depends on this field being set here.
                mHealthService = IHealthService.Stub.asInterface(service);
                if (mOnInitListener != null)
                    mOnInitListener.onInit(Status.SUCCESS);
                Log.d(LOG, "close onServiceConnected... ");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only logs; mHealthService keeps its value here, and it is stop() that clears it.
                Log.d(LOG, "onServiceDisconnected ");
            }
        };
        // Skips binding when a proxy already exists, so repeated init() calls from
        // setAgentListener do not bind again once connected.
        if (mHealthService == null) {
            // BIND_AUTO_CREATE creates the service if needed. A false result means the system
            // found nothing to bind to, which is reported synchronously as ERROR.
            boolean bindStatus = mContext.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
            if (!bindStatus) {
                if (mOnInitListener != null)
                    mOnInitListener.onInit(Status.ERROR);

            }
        }
    }

    /**
     * Registers the given listener with the HealthService, replaces the listener of an
     * already registered callback, or unregisters the callback when the listener is null.
     *
     * @param agentListener listener to receive agent events, or null to unregister
     */
    public void setAgentListener(ContinuaAgentListener agentListener) {
        // Binding is asynchronous: init() only requests it, and onServiceConnected runs later on
        // the main thread. When this is called on the main thread, the check below still sees null
        // and the listener is not set on this call.
        if (mHealthService == null) {
            init();
        }
        if (mHealthService == null) {
            Log.e(LOG, "setAgentListener failed. HealthService is null");
        } else {

            if (agentListener != null) {
                // First listener: the wrapper gets its listener before registerCallback, so any
                // event the service sends right away already has a target. If registration throws,
                // mCallback stays set, so later calls only swap the listener.
                if (mCallback == null) {
                    try {
                        mCallback = new HealthCallbackWrapper();
                        mCallback.setCallback(agentListener);
                        mHealthService.registerCallback(mCallback, mApplicationName);
                    } catch (RemoteException re) {
                        re.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Already registered: only the target inside the wrapper changes, with no
                    // remote call.
                    mCallback.setCallback(agentListener);
                }
            } else {
                // A null listener with nothing registered does nothing. Otherwise the wrapper is
                // unregistered, and mCallback is cleared only when the remote call returns without
                // throwing.
                if (mCallback != null) {
                    try {
                        mHealthService.unregisterCallback(mCallback, mApplicationName);
                        mCallback = null;
                    } catch (RemoteException re) {
                        re.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Tears down in order: unregister the callback while the proxy is still usable, then unbind,
     * then clear both fields so a later setAgentListener starts a fresh init() and registration.
     */
    public void stop() {

        try {
            Log.d(LOG, "App name: " + mApplicationName);
            if ( mHealthService != null )
                mHealthService.unregisterCallback(mCallback, mApplicationName);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // unbindService throws IllegalArgumentException when the connection is not bound, as on a
        // second stop(). It is caught and logged so the fields below are still cleared.
        try {
            mContext.unbindService(mConnection);
        } catch(Exception e) {
            Log.e(LOG, "Unexpected Exception: " + e.toString());
        }
        mHealthService = null;
        mCallback = null;
    }

    /**
     * Returns -1 when the remote call fails or no service is bound, since the exception is caught
     * and count keeps its initial value. This lets a caller tell failure from zero agents.
     */
    public int getConnectedAgentCount() {
        int count = -1;
        try {
            count = mHealthService.getConnectedAgentCount();
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Returns null on any failure, including when not bound.
     */
    public String[] getConnectedAgentUids() {
        String[] uids = null;
        try {
            uids = mHealthService.getConnectedAgentUids();
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uids;
    }

    /**
     * False both when the agent at address is not connected and when the call fails, so the two
     * cases cannot be told apart.
     */
    public boolean isHealthAgentConnected(String address) {
        boolean isHealthAgentConnected = false;
        try {
            isHealthAgentConnected = mHealthService.isHealthAgentConnected(address);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHealthAgentConnected;
    }

    /**
     * Like the other void forwarders below, a failure is only printed; the caller gets no signal
     * that the request did not reach the service.
     */
    public void registerAllApplication(String address) {
        try {
            mHealthService.registerAllApplication(address);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterAllApplications(String address) {
        try {
            mHealthService.unregisterAllApplication(address);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connectChannelToBTAgent(String btAddress) {
        try {
            mHealthService.connectChannelToBTAgent(btAddress);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connectProfileChannelToBTAgent(String btAddress, int profileId) {
        try {
            mHealthService.connectProfileChannelToBTAgent(btAddress, profileId);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnectChannelToBTAgent(String btAddress) {
        try {
            mHealthService.disconnectChannelToBTAgent(btAddress);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private, unlike its sibling methods, so only code in this package can call it.
     */
    void disconnectProfileChannelToBTAgent(String btAddress, int profileId) {
        try {
            mHealthService.disconnectProfileChannelToBTAgent(btAddress, profileId);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendReleaseRequest(String address) {
        try {
            mHealthService.sendDisconnect(address);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAgentTime(String address) {
        try {
            mHealthService.setAgentTime(address);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestPMStoreData(String address) {
        try {
            mHealthService.requestPMStoreData(address);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendClearAllSegments(String address) {
        try {
            mHealthService.sendClearAllSegments(address);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendClearSegIdSegments(String address, int seg) {
        try {
            mHealthService.sendClearSegIdSegments(address, seg);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendClearAbsTimeSegments(String address, long from, long to) {
        try {
            mHealthService.sendClearAbsTimeSegments(address);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendClearBOTimeSegments(String address, long from, long to) {
        try {
            mHealthService.sendClearBOTimeSegments(address, from, to);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendGetSegmentsInfoAll(String address) {
        try {
            mHealthService.sendGetSegmentsInfoAll(address);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendGetSegmentsInfoSegId(String address, int seg) {
        try {
            mHealthService.sendGetSegmentsInfoSegId(address, seg);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendGetSegmentsInfoAbsTime(String address, long from, long to) {
        try {
            mHealthService.sendGetSegmentsInfoAbsTime(address);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendGetSegmentsInfoBOTime(String address, long from, long to) {
        try {
            mHealthService.sendGetSegmentsInfoBOTime(address, from, to);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendGetAttributes(String address) {
        try {
            mHealthService.sendGetAttributes(address);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendSetScannerState(String address, int lHandle, int blEnabled) {
        try {
            mHealthService.sendSetScannerState(address, lHandle, blEnabled);
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * This function is for only test purpose to simulate data received from the health service.
     * 
     * @param uid
     * @param measurement
     * @param connectionType
     * @param timeToChangeStateAfterMs
     */
    public void testSendMeasurementData(final String uid, final MeasurementData measurement,
            final int connectionType, final int timeToChangeStateAfterMs) {
        
        // Throws IllegalArgumentException for any connection type other than USB or BLUETOOTH, or
        // for a null uid or measurement, before anything is posted.
        if ((connectionType == ContinuaDefines.USB || connectionType == ContinuaDefines.BLUETOOTH) &&
            measurement != null && uid != null) {
            post(new Runnable() {

                @Override
                public void run() {
                    // mCallback is read when the runnable runs, not when it is posted. Nothing is
                    // delivered if no listener is registered at that moment, including after
                    // stop().
                    if (mCallback != null)
                        mCallback.onMeasuredDataReceived(uid, measurement, connectionType);
                }
            }, timeToChangeStateAfterMs);
        } else {
            throw new IllegalArgumentException();
        }
    }


    /**
     * This function is for only test purpose to simulate data received from the health service.
     * 
     * 
     * @param uid
     * @param agentInfo
     * @param connectionType
     * @param timeToChangeStateAfterMs
     */
    public void testSendAgentInfoReceived(final String uid, final AgentInfo agentInfo,
            final int connectionType, final int timeToChangeStateAfterMs) {
        
        // Same checks as testSendMeasurementData, written as the negated condition: the event is
        // posted only for USB or BLUETOOTH with non-null uid and agentInfo.
        if (!(connectionType == ContinuaDefines.USB || connectionType == ContinuaDefines.BLUETOOTH) ||
            agentInfo == null || uid == null) {
            throw new IllegalArgumentException();
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    if (mCallback != null)
                        mCallback.onAgentInfoReceived(uid, agentInfo, connectionType);
                }
            }, timeToChangeStateAfterMs);
        }
    }

    /**
     * This function is for only test purpose to simulate a channel state change.
     * 
     * @param uid
     * @param state
     * @param connectionType
     * @param timeToChangeStateAfterMs expected milliseconds received the state change message.
     */
    public void testChannelStateChanged(final String uid, final int state, final int connectionType,
            final int timeToChangeStateAfterMs) {

        // Also rejects any state other than CONNECTED or DISCONNECTED, so the switch below only
        // ever sees those two values and needs no default case.
        if (!(connectionType == ContinuaDefines.USB || connectionType == ContinuaDefines.BLUETOOTH)
                || (state != ContinuaDefines.CONNECTED && state != ContinuaDefines.DISCONNECTED)
                || uid == null) {
            throw new IllegalArgumentException();
        }

        // Wrapped message
        post(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                case ContinuaDefines.CONNECTED:
                    if (mCallback != null)
                        mCallback.onChannelStateChanged(uid, ContinuaDefines.CONNECTED,
                                connectionType);
                    break;
                case ContinuaDefines.DISCONNECTED:
                    if (mCallback != null)
                        mCallback.onChannelStateChanged(uid, ContinuaDefines.DISCONNECTED,
                                connectionType);
                    break;
                }
            }
        }, timeToChangeStateAfterMs);

    }

    public void testHealthServiceError(final String uid, final int code, final int connectionType,
            final int timeToChangeStateAfterMs) {

        // Only the connection type is checked; uid and code go to the listener as given, null uid
        // included.
        if (!(connectionType == ContinuaDefines.USB || connectionType == ContinuaDefines.BLUETOOTH)) {
            throw new IllegalArgumentException();
        }

        // Wrapped message
        post(new Runnable() {
            @Override
            public void run() {
                // Delivered through the wrapper, so it reaches the listener by the same path a
                // real error from the service takes.
                if (mCallback != null)
                    mCallback.onHealthServiceError(uid, code, connectionType);
            }
        }, timeToChangeStateAfterMs);

    }

    /**
     * A new Handler binds to the Looper of the calling thread, so the runnable runs on that thread
     * after delayMs. Calling from a thread without a Looper throws.
     */
    private void post(Runnable runnable, int delayMs) {
        Handler handler = new Handler();
        handler.postDelayed(runnable, delayMs);
    }

    /**
     * Binder stub the service calls back into. Each method relays to the current listener, which
     * setCallback can replace at any time without registering again with the service.
     */
    private class HealthCallbackWrapper extends IHealthServiceCallback.Stub {

        private ContinuaAgentListener mHSCallback;

        public void setCallback(ContinuaAgentListener callback) {
            mHSCallback = callback;
        }

        @Override
        public void onChannelStateChanged(String uid, int channelState, int connectionType) {
            mHSCallback.onChannelStateChanged(uid, channelState, connectionType);
        }

        @Override
        public void onAgentInfoReceived(String uid, AgentInfo agentInfo, int connectionType) {
            mHSCallback.onAgentInfoReceived(uid, agentInfo, connectionType);
        }

        @Override
        public void onMeasuredDataReceived(String uid, MeasurementData measuredData,
                int connectionType) {
            mHSCallback.onMeasuredDataReceived(uid, measuredData, connectionType);
        }

        @Override
        public void onHealthServiceError(String uid, int error, int connectionType) {
            mHSCallback.onHealthServiceError(uid, error, connectionType);
        }
    }

    /**
     * Receives the binding outcome: SUCCESS from onServiceConnected, or ERROR when bindService
     * returns false.
     */
    public interface onInitListener {
        public void onInit(Status status);
    }

    public enum Status {
        SUCCESS, ERROR
    }
}
