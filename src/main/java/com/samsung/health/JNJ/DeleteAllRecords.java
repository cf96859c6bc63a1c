package com.samsung.health.JNJ;

import java.util.Arrays;

/**
 * Command class to delete all records
 *
 */
public final class DeleteAllRecords implements JNJCommand, MeterResponseListener {

	JNJManager jnjManager;
	CommunicationManager commManager;
	
	/**
	 * constructor
	 * @param manager
	 * @param comManager
	 */
	public DeleteAllRecords(JNJManager manager, CommunicationManager comManager) 
	{
		jnjManager = manager;
		this.commManager = comManager;
	}

	@Override
	public void doAction() 
	{
		commManager.sendData(JNJCommand.DELETE_ALL_RECORDS, LENGTH_DELETE_ALL_RECORDS, this);
	}

	@Override
	public void responseReceived(byte[] recievedCmdMsg) 
	{
		if( isCommandExecuted(recievedCmdMsg) )
		{
			jnjManager.commandFinished(this);
		}
	}

	/**
	 * Returns true when the reply starts with REPLY_DELETE_ALL_RECORDS, false otherwise
	 */
	private boolean isCommandExecuted(byte[] recievedCmdMsg) 
	{
		
		byte[] cmdRecieved =  new byte[REPLY_DELETE_ALL_RECORDS.length];
		System.arraycopy(recievedCmdMsg, 0, cmdRecieved, 0, cmdRecieved.length);  
		if( Arrays.equals(REPLY_DELETE_ALL_RECORDS, cmdRecieved) )
		{
			return true;
		}
		return false;
	} 
}
