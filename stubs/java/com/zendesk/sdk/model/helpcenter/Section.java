package com.zendesk.sdk.model.helpcenter;

/** Stand-in for the Zendesk SDK's model of a Help Center section (read and written with Gson). */
public class Section {
}
