package com.zalretro.passenger.ui.activity.matching.pooling;

import com.zalretro.passenger.core.model.matching.MatchOffer;

public final class OfferStatusMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$core$model$matching$MatchOffer$Status = new int[MatchOffer.Status.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$core$model$matching$MatchOffer$Status[MatchOffer.Status.ACCEPTED.ordinal()] = 1;
    }
}
