package com.zendesk.sdk.model.access;

/** Stand-in for the Zendesk SDK's identity given by a JWT user token. */
public class JwtIdentity implements Identity {
	private String token;

	public JwtIdentity(String token) {
		this.token = token;
	}
}
