/*
 * Carries a nullable RideSelection; kind defaults to MATCH_KIND_CLASSIC unless a subclass passes
 * another.
 */
package com.zalretro.passenger.ui.view.matching.model

import com.zalretro.passenger.ride.model.RideSelection

open class ClassicMatch(val ride: RideSelection?, kind: MatchKind = MatchKind.MATCH_KIND_CLASSIC) :
    Match(kind)
