/*
 * Command used for the off state; doAction and responseReceived are empty, so running it sends
 * nothing and never calls commandFinished.
 */
package com.samsung.health.JNJ;

public final class OffCommand implements JNJCommand, MeterResponseListener {

	JNJManager jnjManager;
	CommunicationManager commManager;

	public OffCommand(JNJManager jnjManager, CommunicationManager commManager) {
		this.jnjManager = jnjManager;
		this.commManager = commManager;
	}

	@Override
	public void doAction() {
	}

	@Override
	public void responseReceived(byte[] id) {
	}

}
