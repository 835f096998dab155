/*
 * Zendesk feedback configuration for general support tickets, resolving the subject through
 * StringResolver with the application context on each call.
 */
package com.zalretro.passenger.util.shared.support

import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.util.StringResolver
import com.zendesk.sdk.feedback.impl.BaseZendeskFeedbackConfiguration
import fr.airweb.lestaxisbleus.R

class SupportRequestConfiguration : BaseZendeskFeedbackConfiguration() {

    override fun getRequestSubject(): String {
        return StringResolver.instance.resolve(SplytApplication.instance,
                R.string.help_ticket_request_subject)
    }
}
