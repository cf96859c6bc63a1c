/*
 * Covers the life of Bluetooth health channels between the service and agents on the shadow
 * BluetoothHealth. A test opens a channel by the agent's data types or by one profile, then proves
 * it carries bytes when the native manager answers an association request. The channel is then
 * closed by a disconnect, by the agent closing its end, by unpairing or by Bluetooth going off.
 * Open channels are checked through the service's static mConnectedBtInfo collection, read by
 * reflection.
 */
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
import java.lang.reflect.Field;

/** Channels to a Bluetooth agent are opened, carry bytes, and are closed. */
public class ChannelTest extends HealthTestBase {
    static final String MONITOR = "00:09:1F:80:4C:02";
    static final String OTHER_MONITOR = "00:09:1F:80:4C:04";

    private RecordingListener listener;
    private ContinuaManager client;

    /**
     * The monitor is bonded and advertises the blood-pressure type before the service starts, but
     * no channel is opened here.
     */
    private void startWithMonitor() {
        bondedDevice(MONITOR, HEALTH_CLASS);
        BluetoothHealth.addRemoteSource(MONITOR, ContinuaDefines.PROFILE_BP);
        startService();
        listener = new RecordingListener();
        client = bindClient(listener);
    }

    /** The channel's bytes reach the native manager: it answers an association request. */
    private Agent associatedAgent() throws IOException {
        // The Agent has to be made only after idle() has let the connect run, because it takes the
        // streams of the newest channel to the address.
        Agent agent = new Agent(health, MONITOR);
        agent.send(Agent.associationRequest(700));
        assertEquals((byte) 0xE3, agent.receive()[0]);
        return agent;
    }

    /** The monitor's channel, opened by the client by its data types, with an associated agent. */
    private Agent openMonitorChannel() throws IOException {
        startWithMonitor();
        client.connectChannelToBTAgent(MONITOR);
        idle();
        return associatedAgent();
    }

    /**
     * The checks run in order: the listener's state change, an empty mConnectedBtInfo, the end of
     * the agent's reader, and then a send that must throw because the stream is closed.
     */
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
    public void agentClosingItsEndEndsTheReadThread() throws Exception {
        Agent agent = openMonitorChannel();
        // With exactly one channel open, the only entry's private read thread is pulled out by
        // reflection so that its end can be observed.
        Object info = staticCollection(HealthBluetoothService.class, "mConnectedBtInfo")
                .iterator().next();
        Field field = info.getClass().getDeclaredField("mReadThread");
        field.setAccessible(true);
        Thread readThread = (Thread) field.get(info);

        // Closing the agent's output gives the service's read thread end of stream, which must
        // stop that thread.
        agent.out.close();

        waitUntil(() -> !readThread.isAlive());
    }

    @Test
    public void disconnectingOneOfTwoMonitorsLeavesTheOtherChannelOpen() throws Exception {
        startWithMonitor();
        BluetoothHealth.addRemoteSource(OTHER_MONITOR, ContinuaDefines.PROFILE_BP);
        client.connectChannelToBTAgent(MONITOR);
        idle();
        Agent first = associatedAgent();
        // The second monitor is connected by one profile rather than by its data types, and it
        // gets its own channel.
        client.connectProfileChannelToBTAgent(OTHER_MONITOR, ContinuaDefines.PROFILE_BP);
        idle();
        Agent second = new Agent(health, OTHER_MONITOR);

        client.disconnectChannelToBTAgent(MONITOR);
        waitUntil(() -> listener.has("state:" + MONITOR + ":1:1"));
        first.awaitEnd();

        // The second channel must still reach the native manager after the first one has closed.
        second.send(Agent.associationRequest(700));
        assertEquals((byte) 0xE3, second.receive()[0]);
        client.disconnectChannelToBTAgent(OTHER_MONITOR);
        idle();
    }

    @Test
    public void profileChannelOpensForARegisteredTypeOnlyAndProfileDisconnectEndsIt()
            throws Exception {
        startWithMonitor();

        // The monitor registers only the blood-pressure type, so a request for another profile
        // opens no channel and leaves no stream to the address.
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
        Agent agent = openMonitorChannel();
        BluetoothDevice device = adapter.getRemoteDevice(MONITOR);

        bondStateChanged(device, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE);

        assertFalse(client.isHealthAgentConnected(MONITOR));
        assertTrue(staticCollection(HealthBluetoothService.class, "mConnectedBtInfo").isEmpty());
        assertThrows(IOException.class, () -> agent.send(Agent.RELEASE_REQUEST));
    }

    @Test
    public void unpairingWhileADisconnectIsPendingTearsTheChannelDownOnce() throws Exception {
        openMonitorChannel();

        // No idle() separates the disconnect from the unpairing, so both teardowns are pending
        // together, and the collection must still end up empty.
        client.disconnectChannelToBTAgent(MONITOR);
        bondStateChanged(adapter.getRemoteDevice(MONITOR), BluetoothDevice.BOND_BONDED,
                BluetoothDevice.BOND_NONE);

        assertTrue(staticCollection(HealthBluetoothService.class, "mConnectedBtInfo").isEmpty());
    }

    @Test
    public void bluetoothOffAndOnEndsAndRestartsTheBluetoothSide() throws Exception {
        startWithMonitor();

        // TURNING_OFF clears the connected flag and STATE_ON sets it again, after which a new
        // channel must work end to end.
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
