package com.zalretro.passenger.ui.fragment.profile;

/**
 * Ordinal lookup table for switches over {@link ProfileFragment.ProfileSelect}.
 */
public final class ProfileSelectSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$fragment$profile$ProfileFragment$ProfileSelect = new int[ProfileFragment.ProfileSelect.values().length];

  static {
    $SwitchMap$com$zalretro$passenger$ui$fragment$profile$ProfileFragment$ProfileSelect[ProfileFragment.ProfileSelect.SELECT.ordinal()] = 1;
  }
}
