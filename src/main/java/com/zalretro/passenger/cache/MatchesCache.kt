/*
 * Keeps ride matches in one in-memory list that is never replaced; update copies the given items
 * into it.
 */
package com.zalretro.passenger.cache

import com.zalretro.passenger.ride.RideMatch

/**
 * Cache for the matches found for a passenger.
 */
object MatchesCache : Cache<MutableList<RideMatch>?> {

    private val matches = ArrayList<RideMatch>()

    override fun get(): ArrayList<RideMatch> {
        return matches
    }

    override fun getAsync(callback: ((MutableList<RideMatch>?) -> Unit)?) {
        throw RuntimeException("Use get() instead!")
    }

    override fun update(value: MutableList<RideMatch>?) {
        // Clearing first means update(null), and so clear(), leaves the list empty.
        matches.clear()
        if (value != null) {
            matches.addAll(value)
        }
    }
}
