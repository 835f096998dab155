package com.zendesk.sdk.network.impl;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** Stand-in for the Zendesk SDK's Gson, with the API's snake_case field names. */
public enum ZendeskGsonProvider {
	INSTANCE;

	private final Gson gson = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.create();

	public Gson getZendeskGson() {
		return gson;
	}
}
