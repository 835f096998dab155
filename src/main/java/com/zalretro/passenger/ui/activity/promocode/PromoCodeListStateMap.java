/*
 * Translates PromoCodeListActivity.PromoCodeListState constants into case numbers using an
 * ordinal-indexed table filled when the class loads. STATE_LIST_OF_CODES is 1,
 * STATE_GET_FREE_RIDES is 2, and unlisted states stay 0.
 */
package com.zalretro.passenger.ui.activity.promocode;

public final class PromoCodeListStateMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$ui$activity$promocode$PromoCodeListActivity$State = new int[PromoCodeListActivity.PromoCodeListState.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$ui$activity$promocode$PromoCodeListActivity$State[PromoCodeListActivity.PromoCodeListState.STATE_LIST_OF_CODES.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$ui$activity$promocode$PromoCodeListActivity$State[PromoCodeListActivity.PromoCodeListState.STATE_GET_FREE_RIDES.ordinal()] = 2;
    }
}
