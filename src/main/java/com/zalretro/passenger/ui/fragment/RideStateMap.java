/*
 * Holds two independent tables over RideState, each indexed by ordinal and each numbering its own
 * set of constants from 1. The first covers only DRIVER_EN_ROUTE and IN_RIDE, while the second
 * covers six states. A number is therefore only meaningful together with the table it was read
 * from.
 */
package com.zalretro.passenger.ui.fragment;

import com.zalretro.passenger.ride.model.RideState;

public final class RideStateMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$core$logic$ride$state$RideState = new int[RideState.values().length];
    public static final int[] $SwitchMap$com$zalretro$passenger$core$logic$ride$state$RideState$;

    static {
        $SwitchMap$com$zalretro$passenger$core$logic$ride$state$RideState[RideState.DRIVER_EN_ROUTE.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$core$logic$ride$state$RideState[RideState.IN_RIDE.ordinal()] = 2;
        $SwitchMap$com$zalretro$passenger$core$logic$ride$state$RideState$ = new int[RideState.values().length];
        $SwitchMap$com$zalretro$passenger$core$logic$ride$state$RideState$[RideState.ADDRESS.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$core$logic$ride$state$RideState$[RideState.NOT_REAL_ADDRESS_AFTER_PPL.ordinal()] = 2;
        $SwitchMap$com$zalretro$passenger$core$logic$ride$state$RideState$[RideState.NOT_REAL_PPL.ordinal()] = 3;
        // DRIVER_EN_ROUTE is 4 here but 1 in the first table, and IN_RIDE is 5 here but 2 there.
        $SwitchMap$com$zalretro$passenger$core$logic$ride$state$RideState$[RideState.DRIVER_EN_ROUTE.ordinal()] = 4;
        $SwitchMap$com$zalretro$passenger$core$logic$ride$state$RideState$[RideState.IN_RIDE.ordinal()] = 5;
        $SwitchMap$com$zalretro$passenger$core$logic$ride$state$RideState$[RideState.VOTING.ordinal()] = 6;
    }
}
