package com.zalretro.passenger.ui.fragment.dialog;

import com.zalretro.passenger.domain.model.ride.RideSection;

/**
 * Ordinal lookup table for switches over {@link RideSection}.
 */
public final class RideTabSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection = new int[RideSection.values().length];

  static {
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection[RideSection.CAR.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection[RideSection.BOOKING.ordinal()] = 2;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection[RideSection.JOURNEY.ordinal()] = 3;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection[RideSection.PRICING.ordinal()] = 4;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection[RideSection.PAYMENT.ordinal()] = 5;
  }
}
