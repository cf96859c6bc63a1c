/*
 * Requests the meter's date format and stores it on the manager, then acknowledges and reports
 * completion.
 */
package com.samsung.health.JNJ;

import java.util.Arrays;

public final class ReadDateFormatCommand implements JNJCommand,
		MeterResponseListener {

	JNJManager jnjManager;
	CommunicationManager commManager;

	public ReadDateFormatCommand(JNJManager jnjManager,
			CommunicationManager commManager) {
		this.jnjManager = jnjManager;
		this.commManager = commManager;
	}

	@Override
	public void doAction() {
		commManager.sendData(READ_DATE_FORMAT, LENGTH_READ_DATE_FORMAT, this);
	}

	@Override
	public void responseReceived(byte[] cmdData) {
		jnjManager.setDateFormat(getDateFormat(cmdData));
		commManager.sendAck();
		jnjManager.commandFinished(this);

	}

	/**
	 * After a matching two-byte header, code byte 1 gives "EU" and 0 gives "US"; any other code,
	 * or a wrong header, gives null, which is still stored.
	 */
	private String getDateFormat(byte[] cmdData) {
		byte[] rm = new byte[2];
		String value = null;

		System.arraycopy(cmdData, 0, rm, 0, rm.length);

		if (!Arrays.equals(REPLY_DATE_FORMAT, rm)) {
			value = null;
		} else {

			if (cmdData[2] == (byte) 0x01) {
				value = "EU";
			} else {
				if (cmdData[2] == (byte) 0x00) {
					value = "US";
				}
			}
		}
		return value;
	}

}
