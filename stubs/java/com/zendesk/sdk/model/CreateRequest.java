package com.zendesk.sdk.model;

/** Stand-in for the Zendesk SDK's new support request (subject and description). */
public class CreateRequest {
	private String subject;
	private String description;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
