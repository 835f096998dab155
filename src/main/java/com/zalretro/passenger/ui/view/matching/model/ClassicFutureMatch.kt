/*
 * A ClassicMatch tagged MATCH_KIND_CLASSIC_FUTURE, which isClassic and toRideType both treat as
 * classic.
 */
package com.zalretro.passenger.ui.view.matching.model

import com.zalretro.passenger.ride.model.RideSelection

class ClassicFutureMatch(ride: RideSelection?) :
    ClassicMatch(ride, MatchKind.MATCH_KIND_CLASSIC_FUTURE)
