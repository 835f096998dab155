package com.zalretro.passenger.util

import com.zalretro.passenger.SplytApplication
import fr.airweb.lestaxisbleus.R

/**
 * Shows a message dialog over the current activity, from anywhere in the app.
 */
object DialogHelper {

    val instance: DialogHelper
        get() = this

    fun show(message: String) {
        SplytApplication.instance.getCurrentActivity()?.let {
            DialogUtils.showDialog(it, it.getString(R.string.dialog_generic_title), message)
        }
    }

    fun showMessage(messageRes: Int) = showDialog(R.string.dialog_generic_title, messageRes)

    fun showError(messageRes: Int) = showDialog(R.string.dialog_generic_error_title, messageRes)

    fun showGenericError() = showError(R.string.dialog_generic_request_error)

    fun showServerErrorDialog() = showError(R.string.dialog_server_error)

    /** A screen was asked for while no activity of the app is shown. */
    fun handleMissingActivity() {
        Logger.warn("No current activity to open the screen from")
    }

    private fun showDialog(titleRes: Int, messageRes: Int) {
        SplytApplication.instance.getCurrentActivity()?.let { DialogUtils.showDialog(it, titleRes, messageRes) }
    }
}
