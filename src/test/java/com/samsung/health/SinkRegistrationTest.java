/*
 * Checks the HDP sink configurations held in the private static mBluetoothApplication collection
 * of the Bluetooth side. Seven are registered at start, and registration waits until the profile
 * proxy arrives. They are registered again after an unregister-all and after an airplane-mode
 * Bluetooth restart. The later registration is scheduled, so those tests move the main looper's
 * clock 500 ms forward to see it.
 */
package com.samsung.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHealthAppConfiguration;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** The HDP sink configurations are registered, unregistered and registered again. */
public class SinkRegistrationTest extends HealthTestBase {

    private static List<Integer> registeredTypes() throws Exception {
        List<Integer> types = new ArrayList<Integer>();
        for (Object config : registered()) {
            // Data types are read in iteration order, so the start test also pins the registration
            // order.
            types.add(((BluetoothHealthAppConfiguration) config).getDataType());
        }
        return types;
    }

    private static Collection<?> registered() throws Exception {
        return staticCollection(HealthBluetoothService.class, "mBluetoothApplication");
    }

    private static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void sevenConfigurationsAreRegisteredAtStart() throws Exception {
        startService();

        assertEquals(Arrays.asList(4103, 4113, 4111, 4104, 4100, 4137, 4138), registeredTypes());
    }

    @Test
    public void configurationsAreRegisteredWhenTheProxyArrivesAfterStart() throws Exception {
        // The proxy is closed before start, so the service has nothing to register with yet.
        adapter.closeProfileProxy(BluetoothProfile.HEALTH, health);
        startService();
        assertTrue(registered().isEmpty());

        Field field = HealthBluetoothService.class.getDeclaredField("mProfileListener");
        field.setAccessible(true);
        ((BluetoothProfile.ServiceListener) field.get(HealthBluetoothService.getInstance()))
                .onServiceConnected(BluetoothProfile.HEALTH, health);
        idle();

        assertEquals(7, registered().size());
    }

    @Test
    public void unregisteringAllIsFollowedByRegistrationAgain() throws Exception {
        startService();
        ContinuaManager client = bindClient(new RecordingListener());
        List<Object> first = new ArrayList<Object>(registered());

        client.unregisterAllApplications("");
        idle();
        assertTrue(registered().isEmpty());

        idleFor(500);
        assertEquals(7, registered().size());
        // The re-registered set holds new configuration objects, not the ones from before.
        assertFalse(registered().contains(first.get(0)));

        // Registering again while all seven are present leaves the count at seven.
        client.registerAllApplication("");
        idle();
        assertEquals(7, registered().size());
    }

    @Test
    public void airplaneModeMakesTheNextBluetoothStartUnregisterFirst() throws Exception {
        startService();
        // Airplane mode turning on, followed by Bluetooth turning off, sets the flag that makes
        // the next start unregister first.
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        bluetoothState(BluetoothAdapter.STATE_TURNING_OFF);
        assertTrue(HealthBluetoothService.bUnregisterRequired);

        bluetoothState(BluetoothAdapter.STATE_ON);
        // Right after STATE_ON the set is empty, and the flag is cleared once the scheduled
        // registration has run.
        assertTrue(registered().isEmpty());

        idleFor(500);
        assertEquals(7, registered().size());
        assertFalse(HealthBluetoothService.bUnregisterRequired);
    }
}
