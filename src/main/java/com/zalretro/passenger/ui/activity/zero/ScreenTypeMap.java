/*
 * Converts ScreenType constants to case numbers through an ordinal-indexed table. OUT_OF_SERVICE
 * is 1, OUT_OF_SERVICE_VOTE is 2, and any other screen type reads 0.
 */
package com.zalretro.passenger.ui.activity.zero;

public final class ScreenTypeMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$ui$activity$zero$ScreenType = new int[ScreenType.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$ui$activity$zero$ScreenType[ScreenType.OUT_OF_SERVICE.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$ui$activity$zero$ScreenType[ScreenType.OUT_OF_SERVICE_VOTE.ordinal()] = 2;
    }
}
