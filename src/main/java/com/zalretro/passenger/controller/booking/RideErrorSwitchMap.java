/*
 * Maps each ApiError ordinal to a case number: the dropoff location error gives 1, the pickup
 * location error 2 and NO_ERROR 3. Every other constant keeps the array default of 0.
 */
package com.zalretro.passenger.controller.booking;

import com.zalretro.passenger.config.ApiError;

/** SwitchMap for ApiError enum. */
public final class RideErrorSwitchMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$model$booking$RideError = new int[ApiError.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$model$booking$RideError[ApiError.INVALID_LOCATION_DROPOFF.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$model$booking$RideError[ApiError.INVALID_LOCATION_PICKUP.ordinal()] = 2;
        $SwitchMap$com$zalretro$passenger$model$booking$RideError[ApiError.NO_ERROR.ordinal()] = 3;
    }
}
