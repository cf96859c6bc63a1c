/*
 * Fetches one stored glucose record by index and passes its time and value to the manager.
 * commandFinished sets the index through setDataCount before each doAction. The reply is parsed,
 * acknowledged and reported, so the manager can request the next index. The reading and the
 * timestamp each arrive as four bytes, low byte first.
 */
package com.samsung.health.JNJ;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class ReadRecordCommand implements JNJCommand,
		MeterResponseListener {

	JNJManager jnjManager;
	CommunicationManager commManager;
	/**
	 * Static, so the index set through any instance is the one that every instance sends.
	 */
	private static int dataCnt = 0;
	private final static String LOG_TAG = "JNJ";

	public ReadRecordCommand(JNJManager jnjManager, CommunicationManager commManager) {
		this.jnjManager = jnjManager;
		this.commManager = commManager;
	}

	public void setDataCount(int cnt) {
		dataCnt = cnt;
		Log.e(LOG_TAG, "[ReadRecordCommand] dataCnt" + dataCnt);
	}

	@Override
	public void doAction() {

		// This is the shared READ_GLUCOSE_RECORD array itself, not a copy, so the index bytes
		// written here stay in the constant for later sends.
		byte[] gluRecCmd = READ_GLUCOSE_RECORD;
		// The index goes out low byte first: 300 is sent as 44, 1.
		gluRecCmd[2] = (byte) (0x00FF & dataCnt);
		gluRecCmd[3] = (byte) (dataCnt >> 8);
		Log.e(LOG_TAG, "[ReadRecordCommand] gluRecCmd[3]" + gluRecCmd[3]);
		commManager.sendData(gluRecCmd, LENGTH_READ_GLUCOSE_RECORD, this);
	}

	@Override
	public void responseReceived(byte[] cmdData) {

		parseRecordCommand(cmdData);

		commManager.sendAck();
		jnjManager.commandFinished(this);

	}

	/**
	 * Bytes 2 to 5 hold the time and bytes 6 to 9 the reading; a header mismatch leaves the
	 * manager's previous time and value unchanged.
	 */
	private void parseRecordCommand(byte[] cmdData) {

		byte[] rm = new byte[2];
		System.arraycopy(cmdData, 0, rm, 0, rm.length);

		if (Arrays.equals(REPLY_GLUCOSE_RECORD, rm)) {
			byte[] date = new byte[4];
			System.arraycopy(cmdData, 2, date, 0, date.length);
			getDate(date);

			byte[] data = new byte[4];
			System.arraycopy(cmdData, 6, data, 0, data.length);
			getData(data);
		}
	}

	// little-endian 4 bytes -> value
	private void getData(byte[] data) {
		String value = "";
		// Example: bytes 0x78 0x00 0x00 0x00 build the string "00000078", which gives 120.0.
		for (int i = data.length - 1; i >= 0; i--) {
			String hexData;
			if (Integer.toHexString(0x000000FF & data[i]).length() < 2)
				hexData = "0"
						+ Integer.toHexString(0x000000FF & data[i]);
			else
				hexData = Integer.toHexString(0x000000FF & data[i]);

			value += hexData;
		}
		jnjManager.setValue(Integer.valueOf(value, 16).floatValue());
	}

	// little-endian 4 bytes of seconds -> "yyyy:MM:dd:HH:mm:ss"
	private void getDate(byte[] date) {
		String hexDate = "";

		for (int i = 3; i >= 0; i--) {

			if (Integer.toHexString(0x000000FF & date[i]).length() < 2)
				hexDate += "0"
						+ Integer.toHexString(0x000000FF & date[i]);
			else
				hexDate += Integer.toHexString(0x000000FF & date[i]);
		}

		// Example: bytes 0x3C 0x00 0x00 0x00 give "0000003c", which is 60 seconds or 60000 ms, and
		// that formats as 1970:01:01:00:01:00 in GMT.
		long milSecond = Long.parseLong(hexDate, 16) * 1000;

		Date resultdate = new Date(milSecond);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss",
				Locale.UK);
		// The manager's date format string is used as the zone ID; TimeZone.getTimeZone returns
		// GMT for an ID it does not recognise.
		sdf.setTimeZone(TimeZone.getTimeZone(jnjManager.getDateFormat()));
		String result = sdf.format(resultdate);

		jnjManager.setDate(result);

	}
}
