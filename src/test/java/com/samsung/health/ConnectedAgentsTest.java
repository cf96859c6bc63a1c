/*
 * Checks which Bluetooth devices the service counts as connected agents. At start it takes bonded
 * devices of the health major class, and a later bond-state broadcast adds one. Device addresses
 * serve as agent uids.
 */
package com.samsung.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;

/** Bonded health-class devices and bond changes make the connected agents. */
public class ConnectedAgentsTest extends HealthTestBase {
    /**
     * ParcelAndBinderTest also uses this address as its bonded health device.
     */
    static final String MONITOR = "00:11:22:33:44:01";
    static final String PHONE = "00:11:22:33:44:02";

    @Test
    public void bondedHealthDeviceIsConnectedAndOtherClassIsNot() {
        bondedDevice(MONITOR, HEALTH_CLASS);
        bondedDevice(PHONE, BluetoothClass.Device.Major.PHONE);
        startService();
        ContinuaManager client = bindClient(new RecordingListener());

        assertEquals(1, client.getConnectedAgentCount());
        assertArrayEquals(new String[] {MONITOR}, client.getConnectedAgentUids());
        assertTrue(client.isHealthAgentConnected(MONITOR));
        assertFalse(client.isHealthAgentConnected(PHONE));
    }

    @Test
    public void bondingAddsTheUidThroughTheReceiver() {
        startService();
        ContinuaManager client = bindClient(new RecordingListener());
        assertEquals(0, client.getConnectedAgentCount());
        // With no agents, the uid list is null rather than an empty array.
        assertNull(client.getConnectedAgentUids());

        BluetoothDevice device = bondedDevice(MONITOR, HEALTH_CLASS);
        // The broadcast reaches the service's receiver, which adds the address with no client
        // call.
        bondStateChanged(device, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);

        assertTrue(client.isHealthAgentConnected(MONITOR));
    }
}
