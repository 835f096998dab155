package com.zalretro.passenger.ui.fragment.ridehistory;

import com.zalretro.passenger.domain.model.history.RideHistoryItem;

/**
 * Ordinal lookup table for switches over {@link RideHistoryItem.Status}.
 */
public final class CancelStateSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$domain$model$history$RideHistoryItem$Status = new int[RideHistoryItem.Status.values().length];

  static {
    $SwitchMap$com$zalretro$passenger$domain$model$history$RideHistoryItem$Status[RideHistoryItem.Status.CANCELED.ordinal()] = 1;
  }
}
