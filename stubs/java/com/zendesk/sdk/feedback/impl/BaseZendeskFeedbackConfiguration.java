package com.zendesk.sdk.feedback.impl;

/** Stand-in for the Zendesk SDK's contact-form configuration: the subject of the requests it sends. */
public abstract class BaseZendeskFeedbackConfiguration {
	public abstract String getRequestSubject();
}
