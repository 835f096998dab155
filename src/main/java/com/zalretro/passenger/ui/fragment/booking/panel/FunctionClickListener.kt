/*
 * Wraps a (View) -> Unit function as a View.OnClickListener and passes the clicked view straight
 * to it.
 */
package com.zalretro.passenger.ui.fragment.booking.panel

import android.view.View

internal class FunctionClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    public override fun onClick(view: View) {
        action(view)
    }
}
