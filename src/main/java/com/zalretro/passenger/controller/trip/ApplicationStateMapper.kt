/*
 * Translates a nullable shared ride state plus the current booking selection into the passenger
 * screen state, or null when there is nothing to show. Every branch is a plain lookup except
 * VOTING, which also calls AppConfig.resetDefaults() each time it is mapped.
 */
package com.zalretro.passenger.controller.trip

import com.zalretro.common.model.RideState
import com.zalretro.passenger.ride.model.RideState as AppUiState
import com.zalretro.passenger.ride.model.RideSelection
import com.zalretro.passenger.util.AppConfig

/**
 * Maps a [RideState] to the [AppUiState] the passenger app should display.
 */
object ApplicationStateMapper {

    fun toApplicationState(state: com.zalretro.common.model.RideState?, bookingConfig: RideSelection): AppUiState? =
        when (state) {
            null -> null

            com.zalretro.common.model.RideState.SEARCHING_FOR_DRIVER,
            com.zalretro.common.model.RideState.SEARCHING_FOR_POOL -> AppUiState.ADDRESS

            com.zalretro.common.model.RideState.WAITING_FOR_DRIVER,
            com.zalretro.common.model.RideState.DRIVER_HAS_ARRIVED -> AppUiState.DRIVER_EN_ROUTE

            com.zalretro.common.model.RideState.ON_BOARD,
            com.zalretro.common.model.RideState.ON_BOARD_POOL_OFFER_RECEIVED,
            com.zalretro.common.model.RideState.ON_BOARD_POOL_OFFER_SENT -> AppUiState.IN_RIDE

            com.zalretro.common.model.RideState.VOTING -> {
                AppConfig.resetDefaults()
                AppUiState.VOTING
            }

            // An idle ride with a ppl set picks between two screens by isPickupPPLSelected, while
            // a null ppl falls back to ADDRESS.
            com.zalretro.common.model.RideState.IDLE -> {
                if (bookingConfig.ppl != null) {
                    if (bookingConfig.isPickupPPLSelected) {
                        AppUiState.NOT_REAL_ADDRESS_AFTER_PPL
                    } else {
                        AppUiState.NOT_REAL_PPL
                    }
                } else {
                    AppUiState.ADDRESS
                }
            }

            // UNKNOWN yields null just like a null input, whereas any state not listed here falls
            // through to ADDRESS.
            com.zalretro.common.model.RideState.UNKNOWN -> {
                null
            }

            else -> AppUiState.ADDRESS
        }
}
