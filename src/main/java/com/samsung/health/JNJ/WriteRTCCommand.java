/*
 * Sets the meter clock to the phone's current time. doAction builds the frame from WRITE_RTC and
 * the time. A reply with the REPLY_WRITE_RTC header is acknowledged and reported, and any other
 * reply is dropped without calling commandFinished.
 */
package com.samsung.health.JNJ;

import java.util.Arrays;

public final class WriteRTCCommand implements JNJCommand, MeterResponseListener {

	JNJManager jnjManager;
	CommunicationManager commManager;
	/**
	 * Scratch buffer for the four time bytes, rewritten on each doAction.
	 */
	byte[] dataArray = new byte[4];

	public WriteRTCCommand(JNJManager jnjManager, CommunicationManager commManager) {
		this.jnjManager = jnjManager;
		this.commManager = commManager;
	}

	@Override
	public void doAction() {

		commManager.sendData(updateDataArray(), LENGTH_WRITE_RTC, this);
	}

	/**
	 * WRITE_RTC followed by the clock in the meter's record format: seconds since 1970, low byte
	 * first.
	 */
	private byte[] updateDataArray() {
		// Sized for WRITE_RTC plus the four time bytes; a WRITE_RTC longer than three bytes would
		// make the second arraycopy throw.
		byte[] cmdArray = new byte[7];
		long sysTime = System.currentTimeMillis();

		// Example: 300 seconds becomes the bytes 0x2C, 0x01, 0x00, 0x00.
		for (int i = 0; i < dataArray.length; i++)
			this.dataArray[i] = (byte) ((sysTime / 1000) >> (8 * i));
		System.arraycopy(JNJCommand.WRITE_RTC, 0, cmdArray, 0, JNJCommand.WRITE_RTC.length);
		System.arraycopy(this.dataArray, 0, cmdArray, JNJCommand.WRITE_RTC.length, dataArray.length);
		return cmdArray;
	}

	@Override
	public void responseReceived(byte[] cmdData) {

		byte[] rm = new byte[2];
		System.arraycopy(cmdData, 0, rm, 0, rm.length);

		if (Arrays.equals(REPLY_WRITE_RTC, rm)) {
			commManager.sendAck();
			jnjManager.commandFinished(this);
		}
	}
}
