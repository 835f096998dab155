/*
 * Holds a ride estimate: the nearby drivers and the nearest driver's pickup ETA in seconds. That
 * ETA is rounded up to whole minutes for display, and "-" is shown when it is unknown.
 */
package com.zalretro.passenger.model

import com.zalretro.common.model.Identifiable
import com.zalretro.passenger.model2.Driver
import com.zalretro.passenger.util.StringResolver
import kotlin.math.ceil

class RideEstimate : Identifiable() {
    @get:JvmName("id") @set:JvmName("id") var id: String? = null
    override fun getId() = id
    override fun setId(id: String?) {
        this.id = id
    }
    var drivers: List<Driver> = ArrayList()
    var nearestDriverPickupEtaSeconds: Long? = null

    val nearestDriverPickupEta: Int?
        get() {
            return nearestDriverPickupEtaSeconds?.let {
                // Rounds up, so 61 seconds gives 2 minutes and 60 seconds gives 1.
                ceil(it / 60.0).toInt()
            }
        }

    val pickupEtaString: String
        get() {
            return nearestDriverPickupEta?.let {
                StringResolver.IntParser.format(it, StringResolver.TimeUnit.MINS)
            } ?: "-"
        }
}
