package com.zalretro.passenger.payment;

/** SwitchMap for CardBrand enum. */
public final class CardBrandSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[CardBrand.values().length];

    static {
        $EnumSwitchMapping$0[CardBrand.AMEX.ordinal()] = 1;
        $EnumSwitchMapping$0[CardBrand.DINERS.ordinal()] = 2;
        $EnumSwitchMapping$0[CardBrand.DISCOVER.ordinal()] = 3;
        $EnumSwitchMapping$0[CardBrand.MASTERCARD.ordinal()] = 4;
        $EnumSwitchMapping$0[CardBrand.JCB.ordinal()] = 5;
        $EnumSwitchMapping$0[CardBrand.MAESTRO.ordinal()] = 6;
        $EnumSwitchMapping$0[CardBrand.VISA.ordinal()] = 7;
    }
}
