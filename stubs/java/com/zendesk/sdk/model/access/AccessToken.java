package com.zendesk.sdk.model.access;

/** Stand-in for the Zendesk SDK's access token. */
public class AccessToken {
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}
}
