/*
 * Maps UserType ordinals to case numbers. Only DRIVER is set, to 1, so every other user type reads
 * as 0.
 */
package com.zalretro.passenger.driver;

import com.zalretro.common.model.User2.UserType;

/** SwitchMap for UserRole enum. */
public final class DriverRoleSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[UserType.values().length];

    static {
        $EnumSwitchMapping$0[UserType.DRIVER.ordinal()] = 1;
    }
}
