/*
 * Wraps an ErrorResponse in a checked NetworkException whose message reads "(number-group)
 * message", followed by the description and reason on separate lines.
 */
package com.zalretro.network.exception;

import com.zalretro.network.ErrorResponse;

/**
 * This exception is thrown when a response contains an error.
 */
public class ResponseErrorException extends NetworkException {
	private final ErrorResponse error;

	public ResponseErrorException(ErrorResponse error) {
		super(String.format("(%s-%s) %s\n%s\n%s",
				error.getErrorNumber(),
				error.getErrorGroup(),
				error.getMessage(),
				error.getDescription(),
				error.getReasonString()));
		this.error = error;
	}

	public ErrorResponse getErrorResponse() {
		return error;
	}
}
