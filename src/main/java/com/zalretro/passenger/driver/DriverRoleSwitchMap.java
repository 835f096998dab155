package com.zalretro.passenger.driver;

import com.zalretro.common.model.user.UserRole;

/** SwitchMap for UserRole enum. */
public final class DriverRoleSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[UserRole.values().length];

    static {
        $EnumSwitchMapping$0[UserRole.DRIVER.ordinal()] = 1;
    }
}
