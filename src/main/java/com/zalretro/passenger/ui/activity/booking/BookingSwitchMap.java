package com.zalretro.passenger.ui.activity.booking;

import com.zalretro.passenger.model.entity.address.Address;
import com.zalretro.passenger.model.map.location.pin.PinType;

/** SwitchMaps for PinType and Address.Type enums. */
public final class BookingSwitchMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$model$map$location$pin$PinType = new int[PinType.values().length];
    public static final int[] $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type;
    public static final int[] $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type$;

    static {
        $SwitchMap$com$zalretro$passenger$model$map$location$pin$PinType[PinType.PICKUP.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type = new int[Address.Type.values().length];
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type[Address.Type.HOME.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type[Address.Type.WORK.ordinal()] = 2;
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type$ = new int[Address.Type.values().length];
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type$[Address.Type.HOME.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$entity$address$Address$Type$[Address.Type.WORK.ordinal()] = 2;
    }
}
