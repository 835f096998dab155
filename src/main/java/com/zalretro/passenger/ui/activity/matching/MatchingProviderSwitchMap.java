/*
 * Maps RideType ordinals to case numbers. Only SPLYT is set, to 1, and every other ride type,
 * CLASSIC included, reads as 0.
 */
package com.zalretro.passenger.ui.activity.matching;

import com.zalretro.passenger.model.RideType;

/** SwitchMap for RideType enum. */
public final class MatchingProviderSwitchMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$model$entity$RideType = new int[RideType.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$model$entity$RideType[RideType.SPLYT.ordinal()] = 1;
    }
}
