/*
 * Maps PaymentMethod.PaymentMethodType ordinals to case numbers, from CARD as 1 through
 * ON_BOARD_CASH as 5. Unlisted types are left at 0.
 */
package com.zalretro.passenger.payment;

/** SwitchMap for PaymentMethod.PaymentMethodType enum. */
public final class PaymentMethodSwitchMap {
    /**
     * Created in the field initializer, which runs before the static block that fills it because
     * static initializers run in textual order.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[PaymentMethod.PaymentMethodType.values().length];

    static {
        $EnumSwitchMapping$0[PaymentMethod.PaymentMethodType.CARD.ordinal()] = 1;
        $EnumSwitchMapping$0[PaymentMethod.PaymentMethodType.PAYPAL.ordinal()] = 2;
        $EnumSwitchMapping$0[PaymentMethod.PaymentMethodType.IBAN.ordinal()] = 3;
        $EnumSwitchMapping$0[PaymentMethod.PaymentMethodType.ON_BOARD_CARD.ordinal()] = 4;
        $EnumSwitchMapping$0[PaymentMethod.PaymentMethodType.ON_BOARD_CASH.ordinal()] = 5;
    }
}
