/*
 * Looks up RideType constants by ordinal in an int table where only SPLYT is set, to 1, and every
 * other type reads 0.
 */
package com.zalretro.passenger.ui.fragment.journey.details;

import com.zalretro.passenger.model.RideType;

public final class RideTypeMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$core$model$Provider = new int[RideType.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$core$model$Provider[RideType.SPLYT.ordinal()] = 1;
    }
}
