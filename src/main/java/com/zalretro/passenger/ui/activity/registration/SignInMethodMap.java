package com.zalretro.passenger.ui.activity.registration;

public final class SignInMethodMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$ui$activity$registration$SocialSignIn$LoginType = new int[SocialSignIn.LoginType.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$ui$activity$registration$SocialSignIn$LoginType[SocialSignIn.LoginType.FACEBOOK.ordinal()] = 1;
    }
}
