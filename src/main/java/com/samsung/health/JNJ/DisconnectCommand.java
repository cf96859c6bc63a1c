package com.samsung.health.JNJ;

/**
 * Command class to disconnect from the meter.
 * The disconnect frame already contains STX, length, link, ETX and CRC,
 * so it is written as it is.
 * 
 */
public final class DisconnectCommand implements JNJCommand, MeterResponseListener{

	JNJManager jnjManager;
	CommunicationManager commManager;
	
	public DisconnectCommand(JNJManager manager, CommunicationManager comManager) {
		jnjManager = manager;
		this.commManager = comManager;
	}
	
	/**
	 * Sends the disconnect frame to the meter
	 */
	@Override
	public void doAction() {
		commManager.sendDataForStartSession(JNJCommand.DISCONNECT, this);
	}

	/**
	 * Disconnect does not need to handle the response
	 */
	@Override
	public void responseReceived(byte[] recievedCmdMsg) 
	{
	}

}
