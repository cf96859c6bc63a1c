/*
 * Defines the frame layout shared with CommunicationManager: STX at index 0, the total length at
 * 1, the link byte at 2 and the command body from 3. It pairs each command body with the whole
 * frame length passed to sendData, e.g. READ_METER_INFORMATION's 3 bytes with 9. Reply constants
 * are matched against the start of received application data, as DeleteAllRecords does, and
 * doAction starts a command.
 */
package com.samsung.health.JNJ;

/**
 * Stores all the command to access the Meter.  
 *
 * This interface contains all the command and set them to
 * relevant byte array
 * 
 */
public interface JNJCommand 
{
	//element / position of each charatcer
	public static final int STX = 0;
	public static final int LEN = 1;
	public static final int LINK = 2;
	public static final int CM1 = 3;
	public static final int CM2 = 4;
	public static final int CM3 = 5;
	static final byte ETX_VALUE = 0x03;
	static final byte STX_VALUE = 0x02;
	//commands 
	static final byte LENGTH_DISCONNECT = 6;
	/**
	 * A complete frame with its CRC already in place, written as it is by sendDataForStartSession
	 * rather than framed by sendData.
	 */
	static final byte[] DISCONNECT = {STX_VALUE, LENGTH_DISCONNECT, 0x08, ETX_VALUE, -62, 98};
	
	static final byte[] READ_METER_INFORMATION = {0x05, 0x0D, 0x02};
	static final byte LENGTH_READ_METER_INFORMATION = 9;
	
	static final byte[] READ_SERIAL_NUMBER = {0x05,0x0B, 0x02, 0, 0, 0, 0, -124 ,0x6A , -24 , 115, 0};
	static final byte LENGTH_READ_SERIAL_NUMBER = 18;

	static final byte[] DELETE_ALL_RECORDS = {0x05, 0x1A};
	static final byte LENGTH_DELETE_ALL_RECORDS = 8;
	static final byte LENGTH_DELETE_ALL = 8;

	static final byte[] READ_GLUCOSE_RECORD_NUMBER = {0x05, 0x1F, -11, 1};
	static final byte LENGTH_READ_GLUCOSE_RECORD_NUMBER = 10;
	
	static final byte[] READ_GLUCOSE_RECORD = {0x05, 0x1F, 0, 0};
	static final byte LENGTH_READ_GLUCOSE_RECORD = 10;
	
	static final byte[] READ_UNIT_SETTING = {0x05, 0x09, 0x02, 0x09, 0, 0, 0, 0};
	static final byte LENGTH_READ_UNIT_SETTING = 14;

	static final byte[] READ_DATE_FORMAT = {0x05, 0x08, 0x02, 0, 0, 0, 0, 0};
	static final byte LENGTH_READ_DATE_FORMAT = 14;
	
	static final byte[] READ_RTC = {0x05, 0x20, 0x02, 0, 0, 0, 0};
	static final byte LENGTH_READ_RTC = 13;
	
	static final byte[] WRITE_RTC = {0x05, 0x20, 0x01};
	static final byte LENGTH_WRITE_RTC = 13;
	
	/**
	 * sendAck appends two CRC bytes, giving LENGTH_ACK 6, the size used to recognise a received
	 * ACK.
	 */
	static final byte[] ACK = {0x02, 0x06, 0x07, 0x03};  
	static final byte LENGTH_ACK = 6;
	static final byte[] DISCONNECT_ACK = {0x02, 0x06, 0x0C, 0x03, 0x06, -82}; 

	//replies
	static final byte[] REPLY_METER_INFORMATION = {0x05, 0x06, 0x11};
	/**
	 * Several replies share the same bytes, so a match depends on which command is the current
	 * listener.
	 */
	static final byte[] REPLY_SERIAL_NUMBER = {0x05, 0x06};
	static final byte[] REPLY_DELETE_ALL_RECORDS = {0x05, 0x06};
	static final byte[] REPLY_GLUCOSE_RECORD_NUMBER = {0x05, 0x0F};
	static final byte[] REPLY_GLUCOSE_RECORD = {0x05, 0x06};
	static final byte[] REPLY_UNIT_SETTING = {0x05, 0x06};
	static final byte[] REPLY_DATE_FORMAT = {0x05, 0x06};
	static final byte[] REPLY_READ_RTC = {0x05, 0x06};
	static final byte[] REPLY_WRITE_RTC = {0x05, 0x06};

	void doAction();
}
