/*
 * Four ordinal-indexed int tables over PickerMode are built at class initialisation, each serving
 * its own switch. All four hold the same content: COUNTRY_DIAL_CODE reads 1 and every other mode
 * reads the int default 0, so each switch separates that mode from the rest.
 */
package com.zalretro.passenger.ui.fragment.modal;

import com.zalretro.passenger.ui.activity.modal.CountryPickerActivity;

/**
 * Ordinal lookup tables for four switches over {@link CountryPickerActivity.PickerMode}.
 */
public final class CountryPickerSwitchMap {
  /**
   * Sized by PickerMode's constant count, so any mode's ordinal is in range.
   */
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$activity$modal$CountryPickerActivity$Mode = new int[CountryPickerActivity.PickerMode.values().length];
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$activity$modal$CountryPickerActivity$Mode$;
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$activity$modal$CountryPickerActivity$Mode$$;
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$activity$modal$CountryPickerActivity$Mode$$$;

  static {
    $SwitchMap$com$zalretro$passenger$ui$activity$modal$CountryPickerActivity$Mode[CountryPickerActivity.PickerMode.COUNTRY_DIAL_CODE.ordinal()] = 1;
    // The three later tables are blank finals, so each must be assigned exactly once in this
    // block. Creating each array before storing into it keeps the following assignment from
    // hitting null.
    $SwitchMap$com$zalretro$passenger$ui$activity$modal$CountryPickerActivity$Mode$ = new int[CountryPickerActivity.PickerMode.values().length];
    $SwitchMap$com$zalretro$passenger$ui$activity$modal$CountryPickerActivity$Mode$[CountryPickerActivity.PickerMode.COUNTRY_DIAL_CODE.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$ui$activity$modal$CountryPickerActivity$Mode$$ = new int[CountryPickerActivity.PickerMode.values().length];
    $SwitchMap$com$zalretro$passenger$ui$activity$modal$CountryPickerActivity$Mode$$[CountryPickerActivity.PickerMode.COUNTRY_DIAL_CODE.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$ui$activity$modal$CountryPickerActivity$Mode$$$ = new int[CountryPickerActivity.PickerMode.values().length];
    $SwitchMap$com$zalretro$passenger$ui$activity$modal$CountryPickerActivity$Mode$$$[CountryPickerActivity.PickerMode.COUNTRY_DIAL_CODE.ordinal()] = 1;
  }
}
