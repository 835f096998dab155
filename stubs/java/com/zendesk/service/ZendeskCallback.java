package com.zendesk.service;

/**
 * Stand-in for the Zendesk SDK's result callback (not served; the app also names it by its obfuscated name
 * {@code com.zendesk.b.f}).
 */
public abstract class ZendeskCallback<T> {
	public abstract void onSuccess(T result);

	public abstract void onError(ErrorResponse error);
}
