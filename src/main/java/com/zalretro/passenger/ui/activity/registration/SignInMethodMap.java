/*
 * Maps SignInActivity.SignInMethod constants to case numbers by ordinal. Only FACEBOOK is set, to
 * 1, so every other method looks up 0.
 */
package com.zalretro.passenger.ui.activity.registration;

public final class SignInMethodMap {
    public static final int[] $SwitchMap$com$zalretro$passenger$ui$activity$registration$SocialSignIn$LoginType = new int[SignInActivity.SignInMethod.values().length];

    static {
        $SwitchMap$com$zalretro$passenger$ui$activity$registration$SocialSignIn$LoginType[SignInActivity.SignInMethod.FACEBOOK.ordinal()] = 1;
    }
}
