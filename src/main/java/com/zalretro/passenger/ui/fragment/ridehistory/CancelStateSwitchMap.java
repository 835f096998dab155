/*
 * One int table indexed by JourneyState ordinal marks CANCELED with 1. Every other state reads 0,
 * so a switch on it can only single out cancelled journeys.
 */
package com.zalretro.passenger.ui.fragment.ridehistory;

import com.zalretro.passenger.booking.estimate.Journey;

/**
 * Ordinal lookup table for switches over {@link Journey.JourneyState}.
 */
public final class CancelStateSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$domain$model$history$RideHistoryItem$Status = new int[Journey.JourneyState.values().length];

  static {
    $SwitchMap$com$zalretro$passenger$domain$model$history$RideHistoryItem$Status[Journey.JourneyState.CANCELED.ordinal()] = 1;
  }
}
