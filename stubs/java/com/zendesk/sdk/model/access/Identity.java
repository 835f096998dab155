package com.zendesk.sdk.model.access;

/** Stand-in for the Zendesk SDK's user identity. */
public interface Identity {
}
