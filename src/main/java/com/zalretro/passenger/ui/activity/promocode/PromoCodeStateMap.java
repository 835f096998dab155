/*
 * Assigns the four listed PromoCodeActivity.PromoCodeState constants the numbers 1 to 4 in the
 * order they appear below. Each number is stored at its constant's ordinal, and states that are
 * not listed read 0.
 */
package com.zalretro.passenger.ui.activity.promocode;

public final class PromoCodeStateMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$ui$activity$promocode$PromoCodeActivity$State = new int[PromoCodeActivity.PromoCodeState.values().length];

    static {
        // Giving STATE_NONE the value 1 rather than 0 keeps it distinct from the 0 that an
        // unlisted state would read.
        $SwitchMap$com$zalretro$passenger$ui$activity$promocode$PromoCodeActivity$State[PromoCodeActivity.PromoCodeState.STATE_NONE.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$ui$activity$promocode$PromoCodeActivity$State[PromoCodeActivity.PromoCodeState.STATE_ADD_CODE.ordinal()] = 2;
        $SwitchMap$com$zalretro$passenger$ui$activity$promocode$PromoCodeActivity$State[PromoCodeActivity.PromoCodeState.STATE_LIST_OF_CODES.ordinal()] = 3;
        $SwitchMap$com$zalretro$passenger$ui$activity$promocode$PromoCodeActivity$State[PromoCodeActivity.PromoCodeState.STATE_RIDES.ordinal()] = 4;
    }
}
