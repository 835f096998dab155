/*
 * Maps Gender ordinals to case numbers: MALE 1, FEMALE 2 and OTHER 3. Any other Gender constant
 * reads as the array default of 0.
 */
package com.zalretro.passenger.model2;

import com.zalretro.common.model.User2.Gender;

/** SwitchMap for Gender enum. */
public final class GenderSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[Gender.values().length];

    static {
        $EnumSwitchMapping$0[Gender.MALE.ordinal()] = 1;
        $EnumSwitchMapping$0[Gender.FEMALE.ordinal()] = 2;
        $EnumSwitchMapping$0[Gender.OTHER.ordinal()] = 3;
    }
}
