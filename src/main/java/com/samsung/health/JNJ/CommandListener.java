package com.samsung.health.JNJ;

/**
 * Callback invoked when a command has finished.
 *
 */
public interface CommandListener {
	void commandFinished(JNJCommand cmd);
}
