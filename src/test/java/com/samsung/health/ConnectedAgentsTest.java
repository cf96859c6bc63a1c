package com.samsung.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Test;

/** J3: bonded health-class devices and bond changes make the connected agents. */
public class ConnectedAgentsTest extends HealthTestBase {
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
        assertNull(client.getConnectedAgentUids());

        BluetoothDevice device = bondedDevice(MONITOR, HEALTH_CLASS);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        idle();

        assertTrue(client.isHealthAgentConnected(MONITOR));
    }
}
