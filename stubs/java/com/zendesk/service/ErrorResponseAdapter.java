package com.zendesk.service;

/** Stand-in for the Zendesk SDK's plain error holding a reason (obfuscated {@code com.zendesk.b.b_2}). */
public class ErrorResponseAdapter implements ErrorResponse {
	private final String reason;

	public ErrorResponseAdapter(String reason) {
		this.reason = reason;
	}

	@Override
	public String getReason() {
		return reason;
	}
}
