package com.zalretro.passenger.ui.fragment.journey.details;

import com.zalretro.passenger.core.model.Provider;

public final class RideTypeMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$core$model$Provider = new int[Provider.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$core$model$Provider[Provider.SPLYT.ordinal()] = 1;
    }
}
