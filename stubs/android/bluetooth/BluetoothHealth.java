/*
 * Stand-in for the platform's Bluetooth Health (HDP) profile, which SDK 35 keeps only as an empty
 * shell, and for the vendor call getRemoteHDPDataTypeList, which no SDK has. It is compiled into
 * the build's copy of the android-all jar (see pom.xml), where Robolectric loads it in place of
 * that shell; the host hands an instance to ShadowBluetoothAdapter.setProfileProxy(HEALTH, ...).
 *
 * Sink registrations and channels are real: callbacks are posted to the main looper, as the
 * platform posts them off the caller's stack. A channel is a pair of FIFOs. The service gets a
 * read descriptor (source to sink) and a main descriptor (sink to source); the device end, which
 * a source device uses, is offered as streams. Disconnecting, or the service closing either of
 * its descriptors, ends the channel as with a socket: the service's blocked read then returns and
 * the device can no longer write.
 */
package android.bluetooth;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BluetoothHealth implements BluetoothProfile {
    public static final int SOURCE_ROLE = 1;
    public static final int SINK_ROLE = 2;
    public static final int CHANNEL_TYPE_RELIABLE = 10;
    public static final int CHANNEL_TYPE_STREAMING = 11;
    public static final int STATE_CHANNEL_DISCONNECTED = 0;
    public static final int STATE_CHANNEL_CONNECTING = 1;
    public static final int STATE_CHANNEL_CONNECTED = 2;
    public static final int STATE_CHANNEL_DISCONNECTING = 3;
    public static final int APP_CONFIG_REGISTRATION_SUCCESS = 0;
    public static final int APP_CONFIG_REGISTRATION_FAILURE = 1;
    public static final int APP_CONFIG_UNREGISTRATION_SUCCESS = 2;
    public static final int APP_CONFIG_UNREGISTRATION_FAILURE = 3;

    /** Data types each remote source device advertises over SDP, by address. */
    private static final Map<String, int[]> sRemoteDataTypes = new HashMap<String, int[]>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BluetoothHealthAppConfiguration> mConfigs =
            new ArrayList<BluetoothHealthAppConfiguration>();
    private final List<Channel> mChannels = new ArrayList<Channel>();
    private int mNextChannelId = 1;

    public BluetoothHealth() {
    }

    /** Makes a source device known by its address and the HDP data types it advertises. */
    public static void addRemoteSource(String address, int... dataTypes) {
        synchronized (sRemoteDataTypes) {
            sRemoteDataTypes.put(address, dataTypes.clone());
        }
    }

    /** The data types the device advertises, or null for a device that advertises none. */
    public int[] getRemoteHDPDataTypeList(BluetoothDevice device) {
        synchronized (sRemoteDataTypes) {
            int[] types = sRemoteDataTypes.get(device.getAddress());
            return types == null ? null : types.clone();
        }
    }

    public boolean registerSinkAppConfiguration(String name, int dataType,
            BluetoothHealthCallback callback) {
        BluetoothHealthAppConfiguration config =
                new BluetoothHealthAppConfiguration(name, dataType, SINK_ROLE, callback);
        synchronized (this) {
            mConfigs.add(config);
        }
        postStatus(config, APP_CONFIG_REGISTRATION_SUCCESS);
        return true;
    }

    /** Fails for a configuration that this profile does not hold. */
    public boolean unregisterAppConfiguration(BluetoothHealthAppConfiguration config) {
        boolean removed;
        synchronized (this) {
            removed = mConfigs.remove(config);
        }
        postStatus(config, removed ? APP_CONFIG_UNREGISTRATION_SUCCESS
                : APP_CONFIG_UNREGISTRATION_FAILURE);
        return removed;
    }

    public boolean connectChannelToSource(BluetoothDevice device,
            BluetoothHealthAppConfiguration config) {
        Channel channel;
        synchronized (this) {
            if (!mConfigs.contains(config)) {
                return false;
            }
            channel = new Channel(device, config, mNextChannelId++);
        }
        postChannelState(channel, STATE_CHANNEL_DISCONNECTED, STATE_CHANNEL_CONNECTING, null);
        try {
            channel.open();
        } catch (IOException e) {
            postChannelState(channel, STATE_CHANNEL_CONNECTING, STATE_CHANNEL_DISCONNECTED, null);
            return true;
        }
        synchronized (this) {
            mChannels.add(channel);
        }
        postChannelState(channel, STATE_CHANNEL_CONNECTING, STATE_CHANNEL_CONNECTED,
                channel.mServiceRead);
        return true;
    }

    public boolean disconnectChannel(BluetoothDevice device,
            BluetoothHealthAppConfiguration config, int channelId) {
        Channel channel = null;
        synchronized (this) {
            for (Channel c : mChannels) {
                if (c.mId == channelId && c.mDevice.equals(device) && c.mConfig == config) {
                    channel = c;
                }
            }
            if (channel == null) {
                return false;
            }
            mChannels.remove(channel);
        }
        channel.closeSourceWriter();
        postChannelState(channel, STATE_CHANNEL_CONNECTED, STATE_CHANNEL_DISCONNECTED, null);
        return true;
    }

    /** The descriptor the service writes to, for its open channel with this device. */
    public synchronized ParcelFileDescriptor getMainChannelFd(BluetoothDevice device,
            BluetoothHealthAppConfiguration config) {
        Channel channel = findChannel(device.getAddress(), config);
        return channel == null ? null : channel.mServiceWrite;
    }

    @Override
    public int getConnectionState(BluetoothDevice device) {
        return getConnectedDevices().contains(device) ? STATE_CONNECTED : STATE_DISCONNECTED;
    }

    @Override
    public synchronized List<BluetoothDevice> getConnectedDevices() {
        List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
        for (Channel channel : mChannels) {
            if (!devices.contains(channel.mDevice)) {
                devices.add(channel.mDevice);
            }
        }
        return devices;
    }

    /** A device with an open channel is connected; channels open at once, so none connects. */
    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
        for (int state : states) {
            if (state == STATE_CONNECTED) {
                return getConnectedDevices();
            }
        }
        return new ArrayList<BluetoothDevice>();
    }

    /** What the source device with this address writes to its newest channel. */
    public synchronized OutputStream getSourceOutputStream(String address) {
        Channel channel = findChannel(address, null);
        return channel == null ? null : channel.mDeviceOut;
    }

    /** What the service writes to the newest channel of the source device with this address. */
    public synchronized InputStream getSourceInputStream(String address) {
        Channel channel = findChannel(address, null);
        return channel == null ? null : channel.mDeviceIn;
    }

    @Override
    public void onServiceConnected(IBinder service) {
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** The newest open channel to the address, with the given configuration unless it is null. */
    private Channel findChannel(String address, BluetoothHealthAppConfiguration config) {
        for (int i = mChannels.size() - 1; i >= 0; i--) {
            Channel channel = mChannels.get(i);
            if (channel.mDevice.getAddress().equals(address)
                    && (config == null || channel.mConfig == config)) {
                return channel;
            }
        }
        return null;
    }

    private void postStatus(final BluetoothHealthAppConfiguration config, final int status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                config.mCallback.onHealthAppConfigurationStatusChange(config, status);
            }
        });
    }

    private void postChannelState(final Channel channel, final int prevState, final int state,
            final ParcelFileDescriptor fd) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                channel.mConfig.mCallback.onHealthChannelStateChange(channel.mConfig, channel.mDevice, prevState,
                        state, fd, channel.mId);
            }
        });
    }

    private static final class Channel {
        final BluetoothDevice mDevice;
        final BluetoothHealthAppConfiguration mConfig;
        final int mId;
        ParcelFileDescriptor mServiceRead;
        ParcelFileDescriptor mServiceWrite;
        OutputStream mDeviceOut;
        InputStream mDeviceIn;
        private RandomAccessFile mDeviceWriteFile;

        Channel(BluetoothDevice device, BluetoothHealthAppConfiguration config, int id) {
            mDevice = device;
            mConfig = config;
            mId = id;
        }

        /**
         * Opening order keeps every open from blocking: a FIFO opened read-only waits for a
         * writer, so the writer of each FIFO is opened first. The service's read side is
         * read-only, so the device end is its only writer and closing it gives end of file.
         */
        void open() throws IOException {
            File dir = Files.createTempDirectory("hdp-channel").toFile();
            File toSink = new File(dir, "source-to-sink");
            File toSource = new File(dir, "sink-to-source");
            try {
                mkfifo(toSink);
                mkfifo(toSource);
                mDeviceWriteFile = new RandomAccessFile(toSink, "rw");
                mDeviceOut = new FileOutputStream(mDeviceWriteFile.getFD());
                mServiceRead = new ChannelEnd(
                        ParcelFileDescriptor.open(toSink, ParcelFileDescriptor.MODE_READ_ONLY),
                        this);
                mServiceWrite = new ChannelEnd(
                        ParcelFileDescriptor.open(toSource, ParcelFileDescriptor.MODE_READ_WRITE),
                        this);
                mDeviceIn = new FileInputStream(toSource);
            } finally {
                toSink.delete();
                toSource.delete();
                dir.delete();
            }
        }

        /**
         * Ends what the source sends, so the service's read returns end of file. What the service
         * sent stays readable at the device end until its main descriptor closes.
         */
        synchronized void closeSourceWriter() {
            try {
                if (mDeviceWriteFile != null) {
                    mDeviceWriteFile.close();
                }
            } catch (IOException e) {
                // Already closed.
            }
        }

        private static void mkfifo(File file) throws IOException {
            try {
                Process process = new ProcessBuilder("mkfifo", file.getPath()).start();
                if (process.waitFor() != 0) {
                    throw new IOException("mkfifo failed: " + file);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    /** A descriptor of the service's; closing it ends the channel for the device too. */
    private static final class ChannelEnd extends ParcelFileDescriptor {
        private final Channel mChannel;

        ChannelEnd(ParcelFileDescriptor wrapped, Channel channel) {
            super(wrapped);
            mChannel = channel;
        }

        @Override
        public void close() throws IOException {
            super.close();
            mChannel.closeSourceWriter();
        }
    }
}
