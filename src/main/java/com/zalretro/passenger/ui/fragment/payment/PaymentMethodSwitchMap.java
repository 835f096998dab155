/*
 * One int table, filled at class initialisation, turns a PaymentTab ordinal into a case number.
 * CARD is 1, PAYPAL is 2, and any other tab gets the int array default 0.
 */
package com.zalretro.passenger.ui.fragment.payment;

/**
 * Ordinal lookup table for switches over {@link PaymentMethodTabsFragment.PaymentTab}.
 */
public final class PaymentMethodSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$fragment$payment$PaymentProviderDialog$Provider = new int[PaymentMethodTabsFragment.PaymentTab.values().length];

  static {
    $SwitchMap$com$zalretro$passenger$ui$fragment$payment$PaymentProviderDialog$Provider[PaymentMethodTabsFragment.PaymentTab.CARD.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$ui$fragment$payment$PaymentProviderDialog$Provider[PaymentMethodTabsFragment.PaymentTab.PAYPAL.ordinal()] = 2;
  }
}
