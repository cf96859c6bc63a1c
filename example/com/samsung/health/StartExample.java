package com.samsung.health;

import org.junit.Test;

import java.util.Arrays;

/**
 * The start: Robolectric plays Android. It starts HealthService, binds a client to the service's
 * binder as Android would, makes the stand-in devices present and prints what the client's
 * listener receives. Run it with the README's start command.
 */
public class StartExample extends HealthTestBase {
    static final String MONITOR = "00:09:1F:80:4C:01";

    @Test
    public void start() {
        bondedDevice(MONITOR, HEALTH_CLASS);
        startService();
        print("service started, binder " + binder.getClass().getName());

        ContinuaManager client = bindClient(new PrintingListener());
        print("connected agents: " + client.getConnectedAgentCount() + " "
                + Arrays.toString(client.getConnectedAgentUids()));
    }

    static void print(String line) {
        System.out.println("[start] " + line);
    }

    /** Prints every event the client receives. */
    static class PrintingListener extends RecordingListener {
        @Override
        public synchronized void onInit(ContinuaManager.Status status) {
            super.onInit(status);
            print("onInit " + status);
        }

        @Override
        public synchronized void onChannelStateChanged(String uid, int state, int connectivity) {
            super.onChannelStateChanged(uid, state, connectivity);
            print("onChannelStateChanged uid=" + uid + " state=" + state + " connectivity="
                    + connectivity);
        }
    }
}
