/*
 * Two int tables indexed by CodeStateWatcher.State ordinal are built at class initialisation, each
 * serving one switch. They number disjoint pairs of states: the first covers the two ready states
 * and the second the two waiting states.
 */
package com.zalretro.passenger.ui.fragment.registration;

import com.zalretro.passenger.ui.view.registration.CodeStateWatcher;

/**
 * Ordinal lookup tables for two switches over {@link CodeStateWatcher.State}.
 */
public final class RegistrationCallStateSwitchMap {
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$view$registration$VerifyCodeView$CallState = new int[CodeStateWatcher.State.values().length];
  public static final int[] $SwitchMap$com$zalretro$passenger$ui$view$registration$VerifyCodeView$CallState$;

  static {
    $SwitchMap$com$zalretro$passenger$ui$view$registration$VerifyCodeView$CallState[CodeStateWatcher.State.READY_FOR_CALL.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$ui$view$registration$VerifyCodeView$CallState[CodeStateWatcher.State.READY_FOR_RESEND.ordinal()] = 2;
    // Any state missing from a table reads 0 there; READY_FOR_CALL, for example, is 1 in the first
    // table and 0 in this one.
    $SwitchMap$com$zalretro$passenger$ui$view$registration$VerifyCodeView$CallState$ = new int[CodeStateWatcher.State.values().length];
    $SwitchMap$com$zalretro$passenger$ui$view$registration$VerifyCodeView$CallState$[CodeStateWatcher.State.WAIT_GET_CALL.ordinal()] = 1;
    $SwitchMap$com$zalretro$passenger$ui$view$registration$VerifyCodeView$CallState$[CodeStateWatcher.State.WAIT_RESEND.ordinal()] = 2;
  }
}
