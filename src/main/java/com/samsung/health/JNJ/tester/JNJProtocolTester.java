/*
 * Simulates the device end of a USB bulk-transfer exchange by replaying a fixed script of byte
 * frames held in communicationSample. Each scripted exchange is four consecutive entries: a
 * command, its ack, a response and the response ack. bulkTransfer runs a four-state cycle. An OUT
 * write is matched against the script by findInputCommnad, the next two IN reads hand back the two
 * entries that follow it, and a final OUT write is compared with the fourth entry by checkAckValue
 * before the cycle returns to waiting. currentState and currentCommandIndex carry the position
 * between calls, so transfers must come in that order.
 */
package com.samsung.health.JNJ.tester;

import android.util.Log;

public class JNJProtocolTester {
	private static final String TAG = "JNJ";

	/**
	 * Direction codes passed to bulkTransfer: IN copies a frame from this simulator into the
	 * caller's buffer, and OUT hands the simulator a frame the caller wrote.
	 */
	public static final int USB_END_POINT_DIR_IN = 0;
	public static final int USB_END_POINT_DIR_OUT = 1;

	/**
	 * States of the cycle in bulkTransfer, visited in the order 0, 1, 2, 3 and then back to 0.
	 */
	private final static int WAIT_COMMNAD_STATE = 0;
	private final static int COMMNAD_ACK_STATE = 1;
	private final static int SEND_RESONSE_STATE = 2;
	private final static int WAIT_RESPONSE_ACK_STATE = 3;


	/**
	 * These static frames are placed in communicationSample by reference, like the instance frames
	 * below. Their position in that list, not where they are declared, decides when they are
	 * replayed.
	 */
	public static byte[] DisconnectAck = {0x02, 0x06, 0x0C, 0x03, 0x06, (byte)0xAE};
	public static byte[] SWVersionNdateResponse = {0x02, 0x1A, 0x02, 0x05, 0x06, 0x11, 0x50, 0x30, 0x32, 0x2E, 0x30, 0x30, 0x2E, 0x30, 0x30, 0x32, 0x35, 0x2F, 0x30, 0x35, 0x2F, 0x30, 0x37, 0x03, (byte)0xAB, 0x25};
	public static byte[] SerialNumberCommandAck = {0x02, 0x06, 0x06, 0x03, (byte)0xCD, 0x41};
	public static byte[] SerialNumberCommandResponse = {0x02, 0x11, 0x02, 0x05, 0x06, 0x43, 0x31, 0x37, 0x36, 0x53, 0x41, 0x30, 0x4F, 0x30, 0x03, 0x49, 0x43};
	public static byte[] ReadAvailalbeRecordsCountCommandResponse = {0x02, 0x0A, 0x02, 0x05, 0x0F, 0x03, 0x00, 0x03, 0x1C, 0x58};


	private int currentState;
	/**
	 * Index in communicationSample of the last matched command, or -1 before any match. The ack,
	 * the response and the expected response ack are read at offsets +1, +2 and +3 from it.
	 */
	private int currentCommandIndex = -1;

	public byte []DisconnectCommand = {0x02, 0x06, 0x08, 0x03, (byte) 0xC2, 0x62};

	public byte[]SWVersionNdateCommand = {0x02, 0x09, 0x00, 0x05, 0x0D, 0x02, 0x03, (byte) 0xDA, 0x71};
	public byte[]SWVersionNdateCommandAck = {0x02, 0x06, 0x06, 0x03, (byte) 0xCD, 0x41};
	public byte[]SWVersionNdateResponseAck = {0x02, 0x06, 0x07, 0x03, (byte) 0xFC, 0x72};

	public byte[]SerialNumberCommand = {0x02, 0x12, 0x00, 0x05, 0x0B, 0x02, 0x00, 0x00, 0x00, 0x00, (byte) 0x84, 0x6A, (byte) 0xE8, 0x73, 0x00, 0x03, (byte) 0x9B, (byte) 0xEA};
	public byte[]SerialNumberCommandResponseAck = {0x02, 0x06, 0x07, 0x03, (byte) 0xFC, 0x72};

	public byte[]DeleteAllGlucoseRecordsCommand = {0x02, 0x08, 0x00, 0x05, 0x1A, 0x03, 0x56, (byte) 0xB0};
	public byte[]DeleteAllGlucoseRecordsCommandAck = {0x02, 0x06, 0x06, 0x03, (byte) 0xCD, 0x41};
	public byte[]DeleteAllGlucoseRecordsCommandResponse = {0x02, 0x08, 0x02, 0x05, 0x06, 0x03, 0x20, 0x1B};
	public byte[]DeleteAllGlucoseRecordsCommandResponseAck = {0x02, 0x06, 0x07, 0x03, (byte) 0xFC, 0x72};

	public byte[]ReadAvailalbeRecordsCountCommand = {0x02, 0x0A, 0x00, 0x05, 0x1F, (byte) 0xF5, 0x01, 0x03, 0x38, (byte) 0xAA};
	public byte[]ReadAvailalbeRecordsCountCommandAck = {0x02, 0x06, 0x06, 0x03, (byte) 0xCD, 0x41};
	public byte[]ReadAvailalbeRecordsCountCommandResponseAck = {0x02, 0x06, 0x07, 0x03, (byte) 0xFC, 0x72};

	public byte[]ReadRecord1Command = {0x02, 0x0A, 0x03, 0x05, 0x1F, 0x00, 0x00, 0x03, 0x4B, 0x5F};
	public byte[]ReadRecord1CommandAck = {0x02, 0x06, 0x05, 0x03, (byte) 0x9E, 0x14};
	public byte[]ReadRecord1CommandResponse = {0x02, 0x10, 0x01, 0x05, 0x06, (byte) 0xAC, (byte) 0x86, 0x55, 0x68, 0x4C, 0x00, 0x00, 0x00, 0x03, (byte) 0x86, 0x0B};
	public byte[]ReadRecord1CommandResponseAck = {0x02, 0x06, 0x04, 0x03, (byte) 0xAF, 0x27};

	public byte[]ReadRecord2Command = {0x02, 0x0A, 0x00, 0x05, 0x1F, 0x01, 0x00, 0x03, (byte) 0x9B, (byte) 0xA6};
	public byte[]ReadRecord2CommandAck = {0x02, 0x06, 0x06, 0x03, (byte) 0xCD, 0x41};
	public byte[]ReadRecord2CommandResponse = {0x02, 0x10, 0x02, 0x05, 0x06, 0x58, 0x28, (byte) 0x99, 0x4F, 0x59, 0x00, 0x00, 0x00, 0x03, 0x5D, 0x60};
	public byte[]ReadRecord2CommandResponseAck = {0x02, 0x06, 0x07, 0x03, (byte) 0xFC, 0x72};

	public byte[]ReadRecord3Command = {0x02, 0x0A, 0x03, 0x05, 0x1F, 0x02, 0x00, 0x03, 0x2B, 0x31};
	public byte[]ReadRecord3CommandAck = {0x02, 0x06, 0x05, 0x03, (byte) 0x9E, 0x14};
	public byte[]ReadRecord3CommandResponse = {0x02, 0x10, 0x01, 0x05, 0x06, 0x08, 0x30, 0x71, 0x47, 0x4F, 0x00, 0x00, 0x00, 0x03, 0x58, 0x05};
	public byte[]ReadRecord3CommandResponseAck = {0x02, 0x06, 0x04, 0x03, (byte) 0xAF, 0x27};

	public byte[]ReadCurrentUnitSettingsCommand = {0x02, 0x0E, 0x00, 0x05, 0x09, 0x02, 0x09, 0x00, 0x00, 0x00, 0x00, 0x03, (byte) 0xCE, (byte) 0xE7};
	public byte[]ReadCurrentUnitSettingsCommandAck = {0x02, 0x06, 0x06, 0x03, (byte) 0xCD, 0x41};
	public byte[]ReadCurrentUnitSettingsCommandResponse = {0x02, 0x0C, 0x02, 0x05, 0x06, 0x00, 0x00, 0x00, 0x00, 0x03, 0x20, (byte) 0xC1};
	public byte[]ReadCurrentUnitSettingsCommandResponseAck = {0x02, 0x06, 0x07, 0x03, (byte) 0xFC, 0x72};

	public byte[]ReadDateFormantCommand = {0x02, 0x0E, 0x00, 0x05, 0x08, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x03, (byte) 0xFF, (byte) 0xE8};
	public byte[]ReadDateFormantCommandAck = {0x02, 0x06, 0x06, 0x03, (byte) 0xCD, 0x41};
	public byte[]ReadDateFormantCommandResponse = {0x02, 0x0C, 0x02, 0x05, 0x06, 0x01, 0x00, 0x00, 0x00, 0x03, 0x71, 0x6B};
	public byte[]ReadDateFormantCommandResponseAck = {0x02, 0x06, 0x07, 0x03, (byte) 0xFC, 0x72};

	public byte[]ReadRTCCommand = {0x02, 0x0D, 0x00, 0x05, 0x20, 0x02, 0x00, 0x00, 0x00, 0x00, 0x03, (byte) 0xEC, 0x61};
	public byte[]ReadRTCCommandAck = {0x02, 0x06, 0x06, 0x03, (byte) 0xCD, 0x41};
	public byte[]ReadRTCCommandResponse = {0x02, 0x0C, 0x02, 0x05, 0x06, (byte) 0x83, (byte) 0xA4, (byte) 0xFF, 0x41, 0x03, 0x3B, (byte) 0xDC};
	public byte[]ReadRTCCommandResponseAck = {0x02, 0x06, 0x07, 0x03, (byte) 0xFC, 0x72};

	public byte[]WriteRTCCommand = {0x02, 0x0D, 0x03, 0x05, 0x20, 0x01, (byte) 0xE0, (byte) 0xED, (byte) 0xC7, 0x47, 0x03, 0x14, 0x33};
	public byte[]WriteRTCCommandAck = {0x02, 0x06, 0x05, 0x03, (byte) 0x9E, 0x14};
	public byte[]WriteRTCCommandResponse = {0x02, 0x0C, 0x01, 0x05, 0x06, (byte) 0xE0, (byte) 0xED, (byte) 0xC7, 0x47, 0x03, 0x09, (byte) 0xB8};
	public byte[]WriteRTCCommandResponseAck = {0x02, 0x06, 0x04, 0x03, (byte) 0xAF, 0x27};



	/**
	 * Instance initializers run in textual order, so every instance array above is already set
	 * when this list is built. The list holds references, so changing a frame's bytes changes what
	 * is replayed. Inserting or removing an entry shifts every later group of four and breaks the
	 * +1 to +3 offsets.
	 */
	public byte[][] communicationSample = {
			DisconnectCommand,
			DisconnectAck,
			SWVersionNdateCommand,
			SWVersionNdateCommandAck,
			SWVersionNdateResponse,
			SWVersionNdateResponseAck,
			SerialNumberCommand,
			SerialNumberCommandAck,
			SerialNumberCommandResponse,
			SerialNumberCommandResponseAck,
			DeleteAllGlucoseRecordsCommand,
			DeleteAllGlucoseRecordsCommandAck,
			DeleteAllGlucoseRecordsCommandResponse,
			DeleteAllGlucoseRecordsCommandResponseAck,
			ReadAvailalbeRecordsCountCommand,
			ReadAvailalbeRecordsCountCommandAck,
			ReadAvailalbeRecordsCountCommandResponse,
			ReadAvailalbeRecordsCountCommandResponseAck,
			ReadRecord1Command,
			ReadRecord1CommandAck,
			ReadRecord1CommandResponse,
			ReadRecord1CommandResponseAck,
			ReadRecord2Command,
			ReadRecord2CommandAck,
			ReadRecord2CommandResponse,
			ReadRecord2CommandResponseAck,
			ReadRecord3Command,
			ReadRecord3CommandAck,
			ReadRecord3CommandResponse,
			ReadRecord3CommandResponseAck,
			ReadCurrentUnitSettingsCommand,
			ReadCurrentUnitSettingsCommandAck,
			ReadCurrentUnitSettingsCommandResponse,
			ReadCurrentUnitSettingsCommandResponseAck,
			ReadDateFormantCommand,
			ReadDateFormantCommandAck,
			ReadDateFormantCommandResponse,
			ReadDateFormantCommandResponseAck,
			ReadRTCCommand,
			ReadRTCCommandAck,
			ReadRTCCommandResponse,
			ReadRTCCommandResponseAck,
			WriteRTCCommand,
			WriteRTCCommandAck,
			WriteRTCCommandResponse,
			WriteRTCCommandResponseAck
	};


	/**
	 * Starts in the waiting state, and currentCommandIndex keeps its -1 initializer.
	 */
	JNJProtocolTester() {
		currentState = WAIT_COMMNAD_STATE;
	}


	/**
	 * Returns the number of bytes delivered or accepted. It returns 0 when the direction or
	 * current state expects no transfer, and in that case the state is left unchanged.
	 */
	public int bulkTransfer(int direction, byte[] buffer, int length, int timeout) {
		int datalen = 0;


		if(direction ==USB_END_POINT_DIR_IN ) {
			switch(currentState) {
			case COMMNAD_ACK_STATE :
				log("bulkTransfer USB_END_POINT_DIR_IN  COMMNAD_ACK_STATE");
				// Copies the whole frame into buffer at offset 0, so the caller's buffer must be
				// at least that long or arraycopy throws. Example: after a match at index 2, this
				// delivers entry 3, which is six bytes.
				System.arraycopy(communicationSample[(currentCommandIndex+1)], 0, buffer, 0, communicationSample[(currentCommandIndex+1)].length);
				datalen = communicationSample[(currentCommandIndex+1)].length;
				currentState = SEND_RESONSE_STATE;
				break;
			case SEND_RESONSE_STATE :
				log("bulkTransfer USB_END_POINT_DIR_IN  SEND_RESONSE_STATE");
				// Continuing the index 2 example, this delivers entry 4, the 26-byte
				// SWVersionNdateResponse.
				System.arraycopy(communicationSample[(currentCommandIndex+2)], 0, buffer, 0, communicationSample[(currentCommandIndex+2)].length);
				datalen = communicationSample[(currentCommandIndex+2)].length;
				currentState = WAIT_RESPONSE_ACK_STATE;
				break;

			} 
		} else if(direction ==USB_END_POINT_DIR_OUT ) {
			switch(currentState) {
			case WAIT_COMMNAD_STATE :
				log("bulkTransfer USB_END_POINT_DIR_OUT  WAIT_COMMNAD_STATE");
				// Any matched entry above 0 starts an exchange, even an ack or response frame. An
				// unmatched frame stores -1, returns 0 and leaves the state at waiting, so the
				// next write is tried again as a command.
				currentCommandIndex = findInputCommnad(buffer, length);
				if(currentCommandIndex >0) {
					currentState = COMMNAD_ACK_STATE;	
					datalen = length;
				}
				break;
			case WAIT_RESPONSE_ACK_STATE :
				log("bulkTransfer USB_END_POINT_DIR_OUT  WAIT_RESPONSE_ACK_STATE");
				currentState = WAIT_COMMNAD_STATE;	
				// the ack is checked but the transfer is accepted either way
				checkAckValue(buffer, length);
				datalen = length;
				break;
			} 
		}
		return datalen;
	}


	/**
	 * Compares the written frame byte by byte with the entry three after the matched command, over
	 * the shorter of buffer.length and that entry's length. A shorter buffer that agrees as far as
	 * it goes, or a longer one with extra trailing bytes, therefore counts as a match.
	 */
	public boolean checkAckValue(byte[] buffer, int length) {
		log("checkAckValue");
		boolean bResult = true;
		for(int i =0; i < buffer.length && i < communicationSample[(currentCommandIndex+3)].length; i++) {
			if(buffer[i] != communicationSample[(currentCommandIndex+3)][i]) {
				bResult = false;
				break;
			}
		}
		return bResult;
	}


	/**
	 * Returns the first script index whose bytes agree with buffer over the shorter of the two
	 * arrays, or -1 if none agrees. Entries are tried from 0 upward, so a prefix shared by two
	 * frames resolves to the earlier one, and an empty buffer matches entry 0 at once. Example:
	 * SWVersionNdateCommand differs from entries 0 and 1 at its second byte and matches entry 2.
	 */
	public int findInputCommnad(byte[] buffer, int length) {
		boolean bMachedCommnad = true;

		log("findInputCommnad");

		for(int i = 0; i < communicationSample.length; i++) {
			// Reset for each entry so that a mismatch found in an earlier entry does not carry
			// over.
			bMachedCommnad = true;
			for(int j =0; j < buffer.length && j < communicationSample[i].length; j++) {
				if(buffer[j] != communicationSample[i][j]) {
					bMachedCommnad = false;
					break;
				}
			}

			if(bMachedCommnad == true) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Logs the first length bytes, capped at buffer.length, as two-digit lowercase hex separated
	 * by spaces, between start and end marker lines tagged with printTag.
	 */
	public static void printByteArray(String printTag, byte[] buffer, int length) {
		log("===========" + printTag + "==[start]===================");
		String outStr = "";
		for(int i = 0; i < length && i < buffer.length ; i++) {
			int number = buffer[i];

			// Java bytes are signed, so adding 256 maps -128..-1 to 128..255. For example,
			// (byte)0xAE is -82 and becomes 174, which prints as ae.
			if(number < 0) {
				number = 256 + number;
			}

			String temp = Integer.toHexString(number);
			// Values under 16 give a single hex digit, so a leading zero keeps the columns
			// aligned: 0x03 prints as 03.
			if(temp.length() == 1) {
				temp = "0" + temp;
			} else if (temp.length() > 2 ) {
				temp =  temp.substring(temp.length()-2, temp.length()-1);
			}

			temp  += " ";

			outStr += temp;


		}
		log(outStr);
		log("===========" + printTag + "==[end]=====================");
	}

	/**
	 * All output goes to the Android debug log under the tag held in TAG.
	 */
	private static void log(String msg) {
		Log.d(TAG, msg);
	}

}
