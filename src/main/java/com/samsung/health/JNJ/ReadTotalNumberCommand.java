/*
 * Requests how many glucose records the meter holds and stores the count as text on the manager. A
 * header mismatch keeps the previous count, which after initialize is the empty string.
 */
package com.samsung.health.JNJ;

import java.util.Arrays;

public final class ReadTotalNumberCommand implements JNJCommand,
		MeterResponseListener {

	JNJManager jnjManager;
	CommunicationManager commManager;

	public ReadTotalNumberCommand(JNJManager jnjManager,
			CommunicationManager commManager) {
		this.jnjManager = jnjManager;
		this.commManager = commManager;
	}

	@Override
	public void doAction() {

		commManager.sendData(READ_GLUCOSE_RECORD_NUMBER, LENGTH_READ_GLUCOSE_RECORD_NUMBER, this);
	}

	@Override
	public void responseReceived(byte[] cmdData) {
		int total = getTotalDataNumber(cmdData);

		// A matched count is always 0 to 65535, so -1 can only come from a header mismatch.
		if (total != -1) {

			jnjManager.setTotalCount(total);
		}
		commManager.sendAck();
		jnjManager.commandFinished(this);

	}

	/**
	 * Returns -1 on a header mismatch. The two count bytes are read as unsigned, low byte first:
	 * 0x2C 0x01 gives 300.
	 */
	private int getTotalDataNumber(byte[] cmdData) {

		byte[] rm = new byte[2];
		int value = -1;

		System.arraycopy(cmdData, 0, rm, 0, rm.length);

		if (Arrays.equals(REPLY_GLUCOSE_RECORD_NUMBER, rm)) {

			byte[] data = new byte[2];
			System.arraycopy(cmdData, rm.length, data, 0, data.length);
			value = data[0];

			if (value < 0)
				value += 256;
			value += (data[1] & 0xFF) << 8;

		}
		return value;

	}

}
