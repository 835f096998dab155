/*
 * One int table, sized by PoolCountdownView.State's constant count, numbers ACCEPTED 1 and
 * DECLINED 2. Any other state keeps the default 0 and matches no numbered case.
 */
package com.zalretro.passenger.ui.view;

/**
 * Ordinal lookup table for switches over {@link PoolCountdownView.Answer}.
 */
public final class PoolCountdownSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$view$PoolCountdownView$Answer = new int[PoolCountdownView.State.values().length];

  static {
    $SwitchMap$com$zalretro$passenger$ui$view$PoolCountdownView$Answer[PoolCountdownView.State.ACCEPTED.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$ui$view$PoolCountdownView$Answer[PoolCountdownView.State.DECLINED.ordinal()] = 2;
  }
}
