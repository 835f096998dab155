/*
 * Zendesk feedback configuration for a ticket about a specific ride, with its subject taken from
 * an application string resource.
 */
package com.zalretro.passenger.util.shared.support

import com.google.gson.annotations.SerializedName
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.booking.estimate.Ride
import com.zendesk.sdk.feedback.impl.BaseZendeskFeedbackConfiguration
import fr.airweb.lestaxisbleus.R

class JourneyIssueConfiguration(ride: Ride?) : BaseZendeskFeedbackConfiguration() {

    /**
     * A null ride yields a null journey id.
     */
    private val journeyPayload = JourneyPayload(ride?.id)

    override fun getRequestSubject(): String {
        val resolver = SplytApplication.instance.getString(R.string.help_ticket_request_journey_issue_subject)
        return resolver
    }

    /**
     * Gson writes the id under the "journey_id" key.
     */
    private class JourneyPayload(@SerializedName("journey_id") private val journeyId: String?)
}
