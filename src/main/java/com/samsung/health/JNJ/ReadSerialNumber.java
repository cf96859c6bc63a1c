/*
 * Requests the serial number and stores it on the manager when the reply header matches, then
 * acknowledges and reports completion; a mismatch leaves the stored serial unchanged.
 */
package com.samsung.health.JNJ;

import java.util.Arrays;

public final class ReadSerialNumber implements JNJCommand,
		MeterResponseListener {

	JNJManager jnjManager;
	CommunicationManager commManager;

	public ReadSerialNumber(JNJManager jnjManager,
			CommunicationManager commManager) {
		this.jnjManager = jnjManager;
		this.commManager = commManager;
	}

	@Override
	public void doAction() {

		commManager.sendData(READ_SERIAL_NUMBER, LENGTH_READ_SERIAL_NUMBER, this);
	}

	@Override
	public void responseReceived(byte[] cmdData) {
		String value = getSerialNumber(cmdData);

		if (value != null)
			jnjManager.setSericalNumber(value);

		commManager.sendAck();
		jnjManager.commandFinished(this);

	}

	/**
	 * Decodes all bytes after the two-byte header with the platform default charset; null means
	 * the header did not match.
	 */
	private String getSerialNumber(byte[] cmdData) {

		byte[] rm = new byte[2];
		String value = null;

		System.arraycopy(cmdData, 0, rm, 0, rm.length);

		if (Arrays.equals(REPLY_SERIAL_NUMBER, rm)) {
			byte[] data = new byte[cmdData.length - rm.length];
			System.arraycopy(cmdData, rm.length, data, 0, data.length);

			value = new String(data);
		}
		return value;

	}

}
