/*
 * Invisible activity that registers a USB attach/detach receiver and starts HealthService. On
 * resume it scans attached USB devices, creates a JNJManager for a matching one and hands it to
 * HealthService. The receiver only logs attaches and tells the current manager of detaches.
 * Because finish() runs in both branches of onResume, the activity lives only long enough to do
 * the scan.
 */
package com.samsung.health;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

import com.samsung.health.JNJ.JNJManager;

public class HealthHiddenActivity extends Activity {

	/**
	 * Set by the scan in onResume and read by the receiver on detach. It is also passed to
	 * HealthService even when it is still null.
	 */
	JNJManager jnjManager = null;
	private UsbManager mUsbManager;
	
	public static final String LOG_TAG = "HealthService";

	private static final String CLASS_LOG_TAG = "[HiddenActivity]";
	
	BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(LOG_TAG, CLASS_LOG_TAG + "onReceive()!!!" + action);

			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				String deviceName = device.getDeviceName();
				Log.d(LOG_TAG, CLASS_LOG_TAG + "BroadcastReceiver in Activity ACTION_USB_DEVICE_ATTACHED device="+ deviceName);
			}    
			else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				String deviceName = device.getDeviceName();
				if (jnjManager != null)
					jnjManager.disConnected();
				Log.d(LOG_TAG, CLASS_LOG_TAG + "BroadcastReceiver in Activity ACTION_USB_DEVICE_DETACHED device="+ deviceName);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUsbManager = (UsbManager) getSystemService(USB_SERVICE);

		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);
		registerReceiver(mUsbReceiver, filter);
		// The service is started by its action string but limited to this app's own package.
		Intent bindIntent = new Intent("com.samsung.health.HealthService").setPackage(getPackageName());
		startService(bindIntent);
		
		Log.d(LOG_TAG, CLASS_LOG_TAG + " onCreate() !!!");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver would leak when the
		// activity goes away.
		unregisterReceiver(mUsbReceiver);
		Log.d(LOG_TAG, CLASS_LOG_TAG + "onDestroy()!!!");
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(LOG_TAG, CLASS_LOG_TAG + "onResume()!!!");
		
		// bServiceRunning is read on each resume. When it is false, nothing is scanned and no
		// manager is handed over.
		if(HealthService.bServiceRunning) {
		
			HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
			for (UsbDevice device : deviceList.values()) 
			{
				UsbInterface intf = findInterface(device);
				Log.d(LOG_TAG, "find device !!!!!!!" + device.getVendorId() + ", " + device.getProductId());
				
				// Each matching vendor and product pair gets a manager and usbConnected() at once.
				// The loop then goes on, so a later device overwrites jnjManager.
				if (device.getVendorId() == 8263	&& device.getProductId() == 778) 
				{
					jnjManager = new JNJManager("JNJ_VID_8263_PID_778", mUsbManager, device);
					
					if (jnjManager != null)
						jnjManager.usbConnected();
				} 
				else if (device.getVendorId() == 1659	&& device.getProductId() == 8963) 
				{

					jnjManager = new JNJManager("JNJ_VID_1659_PID_8963", mUsbManager, device);
					
					if (jnjManager != null)
						jnjManager.usbConnected();
				} 
				else if(intf!=null)
				{
					// Any other device with a vendor-specific interface gets a manager without
					// usbConnected(). The loop stops here, so devices after it are not examined.
					Log.d(LOG_TAG, CLASS_LOG_TAG +"find device !!!!!!!!!!!!!!!!!");
					jnjManager = new JNJManager("JNJ_VID_1659_PID_8963", mUsbManager, device);
					
					break;

				}
			}
			
			// Handed over even when null, which replaces any manager HealthService held when no
			// device matched.
			HealthService.setJNJManager(jnjManager);
	        
	
			finish();
		} 
		else {
			finish();
		}
	}
	

    // Returns the first vendor-specific interface (class 255, subclass 0, protocol 0), or null.
    private static UsbInterface findInterface(UsbDevice device) {
        int count = device.getInterfaceCount();
        for (int i = 0; i < count; i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC && intf.getInterfaceSubclass() == 0 && intf.getInterfaceProtocol() == 0) {
                return intf;
            }
        }
        return null;
    }


}
