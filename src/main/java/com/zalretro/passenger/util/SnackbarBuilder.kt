package com.zalretro.passenger.util

import android.app.Activity
import android.support.design.widget.Snackbar
import android.view.View

/**
 * Makes the app's snackbars, on a view or at the bottom of an activity's content.
 */
object SnackbarBuilder {

    fun build(view: View, textRes: Int, duration: Int): Snackbar = Snackbar.make(view, textRes, duration)

    fun make(view: View, textRes: Int, duration: Int): Snackbar = build(view, textRes, duration)

    fun make(activity: Activity?, textRes: Int, duration: Int): Snackbar? =
        activity?.findViewById<View>(android.R.id.content)?.let { build(it, textRes, duration) }

    fun show(activity: Activity?, textRes: Int, duration: Int) {
        make(activity, textRes, duration)?.show()
    }
}
