/*
 * Wraps an AppCompatDialog and acts as its show, cancel and dismiss listener, turning those
 * callbacks into overridable hooks for subclasses. Construction registers the cancel and dismiss
 * listeners, while show() registers the show listener just before showing. onShow binds views
 * before calling onDialogShown, so subclasses can use bound views there. Outside cancel and
 * dismiss listeners run before the matching subclass hook.
 */
package com.zalretro.passenger.util.shared.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.support.v7.app.AppCompatDialog
import android.view.View
import com.zalretro.passenger.util.Logger
import fr.airweb.lestaxisbleus.R

open class DialogHelper(private val dialog: AppCompatDialog?)
    : DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    private var onCancelListener: DialogInterface.OnCancelListener? = null
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    private var buttonAction: View? = null

    /**
     * A null dialog fails construction with RuntimeException, so the val is non-null in every live
     * instance and the later !! uses hold.
     */
    init {
        if (dialog == null) {
            throw RuntimeException("No dialog given in DialogHelper")
        }
        dialog.also {
            it.setOnCancelListener(this)
            it.setOnDismissListener(this)
        }
    }

    fun getDialog(): AppCompatDialog? {
        return dialog
    }

    fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        this.onCancelListener = listener
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        this.onDismissListener = listener
    }

    protected open fun bindViews() {
        // Returns null when the layout has no view with this id.
        buttonAction = getDialog()?.findViewById<View>(R.id.button_action)
    }

    protected open fun onDialogShown() {}

    protected open fun onDialogCancelled() {}

    protected open fun onDialogDismissed() {}

    open fun onResumed() {}

    open fun onPaused() {}

    override fun onShow(dialogInterface: DialogInterface?) {
        bindViews()
        onDialogShown()
    }

    /**
     * Final, so subclasses react through onDialogCancelled, always after the outside listener.
     */
    override final fun onCancel(dialogInterface: DialogInterface?) {
        onCancelListener?.onCancel(dialogInterface)
        onDialogCancelled()
    }

    /**
     * Final for the same reason; the outside dismiss listener runs before onDialogDismissed.
     */
    override final fun onDismiss(dialogInterface: DialogInterface?) {
        onDismissListener?.onDismiss(dialogInterface)
        onDialogDismissed()
    }

    fun show() {
        dialog!!.also {
            it.setOnShowListener(this@DialogHelper)
            // Exceptions from show are logged and swallowed, so show() returns normally even when
            // the dialog never appears.
            try {
                it.show()
            } catch (e: Exception) {
                Logger.log(false, "Failed to display dialog.", e)
            }
        }
    }

    /**
     * Does nothing if the dialog is not showing; an IllegalArgumentException from dismiss is
     * logged and ignored, while other exceptions propagate.
     */
    fun dismissSafely() {
        dialog?.also { if (it.isShowing) {
            try {
            it.dismiss()
            } catch (e: IllegalArgumentException) {
            Logger.log(false, "Failed to remove dialog from window. Ignoring Exception.", e)
            }
        } }
    }

    fun asDialog(): Dialog = dialog!!

    fun isShowing() = dialog!!.isShowing
}
