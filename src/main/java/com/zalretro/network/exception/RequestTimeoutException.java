package com.zalretro.network.exception;

public class RequestTimeoutException extends NetworkException {
	/**
	 * Handle creating a new instance with message to display.
	 */
	public RequestTimeoutException() {
		// Fixed message; it holds no detail about which request timed out.
		super("Network request timeout.");
	}
}
