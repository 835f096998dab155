/*
 * Holds one RideEstimate in memory; get never returns null and creates and keeps an empty
 * RideEstimate when none is set.
 */
package com.zalretro.passenger.cache

import com.zalretro.passenger.model.RideEstimate

/**
 * Cache for the nearest drivers for a passenger.
 */
object NearestDriversCache : Cache<RideEstimate?> {

    private var nearestDrivers: RideEstimate? = null

    override fun get(): RideEstimate? {
        // After clear() or update(null), the next get() creates a new estimate.
        if (nearestDrivers == null) {
            nearestDrivers = RideEstimate()
        }
        return nearestDrivers
    }

    override fun getAsync(callback: ((RideEstimate?) -> Unit)?) {
        // not implemented
    }

    override fun update(value: RideEstimate?) {
        nearestDrivers = value
    }

    override fun clear() {
        nearestDrivers = null
    }
}
