/*
 * Gives OldLoginActivity.LoginMethod constants case numbers through an ordinal-indexed int table.
 * FACEBOOK maps to 1, and every other method reads Java's default of 0.
 */
package com.zalretro.passenger.ui.activity.old;

public final class LoginMethodMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$ui$activity$old$OldLoginActivity$LoginType = new int[OldLoginActivity.LoginMethod.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$ui$activity$old$OldLoginActivity$LoginType[OldLoginActivity.LoginMethod.FACEBOOK.ordinal()] = 1;
    }
}
