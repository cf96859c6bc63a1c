/*
 * Reacts to system broadcasts by driving the health services. Boot starts HealthService, and
 * Bluetooth adapter and bond changes go to the HealthBluetoothService singleton. A USB detach
 * tears down the current USB connection, and turning airplane mode on sets a flag for the
 * Bluetooth service.
 */
package com.samsung.health;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.samsung.health.JNJ.CommunicationManager;
import com.samsung.health.JNJ.JNJManager;

public class HealthBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Taken from the singleton at construction; onReceive fetches it again if it is null, which
	 * stopHealthService leaves behind.
	 */
	HealthBluetoothService mBtService = HealthBluetoothService.getInstance();

	private static final String TAG = "HealthService";

    public void onReceive(Context context, Intent intent) 
    {
		String intentAction = intent.getAction();
		Log.d(TAG, "HealthReceiver, onReceive():" + intentAction);
		if(intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) 
		{
			startHealthService(context);
		}

		// for Bluetooth
		else if(intentAction.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) 
		{
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			Log.d(TAG, "HealthReceiver, ACTION_STATE_CHANGED:" + state);
			if (mBtService==null)
				mBtService = HealthBluetoothService.getInstance();
			// Only the ON and TURNING_OFF states act; TURNING_ON, OFF and the ERROR default are
			// ignored.
			if(state == BluetoothAdapter.STATE_ON)
				mBtService.initBluetoothService(context);
			else if(state == BluetoothAdapter.STATE_TURNING_OFF)
				mBtService.finishBluetoothService();
		} else if(intentAction.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
			if (mBtService == null) {
				mBtService = HealthBluetoothService.getInstance();

			}
			mBtService.bondStateChangedEvent(context, intent);
		}

		// for USB
		else if(intentAction.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) 
		{
			// The manager is told of the disconnect before the shared connection is destroyed. The
			// static reference is then cleared so no stale manager stays in HealthService.
			CommunicationManager commManager = CommunicationManager.getInstance();
			JNJManager jnjManager = HealthService.getJNJManager();
			if (jnjManager != null)
				jnjManager.disConnected();
			commManager.destroyConnection();
			HealthService.setJNJManager(null);
		}
		
		// for airplane mode
        else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
        	boolean isAirplaneModeOn = intent.getBooleanExtra("state", false);
        	// Only turning airplane mode on sets the flag; turning it off leaves it as it was.
        	if (isAirplaneModeOn) {
        		HealthBluetoothService.bUnregisterRequired = true;
        	}
        }

    }
	
	private void startHealthService(Context context) 
	{
		Log.i(TAG, "startHealthService");
		Intent intent = new Intent(context, HealthService.class);
		context.startService(intent);
	}
	private void stopHealthService(Context context)
	{
		Log.d(TAG, "stopHealthService");
		Intent intent = new Intent(context, HealthService.class);
		context.stopService(intent);
		mBtService = null;
	}
	
	


}
