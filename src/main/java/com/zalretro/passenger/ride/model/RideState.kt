/*
 * Ride stages, where both NOT_REAL states count as PPL states, and those two plus ADDRESS count as
 * address states.
 */
package com.zalretro.passenger.ride.model

enum class RideState {
    NOT_REAL_PPL,
    NOT_REAL_ADDRESS_AFTER_PPL,
    ADDRESS,
    DRIVER_EN_ROUTE,
    IN_RIDE,
    VOTING;

    fun isInAddressState(): Boolean {
        return this === ADDRESS || isInPPLState
    }

    val isInPPLState: Boolean
        get() = this === NOT_REAL_PPL || this === NOT_REAL_ADDRESS_AFTER_PPL
}
