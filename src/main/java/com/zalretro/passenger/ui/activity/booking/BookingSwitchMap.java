/*
 * Builds three ordinal-indexed case tables. In the StopType table only PICKUP is set, to 1, so
 * every other stop type reads 0. The two SavedAddress.SavedAddressType tables are identical, each
 * with HOME as 1 and WORK as 2.
 */
package com.zalretro.passenger.ui.activity.booking;

import com.zalretro.passenger.address.SavedAddress;
import com.zalretro.passenger.ride.model.StopType;

/** SwitchMaps for StopType and SavedAddress.SavedAddressType enums. */
public final class BookingSwitchMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$model$map$location$pin$PinType = new int[StopType.values().length];
    /**
     * These two fields are final but have no initializer, so the static block below must assign
     * each of them exactly once, or the class will not compile.
     */
    public static final int[] $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type;
    public static final int[] $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type$;

    static {
        // The StopType table can be filled at once because its field initializer already allocated
        // it. The address tables must be created before their entries are written.
        $SwitchMap$com$zalretro$passenger$model$map$location$pin$PinType[StopType.PICKUP.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type = new int[SavedAddress.SavedAddressType.values().length];
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type[SavedAddress.SavedAddressType.HOME.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type[SavedAddress.SavedAddressType.WORK.ordinal()] = 2;
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type$ = new int[SavedAddress.SavedAddressType.values().length];
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type$[SavedAddress.SavedAddressType.HOME.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type$[SavedAddress.SavedAddressType.WORK.ordinal()] = 2;
    }
}
