package com.samsung.health;

import java.util.ArrayList;
import java.util.List;

/**
 * A client's listener that keeps each event in arrival order, as a short line and as itself. It
 * is also a callback binder, so that calls can reach it through a proxy.
 */
class RecordingListener extends IHealthServiceCallback.Stub
        implements ContinuaAgentListener, ContinuaManager.onInitListener {
    final List<String> events = new ArrayList<String>();
    final List<AgentInfo> agentInfos = new ArrayList<AgentInfo>();
    final List<MeasurementData> readings = new ArrayList<MeasurementData>();

    @Override
    public synchronized void onInit(ContinuaManager.Status status) {
        events.add("init:" + status);
    }

    @Override
    public synchronized void onAgentInfoReceived(String uid, AgentInfo agentInfo, int connectivity) {
        agentInfos.add(agentInfo);
        events.add("info:" + uid + ":" + connectivity);
    }

    @Override
    public synchronized void onMeasuredDataReceived(String uid, MeasurementData measuredData,
            int connectivity) {
        readings.add(measuredData);
        events.add("data:" + uid + ":" + connectivity);
    }

    @Override
    public synchronized void onHealthServiceError(String uid, int errorCode, int connectivity) {
        events.add("error:" + uid + ":" + errorCode + ":" + connectivity);
    }

    @Override
    public synchronized void onChannelStateChanged(String uid, int state, int connectivity) {
        events.add("state:" + uid + ":" + state + ":" + connectivity);
    }

    synchronized boolean has(String event) {
        return events.contains(event);
    }
}
