/*
 * Maps PaymentType constants to case numbers in an ordinal-indexed table. ON_BOARD_CARD becomes 1,
 * ON_BOARD_CASH becomes 2, and any other payment type reads 0.
 */
package com.zalretro.passenger.ui.fragment.journey.details;

import com.zalretro.passenger.booking.types.PaymentType;

public final class PaymentTypeMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$core$model$payment$PaymentMethod = new int[PaymentType.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$core$model$payment$PaymentMethod[PaymentType.ON_BOARD_CARD.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$core$model$payment$PaymentMethod[PaymentType.ON_BOARD_CASH.ordinal()] = 2;
    }
}
