/*
 * Talks to a meter over a USB SPP channel opened through HealthService. Outgoing commands are
 * wrapped in an STX/LEN/LINK … ETX/CRC16 frame. A background ReadThread polls the channel,
 * rebuilds frames from their length byte and dispatches them. The singleton's static handle, state
 * flag and buffers are shared by the caller's thread and the read thread.
 * startCommnunicationManager must run first, since error reporting goes through the JNJManager it
 * stores. A send sets SEND_COMMAND_STATE; a received 6-byte frame moves to RECIEVE_ACK_STATE; a
 * following longer frame goes to the listener and moves to RECIEVE_COMMAND_STATE; only then does
 * sendAck write an acknowledgement.
 */
package com.samsung.health.JNJ;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.samsung.health.ContinuaDefines;
import com.samsung.health.HealthService;

import java.util.Arrays;

/**
 * This class handles the communication with the meter over the USB SPP channel
 *
 */
public final class CommunicationManager {

	private static final String LOG_TAG = "JNJ";
	/**
	 * Communication status
	 */
	private static final int SEND_COMMAND_STATE = 0;
	private static final int RECIEVE_ACK_STATE = 1;
	private static final int RECIEVE_COMMAND_STATE = 2;
	private static final int SEND_ACK_STATE = 3;
	
	/**
	 * Value before the first send; sendAck and extractApplicationData reject it like any other
	 * state but the one each expects.
	 */
	private static final int INVALID_STATE = -1;
	
	private static int commStateFlag = INVALID_STATE;

	/**
	 * Handle from HealthService.usbSppOpen; only values above zero count as open, so at -1 every
	 * write and every read is skipped.
	 */
	private static int usbSppHandle = -1;
	/**
	 * Singleton Object
	 */
	private static CommunicationManager staticCommunicationManager = new CommunicationManager();
	
	private static boolean bStarted = false;
	
	/** Buffer the data read from the USB SPP channel is copied into */
	static byte[] data = new byte[1024];
	/**
	 * Reassembly buffer: indexes 0..bufferLastIndex hold bytes not yet split into frames, and
	 * index 1 is read as the frame length once two bytes are present.
	 */
	static byte[] bufferForCommand = new byte[1024];

	/**
	 * MeterListener send the data to MeterResponseListener 
	 */
	private MeterResponseListener meterListener = null; 

	private ReadThread mReadThread = null;

	/**
	 * Index of the last valid byte in bufferForCommand, -1 when empty; reset for each new read
	 * thread and on every reported error, which drops any partial frame.
	 */
	int bufferLastIndex = -1;
	
	private CommunicationManager() 
	{
		mReadThread = null;
	}

	/**
	 * Singleton class can get instance with this API
	 * @return
	 */
	public static CommunicationManager getInstance()
	{
		return staticCommunicationManager;
	}

	/**
	 * Variables for error handling 
	 */
	private JNJManager jnjManager = null;
	private UsbDevice J_J_Device ; 
	//for USB connection 
	private UsbEndpoint bulkInEndpoint=null ;
	private UsbEndpoint bulkOutEndpoint=null ;
	UsbDeviceConnection usbConnection =null ;
	private UsbManager mUsbManager=null ; 

	/**
	 * This function stores the managers, reopens the USB SPP channel
	 * and starts reading from it
	 */
	public void startCommnunicationManager(JNJManager manager, UsbManager  usbManager, UsbDevice  JJDevice)
	{
		jnjManager = manager;
		bulkInEndpoint = null;
		bulkOutEndpoint = null;  
		J_J_Device = JJDevice; 
		mUsbManager = usbManager; 
		// Closing first releases a channel left from an earlier start; on the very first call the
		// handle is still -1.
		HealthService.usbSppClose(usbSppHandle);
		usbSppHandle = HealthService.usbSppOpen();
		// The read thread starts only on a positive handle, but bStarted is set even after a
		// failed open.
		if( usbSppHandle > 0) 
		{
			readData();
		}
		else
		{
			Log.e(LOG_TAG, " [CommunicationManager] Spp pen error usbSppHandle="+usbSppHandle);
		}
		bStarted = true;
		Log.e(LOG_TAG, " [CommunicationManager] started ");
	}
	
	/** Close the USB port connection and stop the thread */
	public void destroyConnection()
	{
		// shutdown only flags and interrupts the thread without joining it; setting the handle to
		// -1 also stops its reads, which need a positive handle.
		if( mReadThread != null ) mReadThread.shutdown();
		HealthService.usbSppClose(usbSppHandle);
		Log.e(LOG_TAG, " [CommunicationManager] destroyConnection usbSppClose ");
		usbSppHandle = -1;// usbSppHandle should be invalid
	} 
	
	/**
	 * Writes the given array as it is, without adding framing or CRC
	 */
	public void sendDataForStartSession(byte[] cmdArray, MeterResponseListener listener)
	{
		// The listener is replaced on every send, so replies go to the command that sent most
		// recently.
		meterListener = listener;
		printByteArray( "sendDataForStartSession", cmdArray, cmdArray.length );
		int ret=0;
		if( usbSppHandle > 0 ) 
		{
			ret = HealthService.usbSppWrite(usbSppHandle, cmdArray, cmdArray.length);
		}
		// The state moves on even when nothing was written because the handle is closed; ret then
		// stays 0.
		commStateFlag = SEND_COMMAND_STATE;
		Log.d(LOG_TAG, "[CommunicationManager] sendDataForStartSession ret="+ret+" commStateFlag="+commStateFlag);
	}

	/**
	 * <STX><LEN><LINK><command data><ETX><CRC16>
	 * commandArray : command data
	 * commandArrayLeng : total length of the framed message
	 */
	public void sendData(byte[] commandArray, byte commandArrayLeng, MeterResponseListener listener)
	{ 
		meterListener = listener;
		// This local data hides the static read buffer of the same name. commandArrayLeng is the
		// whole frame length, e.g. the 2-byte DELETE_ALL_RECORDS goes with 8.
		byte[] data = createApdu(commandArray, commandArrayLeng, listener);

		int ret=0;

		if( usbSppHandle > 0 ) 
		{
			ret = HealthService.usbSppWrite(usbSppHandle, data, data.length);
		}
		commStateFlag = SEND_COMMAND_STATE;
		Log.d(LOG_TAG, "[CommunicationManager] sendData listener="+ listener+" ret = "+ret);
		printByteArray( "sendData", data, data.length );
	}

	/**
	 * Method to send the acknowledge after receiving response
	 */
	public void sendAck()
	{ 
		// 4 ACK bytes plus a 2-byte CRC make 6, the LENGTH_ACK size the receiver uses to recognise
		// an ACK.
		byte[] fullAckArray = new byte[JNJCommand.ACK.length + 2];
		byte[] crcArray = createCRC(JNJCommand.ACK);

		// An ACK is allowed only right after a message frame went to the listener; in any other
		// state the error is reported and nothing is written.
		if( commStateFlag == RECIEVE_COMMAND_STATE )
		{
			System.arraycopy(JNJCommand.ACK, 0, fullAckArray, 0, JNJCommand.ACK.length);
			System.arraycopy(crcArray, 0, fullAckArray, JNJCommand.ACK.length, crcArray.length);

			int ret =0;
			if( usbSppHandle > 0 ) 
			{
				ret = HealthService.usbSppWrite(usbSppHandle, fullAckArray, fullAckArray.length);
			}
			commStateFlag = SEND_ACK_STATE;
			Log.d(LOG_TAG, "[CommunicationManager] sendAck commStateFlag="+commStateFlag+" ret = "+ret);
		}
		else
		{
			errorStatus(" sendAck commStateFlag is "+commStateFlag+" but ack send.", 
					ContinuaDefines.WRONG_DATA_FORMAT);
		}
	} 

	/**
	 * create a valid apdu byte array
	 * @param cmdArray
	 * @param len
	 * @return
	 */
	private byte[] createApdu(byte[] cmdArray , byte len, MeterResponseListener listener)
	{ 
		log("createApdu [ START]");
		// For len 8 and a 2-byte body: index 0 STX, 1 the length 8, 2 link 0, 3-4 body, 5 ETX, 6-7
		// the CRC over indexes 0-5.
		byte[] fullCommand = new byte[len];

		fullCommand[JNJCommand.STX] = JNJCommand.STX_VALUE;
		fullCommand[JNJCommand.LEN] = len;
		fullCommand[JNJCommand.LINK] = 0x00;
		System.arraycopy(cmdArray, 0, fullCommand, JNJCommand.CM1, cmdArray.length);
		fullCommand[len - 3] = JNJCommand.ETX_VALUE;  	
		byte[] tmpCmdArray = new byte[len - 2];
		System.arraycopy(fullCommand, 0, tmpCmdArray, 0, tmpCmdArray.length);
		//crc starts with 0xFFFF  
		byte[] crcArray = createCRC(tmpCmdArray); 
		System.arraycopy(crcArray, 0, fullCommand, (len - 2), crcArray.length);
		return fullCommand;
	}

	/**
	 * CRC routine with polynomial 0x1021, initialized with 0xFFFF 
	 * This function return 2 length byte array for CRC, low byte first  
	 */
	private byte[] createCRC(byte[] msgArray) //input for CRC
	{ 
		// Bitwise CRC-16, polynomial 0x1021, start 0xFFFF, each byte fed most significant bit
		// first; bits pushed above bit 15 never flow back, so the mask after the loop leaves the
		// 16-bit result.
		int crc = 0xFFFF;
		int polynomial = 0x1021;
		byte[] crcArray = new byte[2];

		for (byte b : msgArray)
		{
			for (int i = 0; i < 8; i++)
			{ 
				boolean bit = ((b >> (7-i) & 1) == 1);
				boolean c15 = ((crc >> 15 & 1) == 1); 
				crc <<= 1;
				if (c15 ^ bit) crc ^= polynomial;
			} 
		}
		crc &= 0xffff;
		// The hex-string branches put the low byte at index 0 and the high byte at index 1; e.g.
		// 0x0A3F gives "a3f", so index 1 is 0x0A and index 0 is 0x3F.
		if( Integer.toHexString(crc).length() < 2 )
		{
			crcArray[1] = (byte) Integer.parseInt("0", 16);
			crcArray[0] = (byte) Integer.parseInt(Integer.toHexString(crc).substring(0, 1), 16);
		}
		else if( Integer.toHexString(crc).length() == 2 )
		{
			crcArray[1] = (byte) Integer.parseInt("0", 16);
			crcArray[0] = (byte) Integer.parseInt(Integer.toHexString(crc).substring(0, 2), 16);
		}
		else if( Integer.toHexString(crc).length() == 3 )
		{
			crcArray[1]= (byte) Integer.parseInt(Integer.toHexString(crc).substring(0, 1), 16);
			crcArray[0] = (byte) Integer.parseInt(Integer.toHexString(crc).substring(1, 3), 16);
		}
		else if( Integer.toHexString(crc).length() == 4 )
		{
			crcArray[1]=(byte) Integer.parseInt(Integer.toHexString(crc).substring(0, 2), 16);
			crcArray[0] = (byte) Integer.parseInt(Integer.toHexString(crc).substring(2, 4), 16);
		}
		return crcArray;
	} 
  
	public void readData()
	{
		// A running thread is stopped and joined before a new one is made, so one thread started
		// here drains the channel at a time.
		if((mReadThread != null) && (mReadThread.isAlive()))
		{
			mReadThread.shutdown();
			// the old thread must be gone before the shared buffers are used again
			try {
				mReadThread.join();
			} catch (InterruptedException e) {
				Log.e(LOG_TAG, "[CommunicationManager] readData interrupted while joining");
			}
		}
		mReadThread = null;
		bufferLastIndex = -1; // bytes of an earlier session are not carried over
		mReadThread = new ReadThread();
		mReadThread.start() ;
	}

	/**
	 * check whether recieved CRC and generated CRC match or not ?
	 */
	private boolean checkCRC(byte[] fullArray)
	{ 
		byte[] recievedCrcArray = new byte[2]; 
		
		// The last two bytes are the received CRC, low byte first as createCRC builds it; input
		// shorter than two bytes is rejected.
		int cmdLength = (fullArray.length - 2);//leave a crc(2 bytes) here  
		if( cmdLength < 0 )
		{
			Log.e(LOG_TAG, "[CommunicationManager] checkCRC() wrong cmdLength="+cmdLength);
			return false;
		}
		byte[] cmdArray = new byte[cmdLength];
		
		System.arraycopy(fullArray, 0, cmdArray, 0, cmdArray.length);
		
		System.arraycopy(fullArray, cmdLength, recievedCrcArray, 0, recievedCrcArray.length);
		
		byte[] crcArray = createCRC(cmdArray);

		if( Arrays.equals(recievedCrcArray, crcArray) )
			return true;
		return false;
	}

	/**
	 * extract only application data 
	 * <STX><LEN><LINK><DATA><ETX><CRC16>
	 */
	private byte[] extractApplicationData(byte[] fullArray)
	{
		int i = 0;
		byte[] msgArray = null;

		Log.d(LOG_TAG, "[CommunicationManager] extractApplicationData() commStateFlag="+commStateFlag);

		// A message is accepted only after its ACK frame was seen; otherwise the error is reported
		// and null is returned.
		if( commStateFlag == RECIEVE_ACK_STATE )//if cmd array recieved
		{
			// OnCommand listeners get the whole frame; others get it without STX, LEN, LINK in
			// front and ETX, CRC16 at the end, e.g. a 10-byte frame yields its 4 bytes at indexes
			// 3-6.
			if (meterListener instanceof OnCommand) 
			{
				msgArray=fullArray; // frame the array full... 
			} 
			else 
			{
				i=3;//3 bytes of initial data for parsing are removed.... 
				msgArray = new byte[(fullArray.length - 6)];
				System.arraycopy(fullArray, i, msgArray, 0, msgArray.length);
			}
			commStateFlag = RECIEVE_COMMAND_STATE;
			Log.d(LOG_TAG, "[CommunicationManager] extractApplicationData() commStateFlag="+commStateFlag);
		}
		else
		{ 
			errorStatus("extractApplicationData commStateFlag is "+commStateFlag+" but cmd msg recieved.", 
					ContinuaDefines.WRONG_DATA_FORMAT);
		}
		return msgArray;
	}

	/**
	 * for error handling 
	 */
	private void errorStatus(String s, int errorCode)
	{
		log("Error: ("+errorCode+")"+ s );
		// Resetting the index drops any partial frame; jnjManager must already be set by
		// startCommnunicationManager.
		bufferLastIndex=-1; 
		jnjManager.sendErrorReport(errorCode); 
		return;
	}


	private void parsingCommnadData(byte[] data)
	{
		byte[] msgArray;
		Log.i(LOG_TAG, "[CommunicationManager] parsingCommnadData ");
		// The CRC is checked before the length, so a corrupt frame of any size is reported as a
		// CRC error.
		if(!checkCRC(data))
		{
			Log.i(LOG_TAG, "[CommunicationManager] parsingCommnadData crc has wrong value. ");
			printByteArray( "parsingCommnadData CRC Error", data, data.length );
			errorStatus("CRC data has worng value.", ContinuaDefines.WRONG_DATA_FORMAT);
		}
		else
		{
			if( data.length >= 6 )//STX LEN LINK ETX CRC16   
			{
				// A 6-byte frame counts as an ACK by length alone, the same size as sendAck's
				// frame; it moves the state on without notifying the listener.
				if( data.length == JNJCommand.LENGTH_ACK )    /*it is an ACK*/ 
				{
					Log.i(LOG_TAG, "[CommunicationManager] parsingCommnadData ACK received ");
					commStateFlag = RECIEVE_ACK_STATE;
				}
				else
				{
					Log.i(LOG_TAG, "[CommunicationManager]msg received ");
					msgArray = extractApplicationData(data); 
					meterListener.responseReceived(msgArray);
				}
			}
			else
			{
				log("parsingCommnadData, recived data is too short. len="+data.length );
				printByteArray( "parsingCommnadData data too short Error", data, data.length );
				errorStatus("recived data is too short.", ContinuaDefines.WRONG_DATA_FORMAT );
			}
		}
	}
	
	private void log(String s) {
		Log.i(LOG_TAG, "[CommunicationManager]"+s );
	}
	private class ReadThread extends Thread
	{
		boolean bInterrupted = false;
		@Override
		public void run()
		{  
			int ret=-1;  
			while (!Thread.interrupted() && !bInterrupted )
			{
				ret = -1; // nothing read yet in this cycle
				try
				{
					// Polls every 300 ms; an interrupt from shutdown surfaces here as
					// InterruptedException, goes through the catch below, and then bInterrupted
					// ends the loop.
					sleep(300);
					if( usbSppHandle > 0 ) 
					{
						byte[] retData = HealthService.usbSppRead(usbSppHandle, data, 300);
						System.arraycopy(retData, 0, data, 0, retData.length);
						// ret is the count read; an empty result leaves 0 and nothing is buffered.
						ret = retData.length; 
					}
				}catch(Exception e) {
					Log.i(LOG_TAG, "[CommunicationManager] exception occured ReadThread/run e= "+e);

					//errors are only reported while the manager is neither waiting nor off
					if( jnjManager.getCurrentIdleState() != JNJManager.WAITING_STATE && 
							jnjManager.getCurrentIdleState() != JNJManager.OFF_STATE) 
					{
						Log.i(LOG_TAG, "[CommunicationManager] exception occured ReadThread/run e= "+e+
								" jnjManager.getCurrentIdleState()="+jnjManager.getCurrentIdleState());
						errorStatus("Exception occured while communication ", 
									ContinuaDefines.CONNECTION_ERROR);
					}
				}				
				if( ret > 0 )
				{
					// Each read is appended after the last buffered byte, so a frame split over
					// several reads is joined here.
					System.arraycopy(data, 0, bufferForCommand, bufferLastIndex+1, ret);
					bufferLastIndex += ret;
					if( bufferLastIndex < 1 ) continue; // the length byte has not arrived yet
					int commandLen = bufferForCommand[JNJCommand.LEN];

					int remainedDataLen = ret;

					// A length outside 0..50, including bytes above 127, which read as negative,
					// is reported and the break ends the read thread, so nothing more is read
					// until readData runs again.
					if( commandLen<0 || commandLen>50 ) 
					{
						log("ReadThread, invalid length data. len="+commandLen);
						printByteArray( "ReadThread -(commandLen error) bufferForCommand ", bufferForCommand, ret );
						errorStatus("invalid length data.", ContinuaDefines.WRONG_DATA_FORMAT);
						break;
					}
					// split the buffered data into complete messages
					while( commandLen-1 <= bufferLastIndex && remainedDataLen>0 && !bInterrupted ) 
					{
						Log.i(LOG_TAG, "[CommunicationManager] getCompleteMsg commandLen="+commandLen);
						printByteArray( "[CommunicationManager] Print complete current buffer" ,bufferForCommand, bufferLastIndex+1 );

						if( commandLen < 0 )
						{
							Log.e(LOG_TAG, "[CommunicationManager] negative lengthcommandLen="+commandLen);
							break;
						}
						// The loop runs while a whole frame is buffered: LEN 6 needs
						// bufferLastIndex of at least 5. The first commandLen bytes are split off
						// and any rest moves to the front.
						byte[] splitData = new byte[commandLen];
						System.arraycopy(bufferForCommand, 0, splitData, 0, commandLen);
						//bufferForCommand starts from 0, so if the remainedDataLen is 0 bufferLastIndex is reset to -1   
						printByteArray( "[CommunicationManager] splitData ", splitData, commandLen );
						// E.g. a 6-byte ACK followed by 4 bytes of the next frame gives
						// bufferLastIndex 9, so remainedDataLen is 9 - 6 + 1 = 4, those bytes move
						// to indexes 0-3 and bufferLastIndex becomes 3.
						remainedDataLen = bufferLastIndex - commandLen + 1;
						Log.i(LOG_TAG, "[CommunicationManager] remainedDataLen="+remainedDataLen );
						if( remainedDataLen > 0 )
						{
							Log.i(LOG_TAG, "[CommunicationManager] remainedDataLen="+remainedDataLen +
									" getCompleteMsg commandLen="+commandLen);
							byte[] remainedData = new byte[remainedDataLen]; 
							System.arraycopy(bufferForCommand, (bufferLastIndex - remainedDataLen + 1), remainedData, 0, remainedDataLen);
							for (int i = 0; i < bufferForCommand.length; i++) 
							{
								bufferForCommand[i] = -1;
							}
							System.arraycopy(remainedData, 0, bufferForCommand, 0, remainedDataLen);
							bufferLastIndex = remainedDataLen-1;
							printByteArray( "[CommunicationManager] Print remained current buffer", 
											 bufferForCommand, bufferLastIndex+1 );
						}
						else if( remainedDataLen == 0 )
						{
							Log.i(LOG_TAG, "[CommunicationManager] getCompleteMsg commandLen="+commandLen );
							for (int i = 0; i < bufferForCommand.length; i++) 
							{
								bufferForCommand[i] = -1;
							}
							// With nothing left the buffer is empty, and the remainedDataLen > 0
							// condition ends the loop.
							bufferLastIndex = -1;
						}
						else
						{
							Log.i(LOG_TAG, "[CommunicationManager] ReadThread calculating remained data error remainedDataLen="+remainedDataLen);
							break;
						}
						// The next length is read before the split frame is dispatched; with one
						// byte left, index 1 still holds the -1 fill, so the next pass leaves at
						// the negative-length check and keeps that byte.
						commandLen=bufferForCommand[JNJCommand.LEN];
						Log.i(LOG_TAG, "[CommunicationManager]commandLen="+commandLen+
								" bufferLastIndex="+bufferLastIndex+"  remainedDataLen="+remainedDataLen );
						printByteArray( "[CommunicationManager] to restart while loop", bufferForCommand, bufferLastIndex+1 );

						// While an OnCommand listener waits after a send, frames skip normal
						// parsing: a CRC-valid frame goes whole to the listener and moves the
						// state to RECIEVE_ACK_STATE, and a bad CRC frame is dropped without an
						// error report.
						if( meterListener instanceof OnCommand && commStateFlag==SEND_COMMAND_STATE )
						{
							if(checkCRC(splitData) )
							{
								Log.i(LOG_TAG, "[CommunicationManager] ACK msg of Disconnect");
								meterListener.responseReceived(splitData);
								commStateFlag = RECIEVE_ACK_STATE;
							}
							continue;
						}
						// Other frames go through the CRC, length and state checks, which notify
						// the listener or report an error.
						parsingCommnadData(splitData);
					}
				}
			}
			Log.i(LOG_TAG, "[CommunicationManager] out of thread while loop this="+this );
		}

		/**
		 * The flag is checked by both loops; the interrupt wakes the thread from sleep.
		 */
		void shutdown() {
			Log.i(LOG_TAG, "[CommunicationManager] shutdown iscalled this="+this );
			bInterrupted = true;
			interrupt();
		}
	}

	/**
	 * just for debugging
	 */
	public void printByteArray(String printTag, byte[] buffer, int length) 
	{
		log("");
		log("==========="+printTag+"==[start]===================" );
		String outStr = "";
		int number;
		String temp;
		for( int j=0; j< length; j++ )
		{
			if( j >= buffer.length )
			{
				break;
			}
			number = buffer[j];
			// Bytes are signed, so 256 is added to print e.g. -1 as ff.
			if( number < 0 ) number = number + 256;
			temp = Integer.toHexString(number);
			if( temp.length() == 1 ) 
			{
				temp = "0"+temp; 			
			}
			else if( temp.length() > 2 ) 
			{
				temp = temp.substring(temp.length()-2, temp.length()-1);
			}
			temp = temp + " ";
			outStr += temp;
		}
		log( outStr );
		log("==========="+printTag+"==[end]=====================" );
		log("");
	}
}
