/*
 * Requests the meter information and stores the software version text, then acknowledges and
 * reports completion; a reply with a wrong header leaves the version unchanged.
 */
package com.samsung.health.JNJ;

import java.util.Arrays;

public final class ReadMeterInfoCommand implements JNJCommand,
		MeterResponseListener {

	JNJManager jnjManager;
	CommunicationManager commManager;

	public ReadMeterInfoCommand(JNJManager jnjManager,
			CommunicationManager commManager) {
		this.jnjManager = jnjManager;
		this.commManager = commManager;
	}

	@Override
	public void doAction() {

		commManager.sendData(READ_METER_INFORMATION, LENGTH_READ_METER_INFORMATION, this);
	}

	@Override
	public void responseReceived(byte[] cmdData) {
		String value = getSWVersionString(cmdData);

		if (value != null)
			jnjManager.setSoftwareVersion(value);

		commManager.sendAck();
		jnjManager.commandFinished(this);

	}

	/**
	 * Checks a three-byte header and decodes all bytes after it with the platform default charset;
	 * a reply shorter than three bytes makes arraycopy throw.
	 */
	private String getSWVersionString(byte[] cmdData) {
		byte[] rm = new byte[3];
		System.arraycopy(cmdData, 0, rm, 0, rm.length);

		String value = null;
		if (Arrays.equals(REPLY_METER_INFORMATION, rm)) {
			byte[] data = new byte[cmdData.length - rm.length];
			System.arraycopy(cmdData, rm.length, data, 0, data.length);

			value = new String(data);
		}
		return value;
	}

}
