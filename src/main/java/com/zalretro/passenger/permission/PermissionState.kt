package com.zalretro.passenger.permission

import android.graphics.drawable.Drawable
import com.zalretro.passenger.util.DrawableUtils

/**
 * Etat d'une permission sur l'appareil en cours.
 * Agrégat de l'enum de permission et son status accordé ou non.
 *
 * @param type       le type de permission (géré dans cette enum).
 * @param isGranted si elle est accordé.
 */
class PermissionState(val type: PermissionType, var isGranted: Boolean) {

    /** L'icône de l'état de la permission. */
    val icon: Drawable
        get() = DrawableUtils.loadDrawable(if (isGranted) type.iconGranted else type.iconDeny)

}
