/*
 * One ordinal-indexed int table, built at class initialisation, numbers five TypeKind constants 1
 * to 5 for a single switch; any TypeKind outside those five reads 0.
 */
package com.zalretro.passenger.ui.fragment.dialog;

import com.zalretro.passenger.booking.types.TypeKind;

/**
 * Ordinal lookup table for switches over {@link TypeKind}.
 */
public final class RideTabSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection = new int[TypeKind.values().length];

  static {
    // Numbers follow case order, not ordinal order: CAR is 1 here whatever its ordinal is.
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection[TypeKind.CAR.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection[TypeKind.BOOKING.ordinal()] = 2;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection[TypeKind.JOURNEY.ordinal()] = 3;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection[TypeKind.PRICING.ordinal()] = 4;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection[TypeKind.PAYMENT.ordinal()] = 5;
  }
}
