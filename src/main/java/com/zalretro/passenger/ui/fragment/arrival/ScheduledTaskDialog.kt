/*
 * Base for the driver-arrived dialogs: subclasses only supply the message resource. The title and
 * OK button are shared. Each time the dialog starts, a delayed task is posted that dismisses it.
 * Stopping cancels that task, so the countdown restarts from the full delay on the next start.
 */
package com.zalretro.passenger.ui.fragment.arrival

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.passenger.ui.fragment.dialog.BaseDialogFragment
import com.zalretro.passenger.util.animation.AppConfig
import fr.airweb.lestaxisbleus.R

/**
 * Driver-arrived dialog: a title, a message and an OK button; it dismisses itself
 * [AppConfig.getAutoDismissDelay] ms after it shows.
 */
abstract class ScheduledTaskDialog : BaseDialogFragment() {

    private val dismissTask = Runnable {
        // The check skips dismissing a dialog that is no longer attached. Dismissal allows state
        // loss so it can run after state is saved.
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    protected abstract val messageResId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.dialog_driver_arrived_title))
        setMessage(getString(messageResId))
        setPositiveText(getString(R.string.dialog_generic_ok))
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?,
                                   savedInstanceState: Bundle?): View? = null

    override fun onStart() {
        super.onStart()
        // Posting in onStart and removing in onStop pairs each post with one removal, so a hidden
        // dialog is never dismissed in the background.
        MainThreadHelper.postDelayed(AppConfig.getAutoDismissDelay(), dismissTask)
    }

    override fun onStop() {
        MainThreadHelper.removeCallbacks(dismissTask)
        super.onStop()
    }
}
