/*
 * Runs whole sessions with a USB meter. A text file named by the health.meter system property
 * describes what the meter answers, a USB device is put on the bus, and resuming
 * HealthHiddenActivity starts the session. Sessions run on other threads, so tests wait for
 * listener events, then sleep and idle before checking. The meter's uid has the form
 * JNJ_VID_<vendor>_PID_<product>, and its events carry connectivity 2. After each test, the
 * connection is destroyed and the property cleared, so no session state reaches the next test.
 */
package com.samsung.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.samsung.health.JNJ.CommunicationManager;
import com.samsung.health.JNJ.JNJCommand;
import com.samsung.health.JNJ.JNJManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** A session with the USB glucose meter, from attach to detach. */
public class UsbMeterTest extends HealthTestBase {
    static final String METER = "JNJ_VID_1659_PID_8963";
    /**
     * Each record line holds epoch seconds and then a value. The three records are 3600 s apart,
     * which the first test checks as consecutive hours starting at 8.
     */
    static final String RECORDS = "version P02.00.00 25/05/07\nserial C176SA0O0\ndateformat 0\n"
            + "record 1765872000 120\nrecord 1765875600 98\nrecord 1765879200 143\n";

    private RecordingListener listener;
    private UsbDevice device;

    @After
    public void detach() {
        CommunicationManager.getInstance().destroyConnection();
        System.clearProperty("health.meter");
    }

    /** The meter present on the bus, described by the text, and the activity resumed on attach. */
    private ActivityController<HealthHiddenActivity> attach(int vendorId, int productId,
            int interfaceClass, String meter) throws Exception {
        describeMeter(meter);
        startService();
        listener = new RecordingListener();
        bindClient(listener);
        device = usbDevice(vendorId, productId, interfaceClass);
        return Robolectric.buildActivity(HealthHiddenActivity.class).create().resume();
    }

    /** The meter that the serial stand-in opens next. */
    private static void describeMeter(String meter) throws Exception {
        File file = File.createTempFile("meter", ".txt");
        file.deleteOnExit();
        Files.writeString(file.toPath(), meter);
        System.setProperty("health.meter", file.getPath());
    }

    /** Waits for the reported end, then for the meter to go quiet, as a user unplugs it. */
    private void awaitSessionEnd(String uid) throws InterruptedException {
        // State 1 over connectivity 2 is the disconnect that marks the end of a USB session.
        waitUntil(() -> listener.has("state:" + uid + ":1:2"));
        settle();
    }

    private static void settle() throws InterruptedException {
        // The real sleep gives the session threads time to go quiet, and idle then delivers what
        // they posted.
        Thread.sleep(1500);
        idle();
    }

    private static int serialHandle() throws Exception {
        // The private static handle reads -1 once the serial connection is closed, as the detach
        // test checks.
        Field handle = CommunicationManager.class.getDeclaredField("usbSppHandle");
        handle.setAccessible(true);
        return handle.getInt(null);
    }

    @Test
    public void sessionGivesAgentInformationAndEveryRecordInOrder() throws Exception {
        attach(1659, 8963, 255, RECORDS + "unit 0\n");

        awaitSessionEnd(METER);
        // Event 0 is the init from binding, so the session's first state report, state 0 over
        // connectivity 2, comes next.
        assertEquals("state:" + METER + ":0:2", listener.events.get(1));
        AgentInfo info = listener.agentInfos.get(0);
        assertArrayEquals(new int[] {ContinuaDefines.PROFILE_GLUCOSE}, info.getDeviceTypes());
        assertEquals("P02.00.00 25/05/07", info.getSoftwareVersion());
        assertEquals(3, listener.readings.size());
        float[] values = {120, 98, 143};
        for (int i = 0; i < 3; i++) {
            MeasurementData.DataSet set = listener.readings.get(i).getDataSet()[0];
            // With unit 0 in the description, each record gives one data set of type 29112 in
            // mg/dL.
            assertEquals(29112, set.getType());
            assertEquals(values[i], set.getValue(), 0f);
            assertEquals("mg/dL", set.getUnit());
            assertEquals(8 + i, listener.readings.get(i).getTimeStamp().hour);
        }
        assertEquals(2025, listener.readings.get(0).getTimeStamp().year);
        assertEquals(16, listener.readings.get(0).getTimeStamp().monthDay);
        assertTrue(IHealthService.Stub.asInterface(binder).isHealthAgentConnected(METER));
    }

    @Test
    public void meterSetToMmolPerLitreGivesMmolPerLitre() throws Exception {
        attach(1659, 8963, 255, RECORDS + "unit 1\n");

        awaitSessionEnd(METER);
        assertEquals("mmol/L", listener.readings.get(0).getDataSet()[0].getUnit());
    }

    @Test
    public void replyWithABrokenCrcReportsError103AndEndsTheSession() throws Exception {
        // A reply with a broken CRC yields error 103 over USB and no readings, and the manager
        // returns to WAITING_STATE.
        attach(1659, 8963, 255, RECORDS + "badcrc record\n");

        waitUntil(() -> listener.has("error:" + METER + ":103:2"));
        settle();
        assertTrue(listener.readings.isEmpty());
        assertEquals(JNJManager.WAITING_STATE, JNJManager.idleStateFlag);
    }

    @Test
    public void framesSplitAcrossReadsStillGiveEveryRecord() throws Exception {
        attach(1659, 8963, 255, RECORDS + "split 1\n");

        awaitSessionEnd(METER);
        assertEquals(3, listener.readings.size());
        assertFalse(listener.has("error:" + METER + ":103:2"));
    }

    @Test
    public void meterWithoutRecordsEndsTheSessionAfterItsInformation() throws Exception {
        attach(1659, 8963, 255, "version P02.00.00 25/05/07\nserial C176SA0O0\ndateformat 0\n");

        awaitSessionEnd(METER);
        assertEquals(1, listener.agentInfos.size());
        assertTrue(listener.readings.isEmpty());
    }

    /** A count above 255 is read whole; a meter unplugged mid-session leaves nothing behind. */
    @Test
    public void longRecordCountIsReadAndASessionCutShortLeavesTheNextOneWhole() throws Exception {
        StringBuilder records = new StringBuilder(RECORDS);
        // Three records plus 254 make 257, more than one byte can count.
        for (int i = 0; i < 254; i++) {
            records.append("record ").append(1765882800 + i * 60).append(" 100\n");
        }
        attach(1659, 8963, 255, records.toString());
        // Having at least four readings shows the session is mid-transfer when the detach arrives.
        waitUntil(() -> listener.readings.size() >= 4);

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        idle();
        describeMeter(RECORDS);
        listener.events.clear();
        listener.readings.clear();
        // A new activity starts a second session against the three-record description. It must
        // give exactly three readings and no CRC error, so nothing from the cut session carries
        // over.
        Robolectric.buildActivity(HealthHiddenActivity.class).create().resume();

        awaitSessionEnd(METER);
        assertEquals(3, listener.readings.size());
        assertFalse(listener.has("error:" + METER + ":103:2"));
    }

    @Test
    public void clockIsWrittenAndRecordsDeletedOnAnIdleMeter() throws Exception {
        attach(1659, 8963, 255, RECORDS);
        awaitSessionEnd(METER);
        JNJManager jnj = HealthService.getJNJManager();

        // The command is swapped in by hand on the idle manager, and it has finished when
        // jnjCommand is back at onCommand.
        jnj.jnjCommand = jnj.writeRTCCommand;
        jnj.jnjCommand.doAction();
        waitUntil(() -> jnj.jnjCommand == jnj.onCommand);
        settle();
        byte[][] clock = new byte[1][];
        jnj.commManager.sendData(JNJCommand.READ_RTC, (byte) 0x0D, reply -> clock[0] = reply);
        waitUntil(() -> clock[0] != null);
        // Bytes 2 to 5 of the reply hold the meter clock as little-endian seconds, which must fall
        // within 5 seconds of the host clock.
        long seconds = ByteBuffer.wrap(clock[0], 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        assertEquals(System.currentTimeMillis() / 1000, seconds, 5);

        jnj.jnjCommand = jnj.deleteAllCommand;
        jnj.jnjCommand.doAction();
        waitUntil(() -> jnj.jnjCommand == jnj.onCommand);
    }

    @Test
    public void detachThroughTheReceiverDropsTheUidAndClosesTheSerialHandle() throws Exception {
        // The activity is destroyed at once, yet the session still runs to its end.
        attach(8263, 778, 255, RECORDS).destroy();
        String uid = "JNJ_VID_8263_PID_778";
        awaitSessionEnd(uid);
        // The handle is saved before detach so that a write through it can be tried afterwards,
        // and that write returns -1.
        int handle = serialHandle();

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        idle();

        assertFalse(IHealthService.Stub.asInterface(binder).isHealthAgentConnected(uid));
        assertEquals(-1, serialHandle());
        assertEquals(-1, HealthService.usbSppWrite(handle, new byte[6], 6));
        assertNull(HealthService.getJNJManager());
    }

    @Test
    public void otherDeviceWithoutVendorInterfaceStartsNoSession() throws Exception {
        // An unknown vendor with interface class 3 starts no session, so the only event is the
        // init from binding.
        attach(1234, 5678, 3, RECORDS);
        idle();

        assertNull(HealthService.getJNJManager());
        assertEquals(1, listener.events.size());
    }
}
