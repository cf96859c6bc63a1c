/*
 * Connects Android's Bluetooth health-device API to HealthService as a sink for several
 * measurement data types, using one shared instance and all-static state. initBluetoothService
 * gets the health profile proxy, reports each bonded health-class device to HealthService, and
 * registers one sink configuration per data type; the callback records each configuration whose
 * registration succeeds. Channel requests match a configuration by data type and ask the proxy to
 * connect. When a channel connects, the callback builds a connection entry and posts
 * CREATE_CHANNEL_DONE to mHandler, which starts a ReadThread that forwards incoming bytes to
 * HealthService. Outgoing bytes go to the entry's main descriptor, and a disconnect posts
 * DESTROY_CHANNEL_DONE, which stops the reader, closes descriptors and drops the entry.
 */
package com.samsung.health;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHealth;
import android.bluetooth.BluetoothHealthAppConfiguration;
import android.bluetooth.BluetoothHealthCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * One instance exists, built by the static btService field through the private constructor;
 * callers reach it through getInstance, while most channel operations are static and work on the
 * shared fields below.
 */
public class HealthBluetoothService {
	private static final String LOG_TAG = "HealthService";

	/**
	 * SUCCESS and FAILURE travel as arg1 of CREATE_CHANNEL_DONE; the handler compares only against
	 * FAILURE, so any other value counts as success.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;
	/**
	 * True from the end of initBluetoothService until finishBluetoothService. While true, a late
	 * proxy delivery registers the configurations and removing the last configuration schedules a
	 * new registration.
	 */
	protected static boolean BT_CONNECTED_STATUS = false;

	private static BluetoothAdapter mBluetoothAdapter;
	private static BluetoothHealth mBluetoothHealth;
	private static final boolean bContinuaTest = false;
	private static final boolean bHDPTest = false;
	protected final static int SEND_DATA = 100;
	/**
	 * When true, initBluetoothService unregisters instead of registering, and an unregistration
	 * failure still drops the configuration. This class only resets it to false, on a successful
	 * registration.
	 */
	protected static boolean bUnregisterRequired = false;
	/**
	 * Message codes for mHandler; REGISTER_APPLICATION is posted with a 500 ms delay after the
	 * last configuration is removed.
	 */
	private static final int REGISTER_APPLICATION = 101;
	private static final int UNREGISTER_APPLICATION = 102;
	private static final int CREATE_CHANNEL_DONE = 1001;
	private static final int DESTROY_CHANNEL_DONE = 1002;

	/**
	 * Configurations whose registration the callback reported as successful. It fills
	 * asynchronously, so it is still empty right after the register calls return. Its emptiness
	 * decides whether registerHealthApplication may run again.
	 */
	private static Vector<BluetoothHealthAppConfiguration> mBluetoothApplication = new Vector<BluetoothHealthAppConfiguration>();
	/**
	 * One entry per connected channel, added when the callback reports a connection and removed by
	 * DESTROY_CHANNEL_DONE, bond removal or finishBluetoothService.
	 */
	private static Vector<BluetoothConnectionInfo> mConnectedBtInfo = new Vector<BluetoothConnectionInfo>();

	/**
	 * Created during class initialization, so the constructor has already created the callback
	 * before any registration can pass it to the proxy.
	 */
	private static HealthBluetoothService btService = new HealthBluetoothService();
	private static HealthCallback mBluetoothHealthCallback;

	private HealthBluetoothService() {
		Log.i(LOG_TAG, "HealthBluetoothService [START]");
		// The single callback object receives both configuration status changes and channel state
		// changes for every registered configuration.
		mBluetoothHealthCallback = new HealthCallback();
	}

	protected static HealthBluetoothService getInstance() {
		return btService;
	}

	/**
	 * getProfileProxy may return before the proxy is delivered. mBluetoothHealth changes only in
	 * mProfileListener, so the register/unregister call at the end sees whatever proxy is already
	 * set; a proxy delivered later registers in mProfileListener.
	 */
	protected void initBluetoothService(Context context) {
		Log.i(LOG_TAG, "initBluetoothService()");
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mBluetoothAdapter
				.getProfileProxy(context, mProfileListener,
						BluetoothProfile.HEALTH);

		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		// The device address serves as the uid throughout: HealthService records it under the
		// Bluetooth transport, and connection entries later match on the same string.
		for (BluetoothDevice btDevice : pairedDevices) {
			if (btDevice != null
					&& btDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.HEALTH) {
				HealthService.addUidVector(btDevice.getAddress(), ContinuaDefines.BLUETOOTH);
				HealthService.resetHealthManager(btDevice.getAddress());
			}
		}
		// Set before registering so that onServiceConnected, if the proxy arrives later, and the
		// unregistration callback both see the service as started.
		BT_CONNECTED_STATUS = true;

		if (bUnregisterRequired == true) {
			Log.i(LOG_TAG,
					"after airplane mode. size=" + mBluetoothApplication.size());
			unregisterHealthApplication();
		} else {
			registerHealthApplication();
		}
	}

	/**
	 * Closes the proxy, tears down every entry, then clears the adapter and the started flag. Once
	 * the flag is false, unregistration callbacks no longer schedule re-registration.
	 */
	protected void finishBluetoothService() {
		Log.i(LOG_TAG, "finishBluetoothService()");
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEALTH,
					mBluetoothHealth);
		}

		// Walks backwards so removals do not shift entries not yet visited. Each entry's read
		// thread is stopped and its descriptors closed before it is dropped.
		for (int i = mConnectedBtInfo.size() - 1; i >= 0; i--) {
			BluetoothConnectionInfo info = mConnectedBtInfo.elementAt(i);
			// shutdown only sets the stop flag and interrupts; this loop does not join the reader
			// before closing its descriptors.
			info.mReadThread.shutdown();
			try {
				if (info.mFd != null) {
					info.mFd.close();
				}
				if (info.mMainFd != null) {
					info.mMainFd.close();
				}
			} catch (IOException ex) {
				Log.e(LOG_TAG, "[finishBluetoothService] IOException");
			}
			mConnectedBtInfo.remove(info);
		}
		mBluetoothAdapter = null;
		BT_CONNECTED_STATUS = false;
	}

	/**
	 * Returns without doing anything if the proxy has not arrived yet, since onServiceConnected
	 * registers later, or if any configuration is already recorded. Each register call completes
	 * asynchronously in onHealthAppConfigurationStatusChange, which adds the configuration to
	 * mBluetoothApplication.
	 */
	protected static void registerHealthApplication() {
		Log.i(LOG_TAG, "registerHealthApplication()");
		if (mBluetoothHealth == null) {
			Log.e(LOG_TAG, "mBluetoothHealth is null, registe failed.");
			return;
		}
		if (!mBluetoothApplication.isEmpty()) {
			Log.e(LOG_TAG, "application already registered. size="
					+ mBluetoothApplication.size());
			return;
		}
		// Channels are matched to configurations by this data type in checkDeviceSDP and
		// createProfileChannel. Changing a data type changes which source type that configuration
		// accepts.
		mBluetoothHealth.registerSinkAppConfiguration("SEC_BP_APP",
				ContinuaDefines.PROFILE_BP, mBluetoothHealthCallback);
		mBluetoothHealth.registerSinkAppConfiguration("SEC_GLUCOSE_APP",
				ContinuaDefines.PROFILE_GLUCOSE, mBluetoothHealthCallback);
		mBluetoothHealth.registerSinkAppConfiguration("SEC_SCALE_APP",
				ContinuaDefines.PROFILE_SCALE, mBluetoothHealthCallback);
		mBluetoothHealth.registerSinkAppConfiguration("SEC_TEMP_APP",
				ContinuaDefines.PROFILE_TEMP, mBluetoothHealthCallback);
		mBluetoothHealth.registerSinkAppConfiguration("SEC_PULS_OXIM_APP",
				ContinuaDefines.PROFILE_PULS_OXIM, mBluetoothHealthCallback);
		mBluetoothHealth.registerSinkAppConfiguration("SEC_CV",
				ContinuaDefines.PROFILE_HF_CARDIO, mBluetoothHealthCallback);
		mBluetoothHealth.registerSinkAppConfiguration("SEC_ST",
				ContinuaDefines.PROFILE_HF_STRENGTH, mBluetoothHealthCallback);
	}

	/**
	 * Requests unregistration of every recorded configuration while holding the vector's lock.
	 * Entries leave the list only in the callback. When the last one goes and the service is
	 * started, REGISTER_APPLICATION runs 500 ms later, so this path ends in a fresh set of
	 * registrations.
	 */
	protected static void unregisterHealthApplication() {
		Log.i(LOG_TAG, "[HealthService] unRegisterApplication() size="
				+ mBluetoothApplication.size());
		synchronized (mBluetoothApplication) {
			for (int i = 0; i < mBluetoothApplication.size(); i++) {
				Log.i(LOG_TAG,
						" name=" + mBluetoothApplication.get(i).getName());
				mBluetoothHealth.unregisterAppConfiguration(mBluetoothApplication
						.get(i));
			}
		}
	}

	/**
	 * Unregisters only configurations whose data type equals profile. Passing the glucose data
	 * type, for example, unregisters just the configuration registered for glucose. The rest stay
	 * registered, so the list does not empty and no re-registration is scheduled.
	 */
	protected static void unregisterProfileHealthApplication(int profile) {
		Log.i(LOG_TAG,
				"[HealthService] unregisterProfileHealthApplication()");
		synchronized (mBluetoothApplication) {
			for (int i = 0; i < mBluetoothApplication.size(); i++) {
				Log.i(LOG_TAG,
						" name=" + mBluetoothApplication.get(i).getName());
				if (profile == mBluetoothApplication.get(i).getDataType()) {
					mBluetoothHealth.unregisterAppConfiguration(mBluetoothApplication
							.get(i));
				}
			}
		}
	}

	/**
	 * For each data type the proxy reports for the device, requests a channel through every
	 * registered configuration with that data type. A device reporting two registered types
	 * therefore gets two connect requests. A null list or a missing proxy ends the method without
	 * connecting.
	 */
	protected static void checkDeviceSDP(BluetoothDevice device) {
		if (mBluetoothHealth == null) {
			Log.e(LOG_TAG, "checkDeviceSDP mBluetoothHealth is null");
			return;
		}
		int[] myhdpSdpDatatypelist = mBluetoothHealth.getRemoteHDPDataTypeList(device);
		if (myhdpSdpDatatypelist == null) {
			Log.e(LOG_TAG, "checkDeviceSDP  myhdpSdpDatatypelist is null");
			return;
		}
		for (int y = 0; y < myhdpSdpDatatypelist.length; y++) {
			int value = myhdpSdpDatatypelist[y];
			Log.d(LOG_TAG, " sdp value=" + myhdpSdpDatatypelist[y]);
			for (int i = 0; i < mBluetoothApplication.size(); i++) {
				BluetoothHealthAppConfiguration appConfig = mBluetoothApplication.elementAt(i);
				Log.d(LOG_TAG,
						"appConfig appDataType=" + appConfig.getDataType());
				if (value == appConfig.getDataType()) {
					if (device != null) {
						Log.d(LOG_TAG,
								"tmpBTDevice is not null, addr="
										+ device.getAddress() + " name="
										+ appConfig.getName());
						mBluetoothHealth.connectChannelToSource(device,
								appConfig);
					} else {
						Log.e(LOG_TAG, "tmpBTDevice is null, return");
					}
				}
			}
		}
	}

	/**
	 * Acts only on devices whose major class is HEALTH. Becoming bonded adds the uid. Going from
	 * bonded to none removes the uid and tears down the first connection entry with that address,
	 * then returns. Missing extras default to -1, which matches no bond state, so nothing happens.
	 */
	protected void bondStateChangedEvent(Context context, Intent intent) {
		BluetoothDevice btDevice = intent
				.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (btDevice == null) {
			Log.d(LOG_TAG, "bondStateChangedEvent() btDevice is null, return");
			return;
		}
		BluetoothClass btClass = btDevice.getBluetoothClass();
		String uid = btDevice.getAddress();
		Log.d(LOG_TAG,
				"bondStateChangedEvent() class:" + btClass.getMajorDeviceClass());
		if (btClass.getMajorDeviceClass() == BluetoothClass.Device.Major.HEALTH) {
			int bondState = intent.getIntExtra(
					BluetoothDevice.EXTRA_BOND_STATE, -1);
			int preBondState = intent.getIntExtra(
					BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
			Log.d(LOG_TAG, "bondStateChangedEvent:" + preBondState + "->"
					+ bondState);
			if (bondState == BluetoothDevice.BOND_BONDED) {
				HealthService.addUidVector(uid, ContinuaDefines.BLUETOOTH);
			} else if ((preBondState == BluetoothDevice.BOND_BONDED)
					&& (bondState == BluetoothDevice.BOND_NONE)) {
				HealthService.deleteUidVector(uid, ContinuaDefines.BLUETOOTH);
				for (int i = 0; i < mConnectedBtInfo.size(); i++) {
					BluetoothConnectionInfo info = mConnectedBtInfo.elementAt(i);
					info.printBluetoothConnectionInfo();
					if (info.mUid.equals(uid)) {
						Log.d(LOG_TAG,
								"info.mUid = " + info.mUid);
						try {
							info.mFd.close();
							if (info.mMainFd != null) {
								info.mMainFd.close();
							}
						} catch (IOException ex) {
							Log.e(LOG_TAG, "[bondStateChangedEvent] IOException");
						}
						info.mReadThread.shutdown();
						try {
							// Waits for the reader to leave run before init clears the entry's
							// fields it uses.
							info.mReadThread.join();
						} catch (InterruptedException e) {
							Log.e(LOG_TAG, "Connection cancelled twice?", e);
						}
						mConnectedBtInfo.remove(info);
						// Clearing the fields also neutralizes any DESTROY_CHANNEL_DONE still
						// queued for this entry: the handler finds mReadThread null and stops
						// there.
						info.init();
						return;
					}
				}
			}
		}
	}

	/**
	 * Picks the target device in order of precedence. The last device the proxy lists as connected
	 * wins, otherwise the last one listed as connecting, and only if neither exists the device for
	 * btAddress. A device chosen from the proxy's lists is used even when its address differs from
	 * btAddress.
	 */
	public static void createChannel(String btAddress) {
		Log.d(LOG_TAG, "createChannel btAddress=" + btAddress);
		BluetoothDevice tmpBTDevice = null;
		if (mBluetoothHealth != null) {
			int[] states = {
					BluetoothProfile.STATE_CONNECTING
			};
			List<BluetoothDevice> connectedDevices = mBluetoothHealth
					.getDevicesMatchingConnectionStates(states);
			for (BluetoothDevice btDevice : connectedDevices) {
				Log.d(LOG_TAG, "CONNECTING state");
				Log.d(LOG_TAG, "btDevice: " + btDevice.getName() + " class:"
								+ btDevice.getBluetoothClass() + " bondstate "
								+ btDevice.getBondState());
				tmpBTDevice = btDevice;
			}
			// The same one-element array is reused to query the second connection state.
			states[0] = BluetoothProfile.STATE_CONNECTED;
			connectedDevices = mBluetoothHealth
					.getDevicesMatchingConnectionStates(states);
			for (BluetoothDevice btDevice : connectedDevices) {
				Log.d(LOG_TAG, "CONNECTED state");
				Log.d(LOG_TAG, "btDevice: " + btDevice.getName() + " class:"
								+ btDevice.getBluetoothClass() + " bondstate "
								+ btDevice.getBondState());
				tmpBTDevice = btDevice;
			}
		}
		if (tmpBTDevice == null) {
			tmpBTDevice = mBluetoothAdapter.getRemoteDevice(btAddress);
		}
		checkDeviceSDP(tmpBTDevice);
	}

	/**
	 * Sends one connect request through the first registered configuration whose data type equals
	 * profile, then returns. It does nothing when no configuration is registered or none matches.
	 */
	public static void createProfileChannel(String btAddress, int profile) {
		Log.d(LOG_TAG, "createProfileChannel btAddress=" + btAddress
				+ " profile:" + profile);
		BluetoothDevice tmpBTDevice = mBluetoothAdapter
				.getRemoteDevice(btAddress);
		if (mBluetoothApplication.size() <= 0) {
			Log.e(LOG_TAG, "mBluetoothApplication.size() <= 0");
			return;
		}
		for (int i = 0; i < mBluetoothApplication.size(); i++) {
			BluetoothHealthAppConfiguration appConfig = mBluetoothApplication.elementAt(i);
			Log.d(LOG_TAG, "appConfig appDataType=" + appConfig.getDataType());
			if (profile == appConfig.getDataType()) {
				if (tmpBTDevice != null) {
					Log.d(LOG_TAG, "tmpBTDevice is not null, addr="
							+ tmpBTDevice.getAddress() + " name="
							+ appConfig.getName());
					mBluetoothHealth.connectChannelToSource(tmpBTDevice,
							appConfig);
					return;
				} else {
					Log.e(LOG_TAG, "tmpBTDevice is null, return");
				}
			}
		}
	}

	/**
	 * Asks the proxy to disconnect every entry with this address, each with its own configuration
	 * and channel id. Entries stay in mConnectedBtInfo until the disconnect callback posts
	 * DESTROY_CHANNEL_DONE.
	 */
	public static void destroyChannel(String btAddress) {
		Log.d(LOG_TAG, "destroyChannel btAddress=" + btAddress);
		BluetoothDevice tmpBTDevice = mBluetoothAdapter
				.getRemoteDevice(btAddress);
		if (tmpBTDevice == null) {
			Log.e(LOG_TAG, "destroyChannel btDevice is null, return");
			return;
		}
		Log.d(LOG_TAG, "destroyChannel size=" + mConnectedBtInfo.size());
		for (int i = 0; i < mConnectedBtInfo.size(); i++) {
			BluetoothConnectionInfo info = mConnectedBtInfo.elementAt(i);
			info.printBluetoothConnectionInfo();
			if (info.mUid.equals(btAddress)) {
				Log.d(LOG_TAG, "destroyChannel disconnectChannel device="
								+ tmpBTDevice.getName() + " app="
								+ info.mApp.getName() + " id="
								+ info.mId);
				mBluetoothHealth.disconnectChannel(tmpBTDevice,
						info.mApp, info.mId);
			}
		}
	}

	/**
	 * profile appears only in the log. Entries are matched by address alone, exactly as in
	 * destroyChannel, and element 0 is read only for logging.
	 */
	public static void destroyProfileChannel(String btAddress, int profile) {
		Log.d(LOG_TAG, "destroyProfileChannel btAddress=" + btAddress
				+ " profile:" + profile);
		BluetoothDevice btDevice = mBluetoothAdapter.getRemoteDevice(btAddress);
		if (btDevice == null) {
			Log.e(LOG_TAG, "destroyProfileChannel btDevice is null, return");
			return;
		}
		if (mConnectedBtInfo.size() <= 0) {
			Log.e(LOG_TAG, "mConnectedBtInfo.size() <= 0");
			return;
		}
		BluetoothConnectionInfo connectedBtInfo = mConnectedBtInfo.elementAt(0);
		Log.d(LOG_TAG, "connectedBtInfo appDataType="
						+ connectedBtInfo.mApp.getDataType());
		for (int i = 0; i < mConnectedBtInfo.size(); i++) {
			BluetoothConnectionInfo info = mConnectedBtInfo.elementAt(i);
			info.printBluetoothConnectionInfo();
			if (info.mUid.equals(btAddress)) {
				Log.d(LOG_TAG, "destroyProfileChannel disconnectChannel device="
								+ btDevice.getName() + " app="
								+ info.mApp.getName() + " id="
								+ info.mId);
				mBluetoothHealth.disconnectChannel(btDevice, info.mApp,
						info.mId);
			}
		}
	}

	/**
	 * Hands work to mHandler so CREATE_CHANNEL_DONE and DESTROY_CHANNEL_DONE run on the handler's
	 * looper thread instead of the Bluetooth callback thread.
	 */
	private void sendMessageWithBTInfo(int message, int arg1,
			BluetoothConnectionInfo info) {
		Message msg = mHandler.obtainMessage(message);
		msg.arg1 = arg1;
		msg.obj = info;
		mHandler.sendMessage(msg);
	}

	/**
	 * Writes on the caller's thread, not through SEND_DATA, to every entry whose uid matches. Any
	 * of the failure breaks ends the whole loop, not just the current entry. The copy kept in
	 * dataArray is cleared only after a successful write.
	 */
	protected void sendMessageWithData(int message, String uid, byte[] data) {
		Log.i(LOG_TAG, "sendMessageWithData() uid=" + uid + " size="
				+ mConnectedBtInfo.size());
		for (int i = 0; i < mConnectedBtInfo.size(); i++) {
			BluetoothConnectionInfo info = mConnectedBtInfo.elementAt(i);
			Log.i(LOG_TAG, "sendMessageWithData() info.mUid=" + info.mUid);
			if (info.mUid.equals(uid)) {
				info.printBluetoothConnectionInfo();
				info.setDataArray(data);
				if (info.mFd == null) {
					Log.e(LOG_TAG, "SEND_DATA, mFd is null, break");
					break;
				}
				// Outgoing bytes go through the main channel descriptor, while the reader consumes
				// mFd.
				FileDescriptor fd = info.mMainFd.getFileDescriptor();
				if (fd == null) {
					Log.e(LOG_TAG, "SEND_DATA, readFd == null");
				}
				FileOutputStream fstream = new FileOutputStream(fd);
				if (fstream == null || data == null) {
					Log.e(LOG_TAG, "SEND_DATA, fstream1 == null || data == null");
					if (fstream == null) {
						Log.e(LOG_TAG, "SEND_DATA, fstream == null");
					} else if (data == null) {
						Log.e(LOG_TAG, "SEND_DATA, data1 == null");
					}
					break;
				}
				try {
					fstream.write(data);
					if (info != null) {
						info.dataArray = null;
					}
				} catch (IOException ex) {
					Log.e(LOG_TAG, "SEND_DATA, IOException e" + ex);
				}

				// A first byte of 0xE5 or 0xE6 in outgoing data starts a disconnect of every
				// channel to this address once the write has been attempted.
				if ((data[0] == (byte) 0xE5) || (data[0] == (byte) 0xE6)) {
					Log.e(LOG_TAG, "destroyChannel!!! ");
					destroyChannel(info.mUid);
				}
				Log.e(LOG_TAG, "sendMessageWithData() : sendMessage FINISH");
			}
		}
	}

	/**
	 * mBluetoothHealth is non-null only between these two callbacks. A proxy that arrives while the
	 * Bluetooth side is started registers the sink configurations.
	 */
	private final BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothProfile.HEALTH) {
				mBluetoothHealth = (BluetoothHealth) proxy;
				// A proxy delivered after initBluetoothService has returned registers then.
				if (BT_CONNECTED_STATUS == true) {
					registerHealthApplication();
				}
			}
		}

		// Only drops the proxy reference; recorded configurations and connection entries stay as
		// they are.
		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.HEALTH) {
				mBluetoothHealth = null;
			}
		}
	};

	/**
	 * Created while the singleton is being constructed, so with no explicit looper it uses the
	 * looper of the thread that initializes this class. Every message it handles runs there in
	 * order.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e(LOG_TAG, "+++++++ handleMessage() ++++++++"
          +" Message:" + msg.what);
			switch (msg.what) {
			case REGISTER_APPLICATION: {
				registerHealthApplication();
				break;
			}
			// Same write path as sendMessageWithData, but it sends the copy already stored in the
			// entry's dataArray.
			case SEND_DATA: {
				BluetoothConnectionInfo info = (BluetoothConnectionInfo) msg.obj;
				info.printBluetoothConnectionInfo();
				byte[] data1 = info.dataArray;
				if (info.mFd == null) {
					Log.e(LOG_TAG, "SEND_DATA, mFd is null, break");
					break;
				}
				FileDescriptor fd = info.mMainFd.getFileDescriptor();
				if (fd == null) {
					Log.e(LOG_TAG, "SEND_DATA, readFd == null");
				}
				FileOutputStream fstream1 = new FileOutputStream(fd);
				if (fstream1 == null || data1 == null) {
					Log.e(LOG_TAG, "SEND_DATA, fstream1 == null || data1 == null");
					if (fstream1 == null) {
						Log.e(LOG_TAG, "SEND_DATA, fstream1 == null");
					} else if (data1 == null) {
						Log.e(LOG_TAG, "SEND_DATA, data1 == null");
					}
					break;
				}
				try {
					fstream1.write(data1);
					if (info != null) {
						info.dataArray = null;
					}
				} catch (IOException ex) {
					Log.e(LOG_TAG, "SEND_DATA, IOException e" + ex);
				}
				Log.e(LOG_TAG, "data1:" + data1[0]);
				if ((data1[0] == (byte) 0xE5) ||
					(data1[0] == (byte) 0xE6)) {
					Log.e(LOG_TAG, "destroyChannel!!! ");
					destroyChannel(info.mUid);
				}
				break;
			}
			// A FAILURE message carries a null entry and only logs. On success, an entry without a
			// channel descriptor triggers another connect request through the same configuration.
			// Otherwise the entry's reader is started.
			case CREATE_CHANNEL_DONE: {
				int status = msg.arg1;
				BluetoothConnectionInfo info = (BluetoothConnectionInfo) msg.obj;
				Log.e(LOG_TAG, "[CREATE_CHANNEL_DONE] status=" + status);
				if (status != FAILURE) {
					if (info == null) {
						break;
					}
					info.printBluetoothConnectionInfo();
					if (info.mFd == null) {
						Log.d(LOG_TAG, "[CREATE_CHANNEL_DONE] fd == null");
						mBluetoothHealth.connectChannelToSource(info.mDevice, info.mApp);
						break;
					} else {
						if (info.mIsThreadStarted == true) {
							Log.d(LOG_TAG, "[CREATE_CHANNEL_DONE] mReadThread will run");
							info.mReadThread.run();
						}
						// The reader is started only if it is not alive, and the flag records that
						// it has been started.
						if (info.mReadThread.isAlive() == false) {
							Log.d(LOG_TAG, "[CREATE_CHANNEL_DONE] mReadThread will start");
							info.mReadThread.start();
							info.mIsThreadStarted = true;
						}
					}
				}
				Log.d(LOG_TAG, "[CREATE_CHANNEL_DONE] [END]");
				break;
			}
			case DESTROY_CHANNEL_DONE: {
				BluetoothConnectionInfo info = (BluetoothConnectionInfo) msg.obj;
				if (info == null) {
					Log.e(LOG_TAG, "[DESTROY_CHANNEL_DONE] info is null, return.");
					break;
				}
				info.printBluetoothConnectionInfo();
				try {
					Log.e(LOG_TAG, "Closing channels..");
					// A null reader means init already cleared this entry, through bond removal or
					// an earlier destroy. The break leaves the switch, so the entry is neither
					// closed nor removed again.
					if (info.mReadThread == null) {
						Log.e(LOG_TAG, "mReadThread is null, return");
						break;
					} else {
						info.mReadThread.shutdown();
					}
					if (info.mFd != null) {
						info.mFd.close();
					}
					if (info.mMainFd != null) {
						info.mMainFd.close();
					}
				} catch (IOException e) {
					Log.e(LOG_TAG, "[DESTROY_CHANNEL_DONE] IOException");
				}
				try {
					// The reader checks its stop flag only after a read returns, so join lasts
					// until the current read ends.
					info.mReadThread.join();
				} catch (InterruptedException e) {
					Log.e(LOG_TAG, "Connection cancelled twice?", e);
				}
				mConnectedBtInfo.remove(info);
				info.init();
				Log.e(LOG_TAG, "---read thread shutdown---");
				break;
			}
		   default:
		      break;
			}
		}
	};

	/**
	 * Per-channel state: the configuration and device the channel belongs to, the channel
	 * descriptor and id from the callback, a second main descriptor for writes, the address as
	 * uid, and the reader for this channel. init empties it once it has been torn down.
	 */
	private class BluetoothConnectionInfo {
		BluetoothHealthAppConfiguration mApp;
		BluetoothDevice mDevice;
		ParcelFileDescriptor mFd;
		ParcelFileDescriptor mMainFd;
		int mId;
		String mUid;
		byte dataArray[];
		boolean mIsThreadStarted;

		ReadThread mReadThread;

		public BluetoothConnectionInfo(BluetoothHealthAppConfiguration app,
				BluetoothDevice device, ParcelFileDescriptor fd, int id) {
			mFd = null;
			mMainFd = null;
			dataArray = null;
			mIsThreadStarted = false;
			mApp = app;
			mDevice = device;
			mFd = fd;
			mId = id;
			mUid = device.getAddress();
			// Requested from the proxy for this device and configuration; sendMessageWithData and
			// SEND_DATA write through it, and teardown closes it along with mFd.
			mMainFd = mBluetoothHealth
					.getMainChannelFd(device, app);
			mReadThread = new ReadThread();
			mReadThread.setFileDescriptor(fd);
			mReadThread.setUid(mUid);
			Log.i(LOG_TAG, " mFd=" + mFd + " mId=" + mId + " mUid=" + mUid);
		}

		/**
		 * Copies the caller's bytes so later changes to their array do not alter the data kept for
		 * SEND_DATA.
		 */
		public void setDataArray(byte data[]) {
			dataArray = null;
			dataArray = new byte[data.length];
			System.arraycopy(data, 0, dataArray, 0, data.length);
			Log.i(LOG_TAG, " dataArray len=" + dataArray.length + " data len="
							+ data.length);
		}

		public void printBluetoothConnectionInfo() {
			// Logs only while every field is set, so an entry cleared by init prints nothing.
			if (mApp != null && mDevice != null && mFd != null && mMainFd != null
					&& mUid != null) {
				Log.i(LOG_TAG, "[print] mFd=" + mFd + " mId=" + mId
						+ " mMainFd=" + mMainFd);
			}
		}

		public void init() {
			mApp = null;
			mDevice = null;
			mFd = null;
			mMainFd = null;
			// -1 marks a cleared entry's channel id.
			mId = -1;
			mReadThread = null;
			mUid = null;
			dataArray = null;
			mIsThreadStarted = false;
		}
	}

	/**
	 * Reads the channel descriptor until stopped, end of stream or an IOException, passing each
	 * chunk to HealthService under this channel's uid.
	 */
	private class ReadThread extends Thread {
		private ParcelFileDescriptor mThreadFd = null;
		private boolean mClosed = false;
		private String mUid = null;

		public void setFileDescriptor(ParcelFileDescriptor fd) {
			mThreadFd = fd;
		}

		public void setUid(String uid) {
			mUid = uid;
		}

		@Override
		public void run() {
			Log.d(LOG_TAG, "ReadThread");
			if (mThreadFd == null) {
				Log.e(LOG_TAG, "ReadThread,  mFd is null");
				return;
			}
			FileDescriptor readFd = mThreadFd.getFileDescriptor();
			Log.d(LOG_TAG, "readFd:" + readFd.toString() + " valid:" + readFd.valid());
			FileInputStream fstream = new FileInputStream(readFd);
			// Each read fills at most 100000 bytes, and exactly the bytes read are copied out. A
			// read of 42 bytes becomes a 42-byte array sent with length 42.
			byte[] data = new byte[100000];
			long timeDiff = 0;
			long prevTime = 0;
			boolean bCommunicationStart = false;
			mClosed = false;
			prevTime = System.currentTimeMillis();
			while (mClosed == false) {
				try {
					int ret = fstream.read(data);
					// End of stream: the other side has closed the channel.
					if (ret < 0) {
						Log.e(LOG_TAG, "ReadThread, end of stream");
						return;
					}

					// Report a timeout when more than 83 seconds passed since the last data
					long curTime = System.currentTimeMillis();
					timeDiff = curTime - prevTime;
					// The check runs only when a read returns, and only after data has been seen.
					// For example, data at 0 ms and the next read returning at 90000 ms gives
					// 90000 > 83000, so one time-out error is reported. The flag then stays false
					// until more data arrives.
					if (timeDiff > 83000 && bCommunicationStart == true) {
						Log.e(LOG_TAG, "[HealthService] timeout ");
						HealthService.onHealthServiceError(mUid, ContinuaDefines.TIME_OUT_ERROR,
								ContinuaDefines.BLUETOOTH);
						bCommunicationStart = false;
					}
					if (ret > 0) {
						Log.e(LOG_TAG, "[HealthService] Got data:" + ret);
						Log.d(LOG_TAG, "bContinuaTest:" + bContinuaTest + " timeDiff:" + timeDiff
								+ "= curTime(" + curTime + ")-prevTime("
								+ prevTime + ")");
						bCommunicationStart = true;
						prevTime = curTime;
						Log.d(LOG_TAG, "bCommunicationStart:"
								+ bCommunicationStart + " prevTime:"
								+ prevTime);
						byte[] splitData = new byte[ret];
						System.arraycopy(data, 0, splitData, 0, ret);
						HealthService.nativeSendRawData(mUid, splitData, splitData.length);
						// A first byte of 0xE6 reports a time-out error and then disconnects; 0xE5
						// only disconnects.
						if (splitData[0] == (byte) 0xE6) {
							HealthService.onHealthServiceError(mUid, ContinuaDefines.TIME_OUT_ERROR,
									ContinuaDefines.BLUETOOTH);
						}
						if ((splitData[0] == (byte) 0xE5)
								|| (splitData[0] == (byte) 0xE6)) {
							Log.d(LOG_TAG, "destroyChannel()");
							destroyChannel(mUid);
						}
					}
				} catch (java.io.IOException e) {
					Log.e(LOG_TAG, "ReadThread, IOException e" + e);
					Log.e(LOG_TAG, "ReadThread, e.getMessage()=" + e.getMessage());
					String msg = "read failed: ETIMEDOUT (Connection timed out)";
					// Only this exact message reports a time-out and disconnects; every
					// IOException, whatever its message, ends the thread.
					if (e.getMessage().equals(msg)) {
						Log.e(LOG_TAG, "[HealthService] timeout case2 ");
						HealthService.onHealthServiceError(mUid, ContinuaDefines.TIME_OUT_ERROR,
								ContinuaDefines.BLUETOOTH);
						destroyChannel(mUid);
					}
					return;
				}
			}
		}

		/**
		 * Setting mClosed stops the loop only after the current read returns.
		 */
		void shutdown() {
			Log.e(LOG_TAG, "ReadThread - shutdown");
			interrupt();
			mClosed = true;
		}
	}

	/**
	 * Keeps mBluetoothApplication in step with registration results and turns channel state
	 * changes into HealthService notifications and handler messages.
	 */
	private class HealthCallback extends BluetoothHealthCallback {
		public void onHealthAppConfigurationStatusChange(BluetoothHealthAppConfiguration app, int status) {
			Log.d(LOG_TAG, "onHealthAppConfigurationStatusChange status: " + status + " app:" + app.getName());
			Message msg = null;
			switch (status) {
			case BluetoothHealth.APP_CONFIG_REGISTRATION_SUCCESS:
				// Adding the configuration here is what makes it usable for channel requests, and
				// it cancels any pending unregister-on-start.
				mBluetoothApplication.add(app);
				bUnregisterRequired = false;
				break;
			case BluetoothHealth.APP_CONFIG_REGISTRATION_FAILURE:
				break;
			case BluetoothHealth.APP_CONFIG_UNREGISTRATION_SUCCESS:
				// When the last configuration has gone and the service is still started,
				// registration runs again after 500 ms through the handler.
				mBluetoothApplication.remove(app);
				if (mBluetoothApplication.isEmpty() &&
						(BT_CONNECTED_STATUS == true)) {
					Log.d(LOG_TAG, "needs to register app");
					msg = mHandler.obtainMessage(REGISTER_APPLICATION);
					mHandler.sendMessageDelayed(msg, 500);
				}
				break;
			case BluetoothHealth.APP_CONFIG_UNREGISTRATION_FAILURE:
				// A failed unregistration counts as removal only while bUnregisterRequired is set,
				// so that path can still empty the list and re-register.
				if (bUnregisterRequired == true) {
					mBluetoothApplication.remove(app);
					if (mBluetoothApplication.isEmpty() &&
							(BT_CONNECTED_STATUS == true)) {
						Log.d(LOG_TAG, "needs to register app");
						msg = mHandler.obtainMessage(REGISTER_APPLICATION);
						mHandler.sendMessageDelayed(msg, 500);
					}
				}
				break;
			}
		}

		public void onHealthChannelStateChange(BluetoothHealthAppConfiguration app,
				 BluetoothDevice device, int prevState, int state,
				 ParcelFileDescriptor fd, int id) {
			Log.d(LOG_TAG, "=======    onHealthChannelStateChange   =======");
			Log.d(LOG_TAG, "[" + prevState + "->" + state + "] " + app.getName() + " device:" + device.getAddress());
			if (state == BluetoothHealth.STATE_CHANNEL_CONNECTED) {
				Log.i(LOG_TAG, "CREATE_CHANNEL_DONE SUCCESS case");
				// The entry is built on the callback thread; it fetches the main descriptor and
				// prepares the reader, which the handler starts.
				BluetoothConnectionInfo info = new BluetoothConnectionInfo(
						app, device, fd, id);
				mConnectedBtInfo.add(info);
				HealthService.nativeStart();
				sendMessageWithBTInfo(CREATE_CHANNEL_DONE, SUCCESS, info);
			} else if ((prevState == BluetoothHealth.STATE_CHANNEL_DISCONNECTED) && (state == BluetoothHealth.STATE_CHANNEL_CONNECTING)) {
				// A channel starting to connect is reported with an empty uid.
				HealthService.onChannelStateChanged("", ContinuaDefines.CONNECTING, ContinuaDefines.BLUETOOTH);
			} else if ((prevState == BluetoothHealth.STATE_CHANNEL_CONNECTING) && (state == BluetoothHealth.STATE_CHANNEL_DISCONNECTED)) {
				// Connecting straight to disconnected is the failed-connect case; the handler only
				// logs it because the entry is null.
				Log.e(LOG_TAG, "CREATE_CHANNEL_DONE FAILURE case");
				sendMessageWithBTInfo(CREATE_CHANNEL_DONE, FAILURE, null);
				HealthService.onChannelStateChanged("", ContinuaDefines.DISCONNECTED, ContinuaDefines.BLUETOOTH);
			} else if (state == BluetoothHealth.STATE_CHANNEL_DISCONNECTED) {
				// Only a channel that had been connected reports the end of data transfer.
				if (prevState == BluetoothHealth.STATE_CHANNEL_CONNECTED) {
					HealthService.onFinishDataTransfer(device.getAddress(), ContinuaDefines.BLUETOOTH);
				}
				Log.d(LOG_TAG, "STATE_CHANNEL_DISCONNECTED size= " + mConnectedBtInfo.size());
				// Every entry with this device's address gets nativeCloseConnect, but only entries
				// matching this configuration and device with a live descriptor are torn down
				// through DESTROY_CHANNEL_DONE.
				for (int i = 0; i < mConnectedBtInfo.size(); i++) {
					BluetoothConnectionInfo info = mConnectedBtInfo.elementAt(i);
					Log.d(LOG_TAG, "STATE_CHANNEL_DISCONNECTED i= " + i);
					info.printBluetoothConnectionInfo();
					if (info.mUid != null && info.mUid.equals(device.getAddress())) {
						Log.d(LOG_TAG, "nativeCloseConnect uid= " + info.mUid);
						HealthService.nativeCloseConnect(info.mUid, 1);
					}
					if (info.mApp.equals(app) && info.mDevice.equals(device) && info.mFd != null) {
						Log.d(LOG_TAG, "info.mUid = " + info.mUid + " app:" + app.getName());
						sendMessageWithBTInfo(DESTROY_CHANNEL_DONE, SUCCESS, info);
					}
				}
			}
		}
	}

}
