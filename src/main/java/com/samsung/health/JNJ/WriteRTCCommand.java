package com.samsung.health.JNJ;

import java.util.Arrays;

/**
 * After a matching reply, the manager follows this command with onCommand.
 */
public final class WriteRTCCommand implements JNJCommand, MeterResponseListener {

	JNJManager jnjManager;
	CommunicationManager commManager;
	byte[] dataArray = new byte[4];

	public WriteRTCCommand(JNJManager jnjManager, CommunicationManager commManager) {
		this.jnjManager = jnjManager;
		this.commManager = commManager;
	}

	@Override
	public void doAction() {

		updateDataArray();
		commManager.sendData(JNJCommand.WRITE_RTC, (byte) 0x0D, this);
	}

	private void updateDataArray() {
		byte[] cmdArray = new byte[7];
		long sysTime = System.currentTimeMillis();

		// Takes the first two hex digits of the millisecond clock: 0x18c0000000 gives "18", which
		// is 0x18.
		this.dataArray[0] = (byte) Integer.parseInt(
				Long.toHexString(sysTime).substring(0, 2), 16);
		System.arraycopy(this.dataArray, 0, cmdArray, 0, dataArray.length);
		System.arraycopy(JNJCommand.WRITE_RTC, 0, cmdArray, dataArray.length, dataArray.length);

	}

	@Override
	public void responseReceived(byte[] cmdData) {

		byte[] rm = new byte[2];
		System.arraycopy(cmdData, 0, rm, 0, rm.length);

		// Without REPLY_WRITE_RTC at the start, nothing is acknowledged and the chain stops.
		if (Arrays.equals(REPLY_WRITE_RTC, rm)) {
			commManager.sendAck();
			jnjManager.commandFinished(this);
		}
	}
}
