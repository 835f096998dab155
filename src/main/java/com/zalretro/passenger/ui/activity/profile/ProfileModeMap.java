package com.zalretro.passenger.ui.activity.profile;

public final class ProfileModeMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$ui$activity$profile$ProfileActivity$Mode = new int[ProfileActivity.Mode.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$ui$activity$profile$ProfileActivity$Mode[ProfileActivity.Mode.VIEW.ordinal()] = 1;
        $SwitchMap$com$zalretro$passenger$ui$activity$profile$ProfileActivity$Mode[ProfileActivity.Mode.EDIT.ordinal()] = 2;
    }
}
