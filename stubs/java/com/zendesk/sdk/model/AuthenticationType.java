package com.zendesk.sdk.model;

/** Stand-in for the Zendesk SDK's identity kinds, stored by name. */
public enum AuthenticationType {
	JWT("jwt"),
	ANONYMOUS("anonymous");

	private final String authenticationType;

	AuthenticationType(String authenticationType) {
		this.authenticationType = authenticationType;
	}

	public String getAuthenticationType() {
		return authenticationType;
	}

	public static AuthenticationType getAuthType(String name) {
		for (AuthenticationType type : values()) {
			if (type.authenticationType.equals(name)) {
				return type;
			}
		}
		return null;
	}
}
