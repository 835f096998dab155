/*
 * Prepares two lookup tables when the class loads, turning PassengerStatus and PaymentType
 * constants into case numbers by indexing on ordinal(). The four statuses get 1 to 4 in the order
 * listed, and the payment table marks only ON_BOARD_CARD.
 */
package com.zalretro.passenger.ui.activity.registration;

import com.zalretro.passenger.booking.types.PaymentType;
import com.zalretro.passenger.model2.PassengerStatus;

public final class SignInSwitchMaps {
    public static final int[] $SwitchMap$com$zalretro$passenger$core$model$user$UserStatus = new int[PassengerStatus.values().length];
    /**
     * This field has no initializer, so it is assigned exactly once in the static block below, and
     * that happens before code outside the class can read it.
     */
    public static final int[] $SwitchMap$com$zalretro$passenger$core$model$payment$PaymentMethod;

    static {
        $SwitchMap$com$zalretro$passenger$core$model$user$UserStatus[PassengerStatus.UNVERIFIED_PHONE.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$core$model$user$UserStatus[PassengerStatus.UNREGISTERED.ordinal()] = 2;
        $SwitchMap$com$zalretro$passenger$core$model$user$UserStatus[PassengerStatus.UNFINISHED.ordinal()] = 3;
        $SwitchMap$com$zalretro$passenger$core$model$user$UserStatus[PassengerStatus.ACTIVE.ordinal()] = 4;
        $SwitchMap$com$zalretro$passenger$core$model$payment$PaymentMethod = new int[PaymentType.values().length];
        $SwitchMap$com$zalretro$passenger$core$model$payment$PaymentMethod[PaymentType.ON_BOARD_CARD.ordinal()] = 1;
    }
}
