package com.samsung.health;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothHealth;

import org.junit.After;

import java.io.IOException;

/** A bound client and a blood-pressure monitor or scale with an open channel to the service. */
abstract class AgentTestBase extends HealthTestBase {
    static final String AGENT = "00:09:1F:80:4C:03";

    protected RecordingListener listener;
    protected ContinuaManager client;
    protected Agent agent;

    @After
    public void closeChannel() {
        if (client != null) {
            client.disconnectChannelToBTAgent(AGENT);
            idle();
        }
    }

    /** Starts the service with a bonded agent advertising the type, and opens its channel. */
    protected void connectAgent(int dataType) {
        bondedDevice(AGENT, HEALTH_CLASS);
        BluetoothHealth.addRemoteSource(AGENT, dataType);
        startService();
        listener = new RecordingListener();
        client = bindClient(listener);
        client.connectChannelToBTAgent(AGENT);
        idle();
        agent = new Agent(health, AGENT);
    }

    /** Associates with the configuration and returns the manager's GET of the MDS. */
    protected byte[] associate(int devConfig) throws IOException {
        agent.send(Agent.associationRequest(devConfig));
        byte[] response = agent.receive();
        assertEquals(0xE300, shortAt(response, 0));
        assertEquals(0, shortAt(response, 4));
        byte[] get = agent.receive();
        assertEquals(0x0103, shortAt(get, 8));
        return get;
    }

    /** Associates and answers the manager's GET, which the client gets as agent information. */
    protected void associateWithInfo(int devConfig, int type) throws IOException {
        byte[] get = associate(devConfig);
        agent.send(Agent.getResponse(shortAt(get, 6), "Maker", "Model-1", type));
        waitUntil(() -> listener.has("info:" + AGENT + ":1"));
    }

    static int shortAt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }
}
