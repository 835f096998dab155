/*
 * Maps RideOffer.OfferStatus constants to case numbers using an int table indexed by ordinal. Only
 * ACCEPTED is set, to 1.
 */
package com.zalretro.passenger.ui.activity.matching.pooling;

import com.zalretro.passenger.ride.RideOffer;

public final class OfferStatusMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$core$model$matching$MatchOffer$Status = new int[RideOffer.OfferStatus.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$core$model$matching$MatchOffer$Status[RideOffer.OfferStatus.ACCEPTED.ordinal()] = 1;
    }
}
