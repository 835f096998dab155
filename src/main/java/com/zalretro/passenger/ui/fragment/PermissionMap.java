/*
 * Gives four PermissionType constants case numbers, from LOCATION as 1 through PHONE as 4, each
 * stored at its constant's ordinal in a table sized to the enum. Because the slots come from
 * ordinal() at run time, reordering PermissionType keeps every constant paired with its number.
 */
package com.zalretro.passenger.ui.fragment;

import com.zalretro.passenger.permission.PermissionType;

public final class PermissionMap {
    public static final int[] $SwitchMap$com$zalretro$common$permission$PermissionType = new int[PermissionType.values().length];

    static {
        $SwitchMap$com$zalretro$common$permission$PermissionType[PermissionType.LOCATION.ordinal()] = 1;
        $SwitchMap$com$zalretro$common$permission$PermissionType[PermissionType.STORAGE.ordinal()] = 2;
        $SwitchMap$com$zalretro$common$permission$PermissionType[PermissionType.CAMERA.ordinal()] = 3;
        $SwitchMap$com$zalretro$common$permission$PermissionType[PermissionType.PHONE.ordinal()] = 4;
    }
}
