/*
 * One int table indexed by RideOptionsState ordinal, filled when the class initialises, numbers
 * six states 1 to 6 for a single switch. The array length comes from values(), so a constant added
 * to RideOptionsState still has a slot, reading 0 until it is given a number here.
 */
package com.zalretro.passenger.ui.view.booking;

/**
 * Ordinal lookup table for switches over {@link RideOptionsView.Mode}.
 */
public final class RideOptionsSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$view$booking$RideOptionsView$Mode = new int[RideOptionsView.RideOptionsState.values().length];

  static {
    // NO_OPTIONS is case 1 whatever its ordinal; only the stored value, not the index, is the case
    // number.
    $SwitchMap$com$zalretro$passenger$ui$view$booking$RideOptionsView$Mode[RideOptionsView.RideOptionsState.NO_OPTIONS.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$ui$view$booking$RideOptionsView$Mode[RideOptionsView.RideOptionsState.CLASSIC_PREBOOK.ordinal()] = 2;
    $SwitchMap$com$zalretro$passenger$ui$view$booking$RideOptionsView$Mode[RideOptionsView.RideOptionsState.CLASSIC_BOOKED.ordinal()] = 3;
    $SwitchMap$com$zalretro$passenger$ui$view$booking$RideOptionsView$Mode[RideOptionsView.RideOptionsState.SPLYT_PREBOOK.ordinal()] = 4;
    $SwitchMap$com$zalretro$passenger$ui$view$booking$RideOptionsView$Mode[RideOptionsView.RideOptionsState.SPLYT_BOOKED_PICK_UP.ordinal()] = 5;
    $SwitchMap$com$zalretro$passenger$ui$view$booking$RideOptionsView$Mode[RideOptionsView.RideOptionsState.SPLYT_BOOKED_ON_BOARD.ordinal()] = 6;
  }
}
