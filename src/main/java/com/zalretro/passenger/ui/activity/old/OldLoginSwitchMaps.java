package com.zalretro.passenger.ui.activity.old;

import com.zalretro.passenger.core.model.payment.PaymentMethod;
import com.zalretro.passenger.core.model.user.UserStatus;

public final class OldLoginSwitchMaps {
    public static final int[] $SwitchMap$com$zalretro$passenger$core$model$user$UserStatus = new int[UserStatus.values().length];
    public static final int[] $SwitchMap$com$zalretro$passenger$core$model$payment$PaymentMethod;

    static {
        $SwitchMap$com$zalretro$passenger$core$model$user$UserStatus[UserStatus.UNVERIFIED_PHONE.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$core$model$user$UserStatus[UserStatus.UNREGISTERED.ordinal()] = 2;
        $SwitchMap$com$zalretro$passenger$core$model$user$UserStatus[UserStatus.UNFINISHED.ordinal()] = 3;
        $SwitchMap$com$zalretro$passenger$core$model$user$UserStatus[UserStatus.ACTIVE.ordinal()] = 4;
        $SwitchMap$com$zalretro$passenger$core$model$payment$PaymentMethod = new int[PaymentMethod.values().length];
        $SwitchMap$com$zalretro$passenger$core$model$payment$PaymentMethod[PaymentMethod.ON_BOARD_CARD.ordinal()] = 1;
    }
}
