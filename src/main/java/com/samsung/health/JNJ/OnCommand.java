/*
 * Sends the DISCONNECT frame through sendDataForStartSession, whose reply ends the open and close
 * steps of a session.
 */
package com.samsung.health.JNJ;

import android.util.Log;

import java.util.Arrays;

public final class OnCommand implements JNJCommand, MeterResponseListener {

	JNJManager jnjManager;
	CommunicationManager commManager;
	private final static String LOG_TAG = "JNJ";

	public OnCommand(JNJManager jnjManager, CommunicationManager commManager) {
		this.jnjManager = jnjManager;
		this.commManager = commManager;
	}

	@Override
	public void doAction() {

		Log.i(LOG_TAG, "[OnCommand]  doAction() idleStateFlag= " + JNJManager.idleStateFlag);

		commManager.sendDataForStartSession(DISCONNECT, this);

	}

	@Override
	public void responseReceived(byte[] cmdData) {

		Log.i(LOG_TAG, "[OnCommand]  responseReceived() idleStateFlag="
				+ JNJManager.idleStateFlag);

		// Only a reply equal byte for byte to DISCONNECT_ACK reports completion; any other reply
		// is logged and no further command starts.
		if (Arrays.equals(DISCONNECT_ACK, cmdData)) {

			jnjManager.commandFinished(this);
		} else {
			Log.e(LOG_TAG, "[OnCommand]  cmdData has wrong value.");
		}
	}
}
