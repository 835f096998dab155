/*
 * Nests the given user field values under the key "user_fields" inside the map held by the user
 * field, giving a two-level body.
 */
package com.zendesk.sdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * POJO class for Userfield Request
 */
public class UserFieldRequest {

    private Map<String, Map<String, String>> user;

    public UserFieldRequest(Map<String, String> userFields) {
        Map<String, Map<String, String>> user = new HashMap<>();
        user.put("user_fields", userFields);
        this.user = user;
    }
}
