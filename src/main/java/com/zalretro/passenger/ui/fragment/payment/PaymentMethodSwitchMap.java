package com.zalretro.passenger.ui.fragment.payment;

/**
 * Ordinal lookup table for switches over {@link PaymentProviderDialog.Provider}.
 */
public final class PaymentMethodSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$fragment$payment$PaymentProviderDialog$Provider = new int[PaymentProviderDialog.Provider.values().length];

  static {
    $SwitchMap$com$zalretro$passenger$ui$fragment$payment$PaymentProviderDialog$Provider[PaymentProviderDialog.Provider.CARD.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$ui$fragment$payment$PaymentProviderDialog$Provider[PaymentProviderDialog.Provider.PAYPAL.ordinal()] = 2;
  }
}
