/*
 * Touch listener that returns false, leaving every touch unconsumed for the view's normal
 * handling.
 */
package com.zalretro.passenger.ui.fragment.profile

import android.view.MotionEvent
import android.view.View

internal object NoOpTouchListener : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
}
