package com.zendesk.sdk.model;

/** Stand-in for the Zendesk SDK's ticket custom field (field id and value). */
public class CustomField {
	private final Long id;
	private final String value;

	public CustomField(Long id, String value) {
		this.id = id;
		this.value = value;
	}

	@Override
	public String toString() {
		return id + "=" + value;
	}
}
