/*
 * Builds two lookup tables indexed by SavedAddress.SavedAddressType ordinal, each turning HOME
 * into 1 and WORK into 2. Both tables hold the same entries and are filled once, when the class is
 * first initialized.
 */
package com.zalretro.passenger.controller.address;

import com.zalretro.passenger.address.SavedAddress;

/**
 * SwitchMap for SavedAddress.SavedAddressType enum.
 */
public final class AddressTypeSwitchMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type = new int[SavedAddress.SavedAddressType.values().length];
    public static final int[] $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type$;

    static {
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type[SavedAddress.SavedAddressType.HOME.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type[SavedAddress.SavedAddressType.WORK.ordinal()] = 2;
        // The second table is created inside the static block, after the first is filled. Its
        // length also comes from values(), so every ordinal of the enum is a valid index.
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type$ = new int[SavedAddress.SavedAddressType.values().length];
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type$[SavedAddress.SavedAddressType.HOME.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type$[SavedAddress.SavedAddressType.WORK.ordinal()] = 2;
    }
}
