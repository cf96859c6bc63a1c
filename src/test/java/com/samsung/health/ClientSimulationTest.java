/*
 * Checks the client's test calls, which queue a listener callback after a delay in milliseconds
 * and check their arguments first. The delivery test moves the main looper's clock to one
 * millisecond short of the delay and then onto it. The rejection test lists argument sets that
 * throw IllegalArgumentException.
 */
package com.samsung.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

/** The client's own simulation calls. */
public class ClientSimulationTest extends HealthTestBase {

    @Test
    public void simulatedEventsReachTheListenerAfterTheirDelay() {
        startService();
        RecordingListener listener = new RecordingListener();
        ContinuaManager client = bindClient(listener);
        MeasurementData reading = new MeasurementData("U", 4103);
        AgentInfo info = new AgentInfo("U", "maker", "model", "1.0", new int[] {4103});

        // Each call is queued for 1000 ms, and the events arrive in the order the calls were made,
        // carrying the connectivity passed in.
        client.testSendMeasurementData("U", reading, 1, 1000);
        client.testSendAgentInfoReceived("U", info, 2, 1000);
        client.testChannelStateChanged("U", ContinuaDefines.DISCONNECTED, 1, 1000);
        // A null uid is accepted for an error, and the recorded line shows TIME_OUT_ERROR as 101.
        client.testHealthServiceError(null, ContinuaDefines.TIME_OUT_ERROR, 2, 1000);
        // At 999 ms no simulated event has fired, and only the init event from binding is there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(Arrays.asList("init:SUCCESS"), listener.events);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("init:SUCCESS", "data:U:1", "info:U:2", "state:U:1:1",
                "error:null:101:2"), listener.events);
        assertEquals(reading, listener.readings.get(0));
        assertEquals(info, listener.agentInfos.get(0));
    }

    @Test
    public void simulationRejectsBadArguments() {
        // No service is started and the listener is null, yet these calls still throw, so the
        // throws come from the argument checks.
        ContinuaManager client = new ContinuaManager(app, null, "test-app");
        MeasurementData reading = new MeasurementData("U", 4103);
        AgentInfo info = new AgentInfo("U");

        // Connectivity 3 or 0 is refused, while 1 and 2 pass in the delivery test. A null uid or a
        // null payload is refused as well.
        assertThrows(IllegalArgumentException.class,
                () -> client.testSendMeasurementData("U", reading, 3, 0));
        assertThrows(IllegalArgumentException.class,
                () -> client.testSendMeasurementData(null, reading, 1, 0));
        assertThrows(IllegalArgumentException.class,
                () -> client.testSendMeasurementData("U", null, 1, 0));
        assertThrows(IllegalArgumentException.class,
                () -> client.testSendAgentInfoReceived("U", info, 3, 0));
        assertThrows(IllegalArgumentException.class,
                () -> client.testSendAgentInfoReceived(null, info, 1, 0));
        assertThrows(IllegalArgumentException.class,
                () -> client.testSendAgentInfoReceived("U", null, 1, 0));
        // testChannelStateChanged refuses a CONNECTING state, though DISCONNECTED goes through in
        // the delivery test.
        assertThrows(IllegalArgumentException.class,
                () -> client.testChannelStateChanged("U", ContinuaDefines.CONNECTING, 1, 0));
        assertThrows(IllegalArgumentException.class,
                () -> client.testChannelStateChanged("U", ContinuaDefines.CONNECTED, 0, 0));
        assertThrows(IllegalArgumentException.class,
                () -> client.testChannelStateChanged(null, ContinuaDefines.CONNECTED, 1, 0));
        assertThrows(IllegalArgumentException.class,
                () -> client.testHealthServiceError("U", ContinuaDefines.UNKNOWN_ERROR, 0, 0));
    }
}
