/*
 * Maps RideState ordinals to case numbers 1 to 10 for ten ride states, from UNKNOWN through IDLE,
 * filled once at class initialization.
 */
package com.zalretro.passenger.controller.trip;

import com.zalretro.common.model.RideState;

/** SwitchMap for RideState enum. */
public final class TripStateSwitchMap {
    /**
     * Indexed by ordinal and sized by values(), so a lookup never goes out of bounds. States not
     * set here, such as CONSIDERING_POOL_OFFER or WAITING_FOR_POOL_ANSWER, read as 0.
     */
    public static final int[] $SwitchMap$com$zalretro$common$model$RideState = new int[RideState.values().length];

    static {
        // Each number is the position of its assignment: UNKNOWN is 1, ON_BOARD is 6 and IDLE is
        // 10.
        $SwitchMap$com$zalretro$common$model$RideState[RideState.UNKNOWN.ordinal()] = 1;
        $SwitchMap$com$zalretro$common$model$RideState[RideState.SEARCHING_FOR_DRIVER.ordinal()] = 2;
        $SwitchMap$com$zalretro$common$model$RideState[RideState.SEARCHING_FOR_POOL.ordinal()] = 3;
        $SwitchMap$com$zalretro$common$model$RideState[RideState.WAITING_FOR_DRIVER.ordinal()] = 4;
        $SwitchMap$com$zalretro$common$model$RideState[RideState.DRIVER_HAS_ARRIVED.ordinal()] = 5;
        $SwitchMap$com$zalretro$common$model$RideState[RideState.ON_BOARD.ordinal()] = 6;
        $SwitchMap$com$zalretro$common$model$RideState[RideState.ON_BOARD_POOL_OFFER_RECEIVED.ordinal()] = 7;
        $SwitchMap$com$zalretro$common$model$RideState[RideState.ON_BOARD_POOL_OFFER_SENT.ordinal()] = 8;
        $SwitchMap$com$zalretro$common$model$RideState[RideState.VOTING.ordinal()] = 9;
        $SwitchMap$com$zalretro$common$model$RideState[RideState.IDLE.ordinal()] = 10;
    }
}
