/*
 * Reads the meter clock, then acknowledges and reports completion.
 */
package com.samsung.health.JNJ;

import java.util.Arrays;

public final class ReadRTCCommand implements JNJCommand, MeterResponseListener {

	JNJManager jnjManager;
	CommunicationManager commManager;

	public ReadRTCCommand(JNJManager jnjManager, CommunicationManager commManager) {
		this.jnjManager = jnjManager;
		this.commManager = commManager;
	}

	@Override
	public void doAction() {

		commManager.sendData(READ_RTC, LENGTH_READ_RTC, this);
	}

	@Override
	public void responseReceived(byte[] cmdData) {

		getDate(cmdData);
		commManager.sendAck();
		jnjManager.commandFinished(this);

	}

	/**
	 * Returns the bytes after the two-byte header as text, or null on a header mismatch;
	 * responseReceived discards the result, so this reply changes no state.
	 */
	private String getDate(byte[] cmdData) {

		byte[] rm = new byte[2];
		String value = null;

		System.arraycopy(cmdData, 0, rm, 0, rm.length);

		if (Arrays.equals(REPLY_READ_RTC, rm)) {
			byte[] data = new byte[cmdData.length - rm.length];
			System.arraycopy(cmdData, rm.length, data, 0, data.length);

			value = new String(data);
		}
		return value;
	}

}
