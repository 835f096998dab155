/*
 * Read-only holder for a list of user fields, with no setter.
 */
package com.zendesk.sdk.model;

import java.util.List;

public class UserFieldResponse {
    private List<UserField> userFields;

    public List<UserField> getUserFields() {
        return userFields;
    }
}
