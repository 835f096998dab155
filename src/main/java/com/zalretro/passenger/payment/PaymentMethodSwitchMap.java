package com.zalretro.passenger.payment;

/** SwitchMap for PaymentMethod.Type enum. */
public final class PaymentMethodSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[PaymentMethod.Type.values().length];

    static {
        $EnumSwitchMapping$0[PaymentMethod.Type.CARD.ordinal()] = 1;
        $EnumSwitchMapping$0[PaymentMethod.Type.PAYPAL.ordinal()] = 2;
        $EnumSwitchMapping$0[PaymentMethod.Type.IBAN.ordinal()] = 3;
        $EnumSwitchMapping$0[PaymentMethod.Type.ON_BOARD_CARD.ordinal()] = 4;
        $EnumSwitchMapping$0[PaymentMethod.Type.ON_BOARD_CASH.ordinal()] = 5;
    }
}
