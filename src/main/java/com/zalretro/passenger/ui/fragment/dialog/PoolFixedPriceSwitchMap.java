package com.zalretro.passenger.ui.fragment.dialog;

import com.zalretro.passenger.domain.common.PoolPriceError;

/**
 * Ordinal lookup table for switches over {@link PoolPriceError}.
 */
public final class PoolFixedPriceSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$domain$common$PoolPriceError = new int[PoolPriceError.values().length];

  static {
    $SwitchMap$com$zalretro$passenger$domain$common$PoolPriceError[PoolPriceError.POOL_FIXED_PRICE_DISABLED.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$domain$common$PoolPriceError[PoolPriceError.POOL_FIXED_PRICE_OVERFLOW.ordinal()] = 2;
  }
}
