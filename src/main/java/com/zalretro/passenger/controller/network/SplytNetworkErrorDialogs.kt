/*
 * Shows network error feedback as a message dialog or a snackbar, with at most one of each per
 * Activity. Two maps record what is on screen for each activity. A new request is dropped while
 * the stored one is still visible, and dismiss callbacks clear the entries.
 */
package com.zalretro.passenger.controller.network

import android.app.Activity
import android.support.design.widget.Snackbar
import android.view.View
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.config.ApiError
import com.zalretro.passenger.ui.view.dialog.MessageDialog
import com.zalretro.passenger.util.SnackbarBuilder
import com.zalretro.passenger.util.shared.dialog.DialogHelper
import fr.airweb.lestaxisbleus.R
import java.util.HashMap

object SplytNetworkErrorDialogs {

    /**
     * An entry keeps its Activity until a dismiss callback removes it or a stale entry is found
     * and replaced.
     */
    private val exceptionSnackbarMap = HashMap<Activity, Snackbar>()
    private val exceptionDialogMap = HashMap<Activity, DialogHelper>()

    fun showApiErrorI18NDialog(activity: Activity?, message: String?) {
        //if we don't have an activity or a message we can't show a dialog
        if (activity == null || message == null) {
            return
        }

        // An entry whose dialog is no longer showing is stale and is removed before a new dialog
        // is created.
        if (exceptionDialogMap.containsKey(activity)) {
            val errorDialogHelper = exceptionDialogMap[activity]
            if (errorDialogHelper != null && errorDialogHelper.isShowing()) {
                return
            }

            exceptionDialogMap.remove(activity)
        }

        val messageDialogHelper = MessageDialog(activity).apply {
            // Clearing the entry on dismiss lets the next error open a fresh dialog for this
            // activity.
            setDismissCallback { _, _ -> exceptionDialogMap.remove(activity) }
            setMessage(message)
        }.show()
        exceptionDialogMap[activity] = messageDialogHelper
        messageDialogHelper.show()
    }

    fun showApiErrorDialog(activity: Activity?, apiError: ApiError?, description: String) {
        // A textRes of 0, or a null apiError, means there is no localized text, so the caller's
        // description is used. With a null activity the resource lookup gives null and nothing is
        // shown.
        val resId = apiError?.textRes ?: 0
        @Suppress("NAME_SHADOWING") val description: String? = if (resId != 0) {
            activity?.getString(resId)
        }
        else {
            description
        }

        showApiErrorI18NDialog(activity, description)
    }

    fun showGenericSnackbar(activity: Activity?, exception: NetworkException?) {
        if (activity == null) {
            return
        }

        val view = activity.findViewById<View>(android.R.id.content)
        if (exceptionSnackbarMap.containsKey(activity)) {
            val exceptionSnackbar = exceptionSnackbarMap[activity]
            // A snackbar that is already shown or queued for this activity suppresses a new one.
            if (exceptionSnackbar != null && (exceptionSnackbar.isShownOrQueued || view == null)) {
                return
            }

            exceptionSnackbarMap.remove(activity)
        }

        SnackbarBuilder.make(
            view,
            R.string.dialog_generic_request_error,
            Snackbar.LENGTH_SHORT
        ).apply {
            setAction(R.string.dialog_generic_ok, NoOpClickListener)
            setCallback(object : Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    exceptionSnackbarMap.remove(activity)
                }
            })
        }.let { snackbar ->
            exceptionSnackbarMap[activity] = snackbar
            snackbar.show()
        }
    }

    /**
     * Gives the snackbar a visible OK button. Clicking an action dismisses the snackbar, which
     * runs onDismissed and clears the map entry.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            //do nothing here
        }
    }
}
