package com.zalretro.passenger.ui.fragment.old;

/**
 * Ordinal lookup table for switches over {@link OldPhotoSourceDialog.PhotoSource}.
 */
public final class PhotoSourceSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$fragment$old$OldPhotoSourceDialog$PhotoSource = new int[OldPhotoSourceDialog.PhotoSource.values().length];

  static {
    $SwitchMap$com$zalretro$passenger$ui$fragment$old$OldPhotoSourceDialog$PhotoSource[OldPhotoSourceDialog.PhotoSource.SELECT_PHOTO.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$ui$fragment$old$OldPhotoSourceDialog$PhotoSource[OldPhotoSourceDialog.PhotoSource.NO_PHOTO.ordinal()] = 2;
    $SwitchMap$com$zalretro$passenger$ui$fragment$old$OldPhotoSourceDialog$PhotoSource[OldPhotoSourceDialog.PhotoSource.PHOTO.ordinal()] = 3;
  }
}
