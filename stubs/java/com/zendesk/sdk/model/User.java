package com.zendesk.sdk.model;

/** Stand-in for the Zendesk SDK's model of a Zendesk user (read and written with Gson). */
public class User {
}
