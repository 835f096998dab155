/*
 * Read-only holder for one help center category, with no setter.
 */
package com.zendesk.sdk.model.network;

import com.zendesk.sdk.model.helpcenter.Category;

public class CategoryResponse {

    private Category category;

    public Category getCategory() {
        return category;
    }
}
