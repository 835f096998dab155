package com.zalretro.passenger.ui.fragment.journey.details;

import com.zalretro.passenger.core.model.payment.PaymentMethod;

public final class PaymentTypeMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$core$model$payment$PaymentMethod = new int[PaymentMethod.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$core$model$payment$PaymentMethod[PaymentMethod.ON_BOARD_CARD.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$core$model$payment$PaymentMethod[PaymentMethod.ON_BOARD_CASH.ordinal()] = 2;
    }
}
