package com.zalretro.passenger.ui.fragment.dialog;

import com.zalretro.passenger.booking.types.PaymentType;
import com.zalretro.passenger.domain.model.ride.RideSection;

/**
 * Ordinal lookup tables for two switches over {@link RideSection} and one over
 * {@link PaymentType}.
 */
public final class CarPricingPaymentSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection = new int[RideSection.values().length];
  public static final int[] $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection$;
  public static final int[] $SwitchMap$com$zalretro$passenger$domain$model$ride$PaymentType;

  static {
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection[RideSection.CAR.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection[RideSection.PAYMENT.ordinal()] = 2;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection[RideSection.PRICING.ordinal()] = 3;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection$ = new int[RideSection.values().length];
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection$[RideSection.CAR.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection$[RideSection.PRICING.ordinal()] = 2;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$RideSection$[RideSection.PAYMENT.ordinal()] = 3;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$PaymentType = new int[PaymentType.values().length];
    $SwitchMap$com$zalretro$passenger$domain$model$ride$PaymentType[PaymentType.ON_BOARD_CARD.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$domain$model$ride$PaymentType[PaymentType.ON_BOARD_CASH.ordinal()] = 2;
  }
}
