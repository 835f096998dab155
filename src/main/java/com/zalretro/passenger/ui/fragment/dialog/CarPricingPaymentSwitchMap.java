/*
 * Three ordinal-indexed int tables, filled once at class initialisation, map TypeKind and
 * PaymentType constants to case numbers for three separate switches. The two TypeKind tables list
 * the same kinds in different orders, so one constant yields a different number in each: PAYMENT
 * reads 2 in the first table and 3 in the second.
 */
package com.zalretro.passenger.ui.fragment.dialog;

import com.zalretro.passenger.booking.types.PaymentType;
import com.zalretro.passenger.booking.types.TypeKind;

/**
 * Ordinal lookup tables for two switches over {@link TypeKind} and one over
 * {@link PaymentType}.
 */
public final class CarPricingPaymentSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection = new int[TypeKind.values().length];
  public static final int[] $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection$;
  public static final int[] $SwitchMap$com$zalretro$passenger$domain$model$ride$PaymentType;

  static {
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection[TypeKind.CAR.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection[TypeKind.PAYMENT.ordinal()] = 2;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection[TypeKind.PRICING.ordinal()] = 3;
    // In the second TypeKind table CAR is 1, PRICING 2 and PAYMENT 3, and any other TypeKind reads
    // 0.
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection$ = new int[TypeKind.values().length];
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection$[TypeKind.CAR.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection$[TypeKind.PRICING.ordinal()] = 2;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection$[TypeKind.PAYMENT.ordinal()] = 3;
    // Only the two on-board payment types get numbers; every other PaymentType slot stays 0.
    $SwitchMap$com$zalretro$passenger$domain$model$ride$PaymentType = new int[PaymentType.values().length];
    $SwitchMap$com$zalretro$passenger$domain$model$ride$PaymentType[PaymentType.ON_BOARD_CARD.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$PaymentType[PaymentType.ON_BOARD_CASH.ordinal()] = 2;
  }
}
