package com.zendesk.sdk.model.access;

/** Stand-in for the Zendesk SDK's identity known by name, e-mail and an external id. */
public class AnonymousIdentity implements Identity {
	private String name;
	private String email;
	private String externalId;
	private String sdkGuid = java.util.UUID.randomUUID().toString();

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getExternalId() {
		return externalId;
	}

	public String getSdkGuid() {
		return sdkGuid;
	}

	@Override
	public String toString() {
		return name + " <" + email + "> " + externalId;
	}

	public static class Builder {
		private final AnonymousIdentity identity = new AnonymousIdentity();

		public Builder withNameIdentifier(String name) {
			identity.name = name;
			return this;
		}

		public Builder withEmailIdentifier(String email) {
			identity.email = email;
			return this;
		}

		public Builder withExternalIdentifier(String externalId) {
			identity.externalId = externalId;
			return this;
		}

		public AnonymousIdentity build() {
			return identity;
		}
	}
}
