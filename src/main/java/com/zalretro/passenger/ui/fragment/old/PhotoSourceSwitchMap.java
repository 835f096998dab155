/*
 * One int table indexed by PhotoState ordinal, filled at class initialisation, numbers
 * SELECT_PHOTO, NO_PHOTO and PHOTO 1 to 3 for a switch.
 */
package com.zalretro.passenger.ui.fragment.old;

/**
 * Ordinal lookup table for switches over {@link RegistrationPersonalFragment.PhotoState}.
 */
public final class PhotoSourceSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$fragment$old$OldPhotoSourceDialog$PhotoSource = new int[RegistrationPersonalFragment.PhotoState.values().length];

  static {
    // Entries are stored through ordinal() at runtime, so reordering PhotoState's constants keeps
    // the numbers right.
    $SwitchMap$com$zalretro$passenger$ui$fragment$old$OldPhotoSourceDialog$PhotoSource[RegistrationPersonalFragment.PhotoState.SELECT_PHOTO.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$ui$fragment$old$OldPhotoSourceDialog$PhotoSource[RegistrationPersonalFragment.PhotoState.NO_PHOTO.ordinal()] = 2;
    $SwitchMap$com$zalretro$passenger$ui$fragment$old$OldPhotoSourceDialog$PhotoSource[RegistrationPersonalFragment.PhotoState.PHOTO.ordinal()] = 3;
  }
}
