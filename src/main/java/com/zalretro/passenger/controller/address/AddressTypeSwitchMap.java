package com.zalretro.passenger.controller.address;

import com.zalretro.passenger.model.entity.address.Address;

/**
 * SwitchMap for Address.Type enum.
 */
public final class AddressTypeSwitchMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type = new int[Address.Type.values().length];
    public static final int[] $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type$;

    static {
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type[Address.Type.HOME.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type[Address.Type.WORK.ordinal()] = 2;
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type$ = new int[Address.Type.values().length];
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type$[Address.Type.HOME.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type$[Address.Type.WORK.ordinal()] = 2;
    }
}
