/*
 * These values are kept in memory only, and init checks just that its three strings are non-empty
 * and answers the callback at once, without fetching settings from Zendesk as the SDK does.
 */
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.feedback.impl.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.CustomField;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Zendesk SDK's configuration (the SDK is not served): keeps the account, the identity, the
 * custom fields and the contact configuration the app sets, which the stand-in support screens show.
 */
public enum ZendeskConfig {
	INSTANCE;

	private String zendeskUrl;
	private Identity identity;
	private List<CustomField> customFields = new ArrayList<>();
	private BaseZendeskFeedbackConfiguration contactConfiguration;

	public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId,
			ZendeskCallback<String> callback) {
		if (isEmpty(zendeskUrl) || isEmpty(applicationId) || isEmpty(oauthClientId)) {
			callback.onError(new ErrorResponseAdapter("Zendesk URL, application id and OAuth client id are required"));
			return;
		}
		this.zendeskUrl = zendeskUrl;
		callback.onSuccess(zendeskUrl);
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public String getZendeskUrl() {
		return zendeskUrl;
	}

	public Identity getIdentity() {
		return identity;
	}

	public void setIdentity(Identity identity) {
		this.identity = identity;
	}

	public List<CustomField> getCustomFields() {
		return customFields;
	}

	public void setCustomFields(List<CustomField> customFields) {
		this.customFields = new ArrayList<>(customFields);
	}

	public BaseZendeskFeedbackConfiguration getContactConfiguration() {
		return contactConfiguration;
	}

	public void setContactConfiguration(BaseZendeskFeedbackConfiguration contactConfiguration) {
		this.contactConfiguration = contactConfiguration;
	}
}
