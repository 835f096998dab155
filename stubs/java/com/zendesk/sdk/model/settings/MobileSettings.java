package com.zendesk.sdk.model.settings;

/** Stand-in for the Zendesk SDK's model of the SDK settings fetched from the Zendesk account (read and written with Gson). */
public class MobileSettings {
}
