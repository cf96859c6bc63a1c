package com.samsung.health;

import android.bluetooth.BluetoothHealth;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** An IEEE 11073-20601 agent (MDER) at the device end of an HDP stand-in channel. */
class Agent {
    static final byte[] RELEASE_REQUEST = {(byte) 0xE4, 0, 0, 2, 0, 0};
    static final byte[] RELEASE_RESPONSE = {(byte) 0xE5, 0, 0, 2, 0, 0};
    static final byte[] ABORT = {(byte) 0xE6, 0, 0, 2, 0, 2};
    /** 2026-12-16 10:30:05 in BCD, as an AbsoluteTime. */
    static final byte[] TIME = {0x20, 0x26, 0x12, 0x16, 0x10, 0x30, 0x05, 0};

    final OutputStream out;
    private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
    private volatile boolean ended;

    /** The agent of the newest channel to the address; a thread of its reads what it gets. */
    Agent(BluetoothHealth health, String address) {
        out = health.getSourceOutputStream(address);
        DataInputStream in = new DataInputStream(health.getSourceInputStream(address));
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    byte[] header = new byte[4];
                    in.readFully(header);
                    byte[] body = new byte[((header[2] & 0xFF) << 8) | (header[3] & 0xFF)];
                    in.readFully(body);
                    received.add(concat(header, body));
                }
            } catch (IOException e) {
                // End of file: the channel is gone.
            }
            ended = true;
        });
        reader.setDaemon(true);
        reader.start();
    }

    void send(byte[] apdu) throws IOException {
        out.write(apdu);
        out.flush();
    }

    /** The next APDU the manager sent, waited for while the main looper runs. */
    byte[] receive() {
        HealthTestBase.waitUntil(() -> !received.isEmpty());
        return received.poll();
    }

    /** Waits until the manager's end of the channel has closed and all it sent is read. */
    void awaitEnd() {
        HealthTestBase.waitUntil(() -> ended);
    }

    static byte[] associationRequest(int devConfig) {
        return ByteBuffer.allocate(54).putShort((short) 0xE200).putShort((short) 50)
                .putInt(0x80000000).putShort((short) 1).putShort((short) 42)
                .putShort((short) 0x5079).putShort((short) 38)
                .putInt(0x80000000).putShort((short) 0xA000).putInt(0x80000000).putInt(0)
                .putInt(0x00800000).putShort((short) 8).putLong(0x0011223344556677L)
                .putShort((short) devConfig).putInt(0x00010100).putInt(0).array();
    }

    /** The MDS attributes: the system type list and the model. */
    static byte[] getResponse(int invokeId, String manufacturer, String model, int... types) {
        ByteBuffer typeList = ByteBuffer.allocate(4 + 4 * types.length)
                .putShort((short) types.length).putShort((short) (4 * types.length));
        for (int type : types) {
            typeList.putShort((short) type).putShort((short) 1);
        }
        byte[] modelValue = concat(octets(manufacturer), octets(model));
        byte[] attributes = concat(shorts(0, 2, 8 + typeList.capacity() + modelValue.length),
                shorts(0x0A5A, typeList.capacity()), typeList.array(),
                shorts(0x0928, modelValue.length), modelValue);
        return data(invokeId, 0x0203, attributes);
    }

    /** A fixed scan report of configuration 700: blood pressure (handle 1) and pulse (2). */
    static byte[] pressureReport(int invokeId, boolean confirmed, int systolic, int diastolic,
            int mean, int pulse) {
        byte[] pressure = concat(shorts(1, 18, 3, 6, systolic, diastolic, mean), TIME);
        byte[] pulseRate = concat(shorts(2, 10, pulse), TIME);
        return scanReport(invokeId, confirmed, 2, concat(pressure, pulseRate));
    }

    /** A fixed scan report of configuration 1500: body weight (handle 1) as a FLOAT. */
    static byte[] weightReport(int invokeId, int weightFloat) {
        byte[] weight = concat(shorts(1, 12), ByteBuffer.allocate(4).putInt(weightFloat).array(),
                TIME);
        return scanReport(invokeId, true, 1, weight);
    }

    private static byte[] scanReport(int invokeId, boolean confirmed, int count, byte[] objects) {
        byte[] info = concat(shorts(0, 0, count, objects.length), objects);
        byte[] report = concat(shorts(0), new byte[] {-1, -1, -1, -1},
                shorts(0x0D1D, info.length), info);
        return data(invokeId, confirmed ? 0x0101 : 0x0100, report);
    }

    private static byte[] data(int invokeId, int choice, byte[] content) {
        byte[] dataApdu = concat(shorts(invokeId, choice, content.length), content);
        return concat(shorts(0xE700, dataApdu.length + 2, dataApdu.length), dataApdu);
    }

    private static byte[] octets(String text) {
        return concat(shorts(text.length()), text.getBytes());
    }

    static byte[] shorts(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(2 * values.length);
        for (int value : values) {
            buffer.putShort((short) value);
        }
        return buffer.array();
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            bytes.writeBytes(part);
        }
        return bytes.toByteArray();
    }
}
