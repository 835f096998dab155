package com.zendesk.service;

/** Stand-in for the Zendesk SDK's error of a failed call (obfuscated {@code com.zendesk.b.a_2}). */
public interface ErrorResponse {
	String getReason();
}
