package com.samsung.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHealth;

import org.junit.Test;

import java.io.IOException;

/** J5: channels to a Bluetooth agent are opened, carry bytes, and are closed. */
public class ChannelTest extends HealthTestBase {
    static final String MONITOR = "00:09:1F:80:4C:02";

    private RecordingListener listener;
    private ContinuaManager client;

    private void startWithMonitor() {
        bondedDevice(MONITOR, HEALTH_CLASS);
        BluetoothHealth.addRemoteSource(MONITOR, ContinuaDefines.PROFILE_BP);
        startService();
        listener = new RecordingListener();
        client = bindClient(listener);
    }

    /** The channel's bytes reach the native manager: it answers an association request. */
    private Agent associatedAgent() throws IOException {
        Agent agent = new Agent(health, MONITOR);
        agent.send(Agent.associationRequest(700));
        assertEquals((byte) 0xE3, agent.receive()[0]);
        return agent;
    }

    private void assertChannelClosed(Agent agent) throws Exception {
        waitUntil(() -> listener.has("state:" + MONITOR + ":1:1"));
        assertTrue(staticCollection(HealthBluetoothService.class, "mConnectedBtInfo").isEmpty());
        agent.awaitEnd();
        assertThrows(IOException.class, () -> agent.send(Agent.RELEASE_REQUEST));
    }

    @Test
    public void channelByDataTypesCarriesBytesAndDisconnectEndsItsReadThread() throws Exception {
        startWithMonitor();

        client.connectChannelToBTAgent(MONITOR);
        idle();
        assertTrue(listener.has("state::2:1"));
        Agent agent = associatedAgent();

        client.disconnectChannelToBTAgent(MONITOR);
        assertChannelClosed(agent);
    }

    @Test
    public void profileChannelOpensForARegisteredTypeOnlyAndProfileDisconnectEndsIt()
            throws Exception {
        startWithMonitor();

        client.connectProfileChannelToBTAgent(MONITOR, ContinuaDefines.PROFILE_AI_MED_MINDER);
        idle();
        assertNull(health.getSourceOutputStream(MONITOR));

        client.connectProfileChannelToBTAgent(MONITOR, ContinuaDefines.PROFILE_BP);
        idle();
        Agent agent = associatedAgent();

        client.disconnectProfileChannelToBTAgent(MONITOR, ContinuaDefines.PROFILE_BP);
        assertChannelClosed(agent);
    }

    @Test
    public void unpairingDropsTheUidAndTearsTheChannelDown() throws Exception {
        startWithMonitor();
        client.connectChannelToBTAgent(MONITOR);
        idle();
        Agent agent = associatedAgent();
        BluetoothDevice device = adapter.getRemoteDevice(MONITOR);

        bondStateChanged(device, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE);

        assertFalse(client.isHealthAgentConnected(MONITOR));
        assertTrue(staticCollection(HealthBluetoothService.class, "mConnectedBtInfo").isEmpty());
        assertThrows(IOException.class, () -> agent.send(Agent.RELEASE_REQUEST));
    }

    @Test
    public void bluetoothOffAndOnEndsAndRestartsTheBluetoothSide() throws Exception {
        startWithMonitor();

        bluetoothState(BluetoothAdapter.STATE_TURNING_OFF);
        assertFalse(HealthBluetoothService.BT_CONNECTED_STATUS);

        bluetoothState(BluetoothAdapter.STATE_ON);
        assertTrue(HealthBluetoothService.BT_CONNECTED_STATUS);
        client.connectChannelToBTAgent(MONITOR);
        idle();
        assertNotNull(associatedAgent());
        client.disconnectChannelToBTAgent(MONITOR);
        idle();
    }
}
