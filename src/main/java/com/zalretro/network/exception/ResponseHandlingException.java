package com.zalretro.network.exception;

/**
 * This exception is thrown when handling a network response fails.
 */
public class ResponseHandlingException extends NetworkException {
	private final Throwable cause;

	/**
	 * Handle creating a new instance with message to display.
	 */
	public ResponseHandlingException(Throwable cause) {
		super("Exception occurred while handling network response.");
		// Kept in its own field rather than passed to super, which is why getCause is overridden.
		this.cause = cause;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}
}
