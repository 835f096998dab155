/*
 * One int table, sized by ApiError's constant count and filled at class initialisation, gives two
 * ApiError constants the case numbers 1 and 2. Every other ordinal stays at the int default 0, so
 * those constants match no numbered case.
 */
package com.zalretro.passenger.ui.fragment.dialog;

import com.zalretro.passenger.config.ApiError;

/**
 * Ordinal lookup table for switches over {@link ApiError}.
 */
public final class PoolFixedPriceSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$domain$common$PoolPriceError = new int[ApiError.values().length];

  static {
    $SwitchMap$com$zalretro$passenger$domain$common$PoolPriceError[ApiError.POOL_FIXED_PRICE_DISABLED.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$domain$common$PoolPriceError[ApiError.POOL_FIXED_PRICE_OVERFLOW.ordinal()] = 2;
  }
}
