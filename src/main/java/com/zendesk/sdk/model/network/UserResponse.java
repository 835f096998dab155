/*
 * Read-only holder for a single user, with no setter.
 */
package com.zendesk.sdk.model.network;

import com.zendesk.sdk.model.User;

/**
 * POJO class for UserResponse
 */
public class UserResponse {
    private User user;

    public User getUser() {
        return user;
    }
}
