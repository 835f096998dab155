/*
 * Builds and shows MessageDialog instances that have a title, a message and a positive button
 * label. Every overload ends in the four-argument String version: resource ids are resolved
 * through the context, and a missing button label defaults to the generic OK string. createDialog
 * only configures the dialog and leaves showing it to the caller.
 */
package com.zalretro.passenger.util

import android.content.Context
import com.zalretro.passenger.ui.view.dialog.MessageDialog
import com.zalretro.passenger.util.shared.dialog.DialogHelper
import fr.airweb.lestaxisbleus.R

object DialogUtils {

    fun showDialog(context: Context, title: Int, message: Int) {
        showDialog(context, title, message, R.string.dialog_generic_ok)
    }

    fun showDialog(context: Context, title: String, message: String) {
        showDialog(context, title, message, context.getString(R.string.dialog_generic_ok))
    }

    fun showDialog(context: Context, title: Int, message: Int, okButton: Int) {
        showDialog(context, context.getString(title), context.getString(message), context.getString(okButton))
    }

    fun showDialog(context: Context, title: String, message: String, okButtonTitle: String) {
        val dialog = createDialog(context, title, message, okButtonTitle)
        dialog.show().show()
    }

    fun createDialog(context: Context, title: String, message: String, okButtonTitle: String): MessageDialog {
        val messageDialog = MessageDialog(context)
        messageDialog.setTitle(title)
        messageDialog.setMessage(message)
        messageDialog.setPositiveButtonTitle(okButtonTitle)
        return messageDialog
    }

    /**
     * Uses the done-tick layout and returns the helper instance that showWithHelper produces for
     * the given class.
     */
    fun <T : DialogHelper> showDoneDialog(context: Context, helperClass: Class<T>): T {
        val dialog = MessageDialog(context)
        dialog.setLayoutRes(R.layout.dialog_done_tick)
        return dialog.showWithHelper(helperClass)
    }
}
