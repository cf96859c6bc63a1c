/*
 * Receives the meter's reply bytes for a command's request.
 */
package com.samsung.health.JNJ;

public interface MeterResponseListener {
	public void responseReceived(byte[] data);
}
