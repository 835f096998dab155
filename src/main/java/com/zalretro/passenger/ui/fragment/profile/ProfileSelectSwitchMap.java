/*
 * One int table indexed by PhotoMode ordinal holds 1 for SELECT and 0 for every other mode,
 * letting a switch branch on SELECT alone.
 */
package com.zalretro.passenger.ui.fragment.profile;

/**
 * Ordinal lookup table for switches over {@link ProfileEditFragment.PhotoMode}.
 */
public final class ProfileSelectSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$fragment$profile$ProfileFragment$ProfileSelect = new int[ProfileEditFragment.PhotoMode.values().length];

  static {
    $SwitchMap$com$zalretro$passenger$ui$fragment$profile$ProfileFragment$ProfileSelect[ProfileEditFragment.PhotoMode.SELECT.ordinal()] = 1;
  }
}
