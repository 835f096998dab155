/*
 * Two int tables indexed by enum ordinal, filled once when the class initialises, turn a StopType
 * or an ApiError constant into a case number. Unlisted constants read 0, the int array default.
 */
package com.zalretro.passenger.ui.fragment.booking.panel;

import com.zalretro.passenger.ride.model.StopType;
import com.zalretro.passenger.config.ApiError;

/**
 * Ordinal lookup tables for switches over {@link StopType} and {@link ApiError}.
 */
public final class PickupSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$domain$booking$route$stop$StopType = new int[StopType.values().length];
  public static final int[] $SwitchMap$com$zalretro$passenger$domain$common$PoolPriceError;

  static {
    $SwitchMap$com$zalretro$passenger$domain$booking$route$stop$StopType[StopType.PICKUP.ordinal()] = 1;
    // Sized by ApiError's constant count, so every ApiError ordinal is a valid index; DISABLED
    // reads 1 and OVERFLOW reads 2.
    $SwitchMap$com$zalretro$passenger$domain$common$PoolPriceError = new int[ApiError.values().length];
    $SwitchMap$com$zalretro$passenger$domain$common$PoolPriceError[ApiError.POOL_FIXED_PRICE_DISABLED.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$domain$common$PoolPriceError[ApiError.POOL_FIXED_PRICE_OVERFLOW.ordinal()] = 2;
  }
}
