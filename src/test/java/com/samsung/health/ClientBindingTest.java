/*
 * Drives a client's listener through its life against a service started in the sandbox. Events
 * sent out through the static onChannelStateChanged reach whichever listener is set at that
 * moment, and stop releases the binding. The last case checks that a refused bind is reported to
 * the init listener.
 */
package com.samsung.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** A client binds, registers its listener, replaces it, unregisters it and unbinds. */
public class ClientBindingTest extends HealthTestBase {

    @Test
    public void listenerIsRegisteredReplacedAndUnregisteredAndStopUnbinds() {
        startService();
        RecordingListener first = new RecordingListener();
        ContinuaManager client = bindClient(first);

        // idle runs the queued main-looper work before the check. CONNECTING is recorded as state
        // 2 with connectivity 1.
        HealthService.onChannelStateChanged("A", ContinuaDefines.CONNECTING, 1);
        idle();
        assertTrue(first.has("state:A:2:1"));

        RecordingListener second = new RecordingListener();
        client.setAgentListener(second);
        HealthService.onChannelStateChanged("B", ContinuaDefines.CONNECTING, 1);
        idle();
        assertTrue(second.has("state:B:2:1"));
        assertFalse(first.has("state:B:2:1"));

        // With the listener set to null, the next event reaches neither recorder.
        client.setAgentListener(null);
        HealthService.onChannelStateChanged("C", ContinuaDefines.CONNECTING, 1);
        idle();
        assertFalse(second.has("state:C:2:1"));

        client.stop();
        // Exactly one connection was unbound, and the stopped client reports -1 agents.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(-1, client.getConnectedAgentCount());
    }

    @Test
    public void listenerSetBeforeTheServiceConnectsLeavesNoBindingAfterStop() {
        startService();
        // No idle runs between construction and the listener calls, so the bind has not completed
        // when the listeners are set.
        ContinuaManager client = new ContinuaManager(app, new RecordingListener(), "test-app");
        client.setAgentListener(new RecordingListener());
        client.setAgentListener(new RecordingListener());

        client.stop();

        // Unbinding a connection releases each binding made with it.
        assertTrue(shadowOf(app).getUnboundServiceConnections()
                .containsAll(shadowOf(app).getBoundServiceConnections()));
    }

    @Test
    public void refusedBindingReportsError() {
        // The action is declared unbindable, so the constructor's bind fails and init:ERROR is
        // recorded without any idle.
        shadowOf(app).declareActionUnbindable(SERVICE_ACTION);
        RecordingListener listener = new RecordingListener();

        new ContinuaManager(app, listener, "test-app");

        assertTrue(listener.has("init:ERROR"));
    }
}
