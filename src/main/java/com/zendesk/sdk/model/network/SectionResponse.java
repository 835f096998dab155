/*
 * Read-only holder for one help center section, with no setter.
 */
package com.zendesk.sdk.model.network;

import com.zendesk.sdk.model.helpcenter.Section;

public class SectionResponse {

    private Section section;

    public Section getSection() {
        return this.section;
    }
}
