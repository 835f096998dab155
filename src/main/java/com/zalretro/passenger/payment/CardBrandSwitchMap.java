/*
 * Maps CardType ordinals to case numbers 1 to 7, with AMEX first and VISA last. CardType resolves
 * within this same package, so it needs no import.
 */
package com.zalretro.passenger.payment;

/** SwitchMap for CardType enum. */
public final class CardBrandSwitchMap {
    /**
     * A card type not assigned below reads as 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[CardType.values().length];

    static {
        $EnumSwitchMapping$0[CardType.AMEX.ordinal()] = 1;
        $EnumSwitchMapping$0[CardType.DINERS.ordinal()] = 2;
        $EnumSwitchMapping$0[CardType.DISCOVER.ordinal()] = 3;
        $EnumSwitchMapping$0[CardType.MASTERCARD.ordinal()] = 4;
        $EnumSwitchMapping$0[CardType.JCB.ordinal()] = 5;
        $EnumSwitchMapping$0[CardType.MAESTRO.ordinal()] = 6;
        $EnumSwitchMapping$0[CardType.VISA.ordinal()] = 7;
    }
}
