package com.samsung.health;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHealth;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as Android plays it: the HDP profile proxy, the service's creation and start,
 * and the binding of a client to the service's binder. The service keeps its state in statics,
 * which outlive a test in the shared sandbox, so each test starts from empty collections.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HealthTestBase {
    static final String SERVICE_ACTION = "com.samsung.health.HealthService";
    static final int HEALTH_CLASS = BluetoothClass.Device.Major.HEALTH;

    protected Application app;
    protected BluetoothAdapter adapter;
    protected BluetoothHealth health;
    protected ServiceController<HealthService> service;
    protected IBinder binder;
    protected final Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
    private final List<ContinuaManager> clients = new ArrayList<ContinuaManager>();

    @Before
    public void setUpHost() throws Exception {
        clearStatic(HealthService.class, "mUidVector");
        clearStatic(HealthService.class, "mAgentInfoVector");
        clearStatic(HealthBluetoothService.class, "mBluetoothApplication");
        HealthBluetoothService.bUnregisterRequired = false;
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        health = new BluetoothHealth();
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEALTH, health);
    }

    @After
    public void tearDownHost() {
        for (ContinuaManager client : clients) {
            client.stop();
        }
        if (service != null) {
            service.destroy();
        }
        idle();
    }

    /** Starts the service as startService does and keeps the binder that onBind returns. */
    protected void startService() {
        Intent intent = new Intent(SERVICE_ACTION).setPackage(app.getPackageName());
        service = Robolectric.buildService(HealthService.class, intent).create().startCommand(0, 1);
        binder = service.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SERVICE_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, HealthService.class), binder);
        idle();
    }

    /** A client bound to the started service with its listener set. */
    protected ContinuaManager bindClient(RecordingListener listener) {
        ContinuaManager client = new ContinuaManager(app, listener, "test-app");
        clients.add(client);
        waitUntil(() -> listener.has("init:SUCCESS"));
        client.setAgentListener(listener);
        return client;
    }

    /** A bonded device of the given major class, known to the adapter. */
    protected BluetoothDevice bondedDevice(String address, int majorClass) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setBluetoothClass(new BluetoothClass(majorClass));
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /** The system's broadcast of a bond state change. */
    protected void bondStateChanged(BluetoothDevice device, int previous, int state) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
        idle();
    }

    /** The system's broadcast of the adapter's state; on STATE_ON the HDP profile is back. */
    protected void bluetoothState(int state) {
        if (state == BluetoothAdapter.STATE_ON) {
            shadowOf(adapter).setProfileProxy(BluetoothProfile.HEALTH, health);
        }
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        idle();
    }

    /** A USB device present on the bus, with one interface of the given class. */
    protected UsbDevice usbDevice(int vendorId, int productId, int interfaceClass) {
        UsbConfiguration configuration = new UsbConfiguration(1, "meter", 0, 50);
        configuration.setInterfaces(new UsbInterface[] {
            new UsbInterface(0, 0, "serial", interfaceClass, 0, 0)});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0,
                0, 0, "maker", "meter", "1.0", new UsbConfiguration[] {configuration}, "1", false,
                false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        return device;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; other threads feed it meanwhile. */
    static void waitUntil(BooleanSupplier condition) {
        for (int waited = 0; ; waited += 10) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (waited > 10_000) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void clearStatic(Class<?> owner, String name) throws Exception {
        staticCollection(owner, name).clear();
    }

    /** A collection the service keeps in a private static field. */
    static Collection<?> staticCollection(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return (Collection<?>) field.get(null);
    }
}
