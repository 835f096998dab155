/*
 * One int table sized by PaymentMethodType's constant count marks IBAN with 1 and leaves every
 * other ordinal at 0, so a switch using it can only tell IBAN from the rest.
 */
package com.zalretro.passenger.ui.fragment.payment;

import com.zalretro.passenger.payment.PaymentMethod.PaymentMethodType;

/**
 * Ordinal lookup table for switches over {@link PaymentMethodType}.
 */
public final class IbanSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$domain$model$payment$method$PaymentMethodType = new int[PaymentMethodType.values().length];

  static {
    $SwitchMap$com$zalretro$passenger$domain$model$payment$method$PaymentMethodType[PaymentMethodType.IBAN.ordinal()] = 1;
  }
}
