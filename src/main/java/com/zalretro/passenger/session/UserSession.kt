/*
 * Process-wide holder of the current user's session state, reset in one step by clear().
 */
package com.zalretro.passenger.session

import com.zalretro.common.util.MainThreadHelper
import com.zalretro.passenger.model.JourneyProgress
import com.zalretro.passenger.booking.RideBooking
import com.zalretro.passenger.booking.TripRoute
import com.zalretro.passenger.ui.view.matching.model.PoolMatchManager
import java.util.HashMap

object UserSession {
    var userHash: String? = null
    var poolLookup: TripRoute? = null
        set(value) {
            // The identity check keeps a repeated assignment of the same lookup from restarting
            // matching. Any change posts a start or stop of PoolMatchManager to the main thread,
            // so clear() stops matching whenever a lookup was set.
            if (field !== value) {
                field = value
                MainThreadHelper.runOnMainThread {
                    if (value == null) {
                        PoolMatchManager.stop()
                    } else {
                        PoolMatchManager.start()
                    }
                }
            }
        }
    var driverLookup: RideBooking? = null
    var journeyProgress: JourneyProgress? = null

    /**
     * Emptied by clear() along with the other fields.
     */
    val consideringOffers = HashMap<String, Long>()

    fun clear() {
        userHash = null
        poolLookup = null
        driverLookup = null
        journeyProgress = null
        consideringOffers.clear()
    }
}
