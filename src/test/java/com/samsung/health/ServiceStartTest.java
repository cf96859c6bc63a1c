package com.samsung.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** The service starts, loads its native library, starts the Bluetooth side, and binds. */
public class ServiceStartTest extends HealthTestBase {

    @Test
    public void startCommandStartsBluetoothSideAndOnBindReturnsTheBinder() {
        startService();

        assertTrue(HealthService.bServiceRunning);
        assertTrue(HealthBluetoothService.BT_CONNECTED_STATUS);
        // The native manager is linked: the start called into it without an UnsatisfiedLinkError.
        assertNotNull(IHealthService.Stub.asInterface(binder));
        assertTrue(binder.queryLocalInterface("com.samsung.health.IHealthService")
                instanceof IHealthService);
    }

    @Test
    public void bootBroadcastStartsTheServiceThroughTheManifestReceiver() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(HealthService.class.getName(), started.getComponent().getClassName());
    }
}
