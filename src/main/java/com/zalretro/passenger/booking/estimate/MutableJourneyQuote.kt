/*
 * Adds setters for the journey and request that JourneyQuote keeps read-only.
 */
package com.zalretro.passenger.booking.estimate

class MutableJourneyQuote: JourneyQuote() {
    fun setJourney(journey: Ride?) { mJourney = journey }
    fun setJourneyRequest(journeyRequest: RideQuote?) { mJourneyRequest = journeyRequest }
}
