package com.samsung.health.JNJ;

import android.util.Log;

import java.util.Arrays;

public final class ReadUnitCommand implements JNJCommand, MeterResponseListener {

	private final static String LOG_TAG = "JNJ";

	JNJManager jnjManager;
	CommunicationManager commManager;

	public ReadUnitCommand(JNJManager jnjManager, CommunicationManager commManager) {
		this.jnjManager = jnjManager;
		this.commManager = commManager;
	}

	@Override
	public void doAction() {

		commManager.sendData(JNJCommand.READ_UNIT_SETTING, (byte) 0x0E, this);
	}

	@Override
	public void responseReceived(byte[] cmdData) {

		// Read before the header check, so a reply shorter than three bytes throws.
		int unit = cmdData[2];

		byte[] rm = new byte[2];
		System.arraycopy(cmdData, 0, rm, 0, rm.length);

		// On a header mismatch nothing is acknowledged and commandFinished is not called, so the
		// chain stops here.
		if (Arrays.equals(REPLY_UNIT_SETTING, rm)) {

			Log.d(LOG_TAG, "[responseReceived] unit=" + unit);

			// Meter codes 0 and 1 map to the two unit codes passed to setUnit. Any other code maps
			// to 0.
			if (unit == 0)
				jnjManager.setUnit(2130);
			else if (unit == 1)
				jnjManager.setUnit(4722);

			else
				jnjManager.setUnit(0);

			commManager.sendAck();
			jnjManager.commandFinished(this);
		}
	}
}
