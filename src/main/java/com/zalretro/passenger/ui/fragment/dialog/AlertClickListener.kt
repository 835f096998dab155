/*
 * Adapts a Kotlin function taking the dialog and clicked position into a
 * DialogInterface.OnClickListener, forwarding each click unchanged.
 */
package com.zalretro.passenger.ui.fragment.dialog

import android.content.DialogInterface

internal class AlertClickListener internal constructor(
    private val listener: (DialogInterface, Int) -> Unit
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        listener(dialog, which)
    }
}
