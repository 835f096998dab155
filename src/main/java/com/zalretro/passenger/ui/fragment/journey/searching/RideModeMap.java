/*
 * Keeps three separate ordinal-indexed tables over DriverSearchingActivity.RideMode, each filled
 * in the static block and each numbering its constants from 1. The first and third tables mark
 * only CLASSIC, while the middle one also numbers POOL as 2. A POOL lookup in the first or third
 * table therefore yields 0.
 */
package com.zalretro.passenger.ui.fragment.journey.searching;

import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity;

public final class RideModeMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$ui$activity$matching$DriverSearchingActivity$RideMode = new int[DriverSearchingActivity.RideMode.values().length];
    public static final int[] $SwitchMap$com$zalretro$passenger$ui$activity$matching$DriverSearchingActivity$RideMode$;
    public static final int[] $SwitchMap$com$zalretro$passenger$ui$activity$matching$DriverSearchingActivity$RideMode$$;

    static {
        $SwitchMap$com$zalretro$passenger$ui$activity$matching$DriverSearchingActivity$RideMode[DriverSearchingActivity.RideMode.CLASSIC.ordinal()] = 1;
        // Each later table gets its own array sized from values(), so writing into one table never
        // changes another, even though all three share the same layout.
        $SwitchMap$com$zalretro$passenger$ui$activity$matching$DriverSearchingActivity$RideMode$ = new int[DriverSearchingActivity.RideMode.values().length];
        $SwitchMap$com$zalretro$passenger$ui$activity$matching$DriverSearchingActivity$RideMode$[DriverSearchingActivity.RideMode.CLASSIC.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$ui$activity$matching$DriverSearchingActivity$RideMode$[DriverSearchingActivity.RideMode.POOL.ordinal()] = 2;
        $SwitchMap$com$zalretro$passenger$ui$activity$matching$DriverSearchingActivity$RideMode$$ = new int[DriverSearchingActivity.RideMode.values().length];
        $SwitchMap$com$zalretro$passenger$ui$activity$matching$DriverSearchingActivity$RideMode$$[DriverSearchingActivity.RideMode.CLASSIC.ordinal()] = 1;
    }
}
