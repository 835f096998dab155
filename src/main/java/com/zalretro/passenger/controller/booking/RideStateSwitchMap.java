/*
 * Maps RideState ordinals to case numbers 1 to 4 for the two pool-answer states and the two
 * searching states, in the order written. Any other state reads as 0, because a new int array
 * starts zeroed.
 */
package com.zalretro.passenger.controller.booking;

import com.zalretro.common.model.RideState;

/** SwitchMap for RideState enum. */
public final class RideStateSwitchMap {
    public static final int[] $SwitchMap$com$zalretro$common$model$RideState = new int[RideState.values().length];

    static {
        $SwitchMap$com$zalretro$common$model$RideState[RideState.CONSIDERING_POOL_OFFER.ordinal()] = 1;
        $SwitchMap$com$zalretro$common$model$RideState[RideState.WAITING_FOR_POOL_ANSWER.ordinal()] = 2;
        $SwitchMap$com$zalretro$common$model$RideState[RideState.SEARCHING_FOR_DRIVER.ordinal()] = 3;
        $SwitchMap$com$zalretro$common$model$RideState[RideState.SEARCHING_FOR_POOL.ordinal()] = 4;
    }
}
