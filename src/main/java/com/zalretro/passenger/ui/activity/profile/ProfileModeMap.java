/*
 * Numbers ProfileActivity.ProfileMode constants for branching in a table indexed by ordinal. VIEW
 * becomes 1, EDIT becomes 2, and any other mode reads 0.
 */
package com.zalretro.passenger.ui.activity.profile;

public final class ProfileModeMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$ui$activity$profile$ProfileActivity$Mode = new int[ProfileActivity.ProfileMode.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$ui$activity$profile$ProfileActivity$Mode[ProfileActivity.ProfileMode.VIEW.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$ui$activity$profile$ProfileActivity$Mode[ProfileActivity.ProfileMode.EDIT.ordinal()] = 2;
    }
}
