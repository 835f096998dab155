/*
 * Pool card model wrapping one RideMatch, always of kind MATCH_KIND_POOL.
 */
package com.zalretro.passenger.ui.view.matching.model

import com.zalretro.passenger.ride.RideMatch

class PoolMatch(val match: RideMatch) :
    Match(MatchKind.MATCH_KIND_POOL)
