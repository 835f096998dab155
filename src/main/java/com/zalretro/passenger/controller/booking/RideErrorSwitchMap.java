package com.zalretro.passenger.controller.booking;

import com.zalretro.passenger.model.booking.RideError;

/** SwitchMap for RideError enum. */
public final class RideErrorSwitchMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$model$booking$RideError = new int[RideError.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$model$booking$RideError[RideError.INVALID_LOCATION_DROPOFF.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$booking$RideError[RideError.INVALID_LOCATION_PICKUP.ordinal()] = 2;
        $SwitchMap$com$zalretro$passenger$model$booking$RideError[RideError.NO_ERROR.ordinal()] = 3;
    }
}
