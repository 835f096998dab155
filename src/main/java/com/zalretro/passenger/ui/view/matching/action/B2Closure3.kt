package com.zalretro.passenger.ui.view.matching.action

import android.view.View

/**
* Click listener that does nothing
*/
internal object B2Closure3 : View.OnClickListener {
    override fun onClick(view: View) {}
}
