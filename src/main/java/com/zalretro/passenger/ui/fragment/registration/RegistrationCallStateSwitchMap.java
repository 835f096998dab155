package com.zalretro.passenger.ui.fragment.registration;

import com.zalretro.passenger.ui.view.registration.VerifyCodeView;

/**
 * Ordinal lookup tables for two switches over {@link VerifyCodeView.CallState}.
 */
public final class RegistrationCallStateSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$view$registration$VerifyCodeView$CallState = new int[VerifyCodeView.CallState.values().length];
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$view$registration$VerifyCodeView$CallState$;

  static {
    $SwitchMap$com$zalretro$passenger$ui$view$registration$VerifyCodeView$CallState[VerifyCodeView.CallState.READY_FOR_CALL.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$ui$view$registration$VerifyCodeView$CallState[VerifyCodeView.CallState.READY_FOR_RESEND.ordinal()] = 2;
    $SwitchMap$com$zalretro$passenger$ui$view$registration$VerifyCodeView$CallState$ = new int[VerifyCodeView.CallState.values().length];
    $SwitchMap$com$zalretro$passenger$ui$view$registration$VerifyCodeView$CallState$[VerifyCodeView.CallState.WAIT_GET_CALL.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$ui$view$registration$VerifyCodeView$CallState$[VerifyCodeView.CallState.WAIT_RESEND.ordinal()] = 2;
  }
}
