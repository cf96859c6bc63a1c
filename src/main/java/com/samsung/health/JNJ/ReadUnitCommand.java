package com.samsung.health.JNJ;

import android.util.Log;

import com.samsung.health.HealthServiceConstants;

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

		commManager.sendData(JNJCommand.READ_UNIT_SETTING, LENGTH_READ_UNIT_SETTING, this);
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
			// to UNKNOWN_UNIT.
			if (unit == 0)
				jnjManager.setUnit(HealthServiceConstants.DIM_MILLI_G_PER_DL);
			else if (unit == 1)
				jnjManager.setUnit(HealthServiceConstants.DIM_MILLI_MOLE_PER_L);

			else
				jnjManager.setUnit(HealthServiceConstants.UNKNOWN_UNIT);

			commManager.sendAck();
			jnjManager.commandFinished(this);
		}
	}
}
