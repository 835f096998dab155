package com.zalretro.passenger.util

import com.zalretro.common.model.RideState
import com.zalretro.passenger.booking.estimate.Journey
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.model2.Passenger

/**
 * Works out where a passenger stands from the `current` part of the server's passenger: a journey (by the
 * state of the passenger's group in the cached journey), a pool offer, a driver or pool search, a vote.
 */
object JourneyStateResolver {

    fun resolve(passenger: Passenger): RideState {
        val current = passenger.current
        val offer = current.poolOffer
        return when {
            current.journeyId != null -> resolveJourney(current.journeyId, offer?.initiator)
            offer != null -> if (offer.initiator) RideState.WAITING_FOR_POOL_ANSWER else RideState.CONSIDERING_POOL_OFFER
            current.driverLookupId != null -> RideState.SEARCHING_FOR_DRIVER
            current.poolId != null -> RideState.SEARCHING_FOR_POOL
            current.votingId != null -> RideState.VOTING
            else -> RideState.IDLE
        }
    }

    private fun resolveJourney(journeyId: String?, offerInitiator: Boolean?): RideState {
        val groupState = JourneyCache.get()?.takeIf { it.id == journeyId }?.activeGroupJourneyState
        return when (groupState) {
            Journey.JourneyState.ARRIVED -> RideState.DRIVER_HAS_ARRIVED
            Journey.JourneyState.ON_BOARD -> when (offerInitiator) {
                true -> RideState.ON_BOARD_POOL_OFFER_SENT
                false -> RideState.ON_BOARD_POOL_OFFER_RECEIVED
                null -> RideState.ON_BOARD
            }
            Journey.JourneyState.CANCELED -> RideState.CANCELED
            else -> RideState.WAITING_FOR_DRIVER
        }
    }
}
