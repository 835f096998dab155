/*
 * Request body carrying a list of user tags, filled in through setTags after no-argument
 * construction.
 */
package com.zendesk.sdk.model.network;

import java.util.List;

/**
 * POJO class for User tags
 */
public class UserTagRequest {
    private List<String> tags;

    public UserTagRequest() {
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

}
