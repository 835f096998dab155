package com.zalretro.network.exception;

/**
 * General exception thrown out by networking module.
 */
public class NetworkException extends Exception {
	/**
	 * Handle creating a new instance with message to display.
	 *
	 * @param message The message to display.
	 */
	public NetworkException(String message) {
		// Base type for the timeout, response error and handling exceptions.
		super(message);
	}
}
