package com.zalretro.passenger.ui.view;

/**
 * Ordinal lookup table for switches over {@link PoolCountdownView.Answer}.
 */
public final class PoolCountdownSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$view$PoolCountdownView$Answer = new int[PoolCountdownView.Answer.values().length];

  static {
    $SwitchMap$com$zalretro$passenger$ui$view$PoolCountdownView$Answer[PoolCountdownView.Answer.ACCEPTED.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$ui$view$PoolCountdownView$Answer[PoolCountdownView.Answer.DECLINED.ordinal()] = 2;
  }
}
