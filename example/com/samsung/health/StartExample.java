/*
 * Runs one scripted session of the health service inside Robolectric and prints each event the
 * client sees. A Bluetooth device is paired and registered as a blood-pressure source before the
 * service starts. A client is then bound with a printing listener, and the test plays the agent
 * side through association, an attribute reply, one pressure report and release. Next a USB meter
 * is attached through the hidden activity's lifecycle and later detached by broadcast. The binder,
 * health and app objects come from HealthTestBase and are shared by every step, so the steps must
 * run in this order.
 */
package com.samsung.health;

import android.bluetooth.BluetoothHealth;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.format.Time;

import com.samsung.health.JNJ.CommunicationManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

/**
 * The start: Robolectric plays Android. It starts HealthService, binds a client to the service's
 * binder as Android would, makes the stand-in devices present (a Bluetooth blood-pressure monitor
 * through the HDP stand-in, the USB glucose meter of stubs/meter.txt), lets them talk and prints
 * what the client's listener receives. Run it with the README's start command.
 */
public class StartExample extends HealthTestBase {
    /**
     * Bluetooth address used to pair the device, as the uid the client connects to, and inside the
     * state key that is waited on.
     */
    static final String MONITOR = "00:09:1F:80:4C:01";
    /**
     * Uid under which the USB meter is expected to show up in the listener's state events.
     */
    static final String METER = "JNJ_VID_1659_PID_8963";

    @Test
    public void start() throws Exception {
        // Pairing and source registration come before startService, so the device is already
        // present when the service comes up.
        bondedDevice(MONITOR, HEALTH_CLASS);
        BluetoothHealth.addRemoteSource(MONITOR, ContinuaDefines.PROFILE_BP);
        startService();
        print("service started, binder " + binder.getClass().getName());

        PrintingListener listener = new PrintingListener();
        ContinuaManager client = bindClient(listener);
        print("connected agents: " + client.getConnectedAgentCount() + " "
                + Arrays.toString(client.getConnectedAgentUids()));

        print("-- Bluetooth blood-pressure monitor " + MONITOR);
        client.connectChannelToBTAgent(MONITOR);
        idle();
        Agent monitor = new Agent(health, MONITOR);
        // Each send is followed by the receive that consumes the manager's answer, so the agent
        // and manager stay in lock-step.
        monitor.send(Agent.associationRequest(700));
        monitor.receive();
        byte[] get = monitor.receive();
        // Bytes 6 and 7 of the received frame are joined big-endian and echoed back, e.g. 0x01,
        // 0x2C gives 300. The & 0xFF masks stop sign extension, so a byte 0x80 counts as 128
        // rather than -128.
        monitor.send(Agent.getResponse(((get[6] & 0xFF) << 8) | (get[7] & 0xFF), "Maker",
                "BP-1", ContinuaDefines.PROFILE_BP));
        monitor.send(Agent.pressureReport(1, true, 120, 80, 93, 70));
        monitor.receive();
        monitor.send(Agent.RELEASE_REQUEST);
        monitor.receive();
        monitor.awaitEnd();
        // Blocks until the listener holds two readings and has logged the given state string, so
        // the USB part starts only after the Bluetooth exchange is done.
        waitUntil(() -> listener.readings.size() == 2
                && listener.has("state:" + MONITOR + ":1:1"));

        print("-- USB glucose meter (vendor 1659, product 8963)");
        // The property is set before the activity runs, so code reached through that lifecycle can
        // read the meter file path.
        System.setProperty("health.meter", new File("stubs/meter.txt").getAbsolutePath());
        UsbDevice meter = usbDevice(1659, 8963, 255);
        // Creating, resuming and destroying the activity is what brings in the meter device built
        // on the line above.
        Robolectric.buildActivity(HealthHiddenActivity.class).create().resume().destroy();
        waitUntil(() -> listener.has("state:" + METER + ":1:2"));
        Thread.sleep(1500);
        print("connected agents: " + Arrays.toString(client.getConnectedAgentUids()));
        // The detach broadcast carries the same UsbDevice object, so the service can match it to
        // the attached meter.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, meter));
        idle();
        print("meter detached, connected agents: "
                + Arrays.toString(client.getConnectedAgentUids()));
        // Releases the connection held by the CommunicationManager singleton at the end of the
        // run.
        CommunicationManager.getInstance().destroyConnection();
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

        @Override
        public synchronized void onAgentInfoReceived(String uid, AgentInfo info, int connectivity) {
            super.onAgentInfoReceived(uid, info, connectivity);
            print("onAgentInfoReceived uid=" + uid + " manufacturer=" + info.getManufactureName()
                    + " model=" + info.getModelNumber() + " software="
                    + info.getSoftwareVersion() + " types="
                    + Arrays.toString(info.getDeviceTypes()));
        }

        @Override
        public synchronized void onMeasuredDataReceived(String uid, MeasurementData data,
                int connectivity) {
            super.onMeasuredDataReceived(uid, data, connectivity);
            // android.text.format.Time keeps month zero-based, so a March reading prints with
            // month 02.
            Time t = data.getTimeStamp();
            StringBuilder line = new StringBuilder(String.format(
                    "onMeasuredDataReceived uid=%s deviceType=%d time=%d-%02d-%02d %02d:%02d:%02d",
                    uid, data.getDeviceType(), t.year, t.month, t.monthDay, t.hour, t.minute,
                    t.second));
            // Every data set is appended as [type value unit] after the header on the same output
            // line.
            for (MeasurementData.DataSet set : data.getDataSet()) {
                line.append(" [").append(set.getType()).append(' ').append(set.getValue())
                        .append(' ').append(set.getUnit()).append(']');
            }
            print(line.toString());
        }

        @Override
        public synchronized void onHealthServiceError(String uid, int errorCode,
                int connectivity) {
            super.onHealthServiceError(uid, errorCode, connectivity);
            print("onHealthServiceError uid=" + uid + " error=" + errorCode);
        }
    }
}
