package com.zalretro.passenger.ui.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v7.app.AppCompatDialog
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.zalretro.passenger.util.shared.dialog.DialogHelper
import fr.airweb.lestaxisbleus.R

class MessageDialog(private val context: Context?) {
    /**
     * Always true, so back or an outside touch can cancel the dialog.
     */
    private val cancelable: Boolean = true

    /**
     * Layout resource to display in the dialog
     */
    @LayoutRes
    private var layoutRes: Int = R.layout.dialog_information

    private var isAutoDismiss: Boolean = true

    /**
     * Title
     */
    private var title: String? = this.context?.getString(R.string.dialog_default_title)

    /**
     * Positive button title
     */
    private var positiveButtonTitle: String? = this.context?.getString(R.string.dialog_default_button_title)
    private var negativeButtonTitle: String? = this.context?.getString(R.string.generic_cancel)

    /**
     * Positive action
     */
    private var positiveAction: java.lang.Runnable? = null

    /**
     * Negative action
     */
    private var negativeAction: java.lang.Runnable? = null

    /**
     * Message to display
     */
    private var message: String? = null
    private var cancelCallback: ((Dialog) -> Unit)? = null
    private var dismissCallback: ((Dialog, Boolean) -> Unit)? = null

    /**
     * Set the dialog title
     *
     * @param title The title to display
     */
    fun setTitle(title: String?) {
        this.title = title
    }

    /**
     * Set the positive button title
     */
    fun setPositiveButtonTitle(positiveButtonTitle: String?) {
        this.positiveButtonTitle = positiveButtonTitle
    }

    /**
     * Set the dialog message
     */
    fun setMessage(message: String?) {
        this.message = message
    }

    fun setLayoutRes(@LayoutRes layoutRes: Int) {
        this.layoutRes = layoutRes
    }

    /**
     * Get autoDismiss value
     */
    fun isAutoDismiss(): Boolean {
        return this.isAutoDismiss
    }

    fun setAutoDismiss(autoDismiss: Boolean) {
        this.isAutoDismiss = autoDismiss
    }

    fun setPositiveAction(positiveAction: java.lang.Runnable?) {
        this.positiveAction = positiveAction
    }

    fun getPositiveAction(): Runnable? {
        return this.positiveAction
    }

    fun getNegativeAction(): Runnable? {
        return this.negativeAction
    }

    fun getCancelCallback(): ((Dialog) -> Unit)? {
        return this.cancelCallback
    }

    fun setDismissCallback(callback: ((Dialog, Boolean) -> Unit)?) {
        this.dismissCallback = callback
    }

    fun getDismissCallback(): ((Dialog, Boolean) -> Unit)? {
        return this.dismissCallback
    }

    /**
     * Set the dialog title message (receiving title resource)
     *
     * @param title The title resource ID
     */
    fun setTitle(@StringRes title: Int) {
        this.title = this.context?.getString(title)
    }

    /**
     * Set the dialog title message (receiving message resource)
     *
     * @param message The message resource ID
     */
    fun setMessage(@StringRes message: Int) {
        this.message = this.context?.getString(message)
    }

    fun setPositiveButtonTitle(@StringRes positiveButtonTitle: Int) {
        this.positiveButtonTitle = this.context?.getString(positiveButtonTitle)
    }

    fun setNegativeButtonTitle(@StringRes negativeButtonTitle: Int) {
        this.negativeButtonTitle = this.context?.getString(negativeButtonTitle)
    }

    /**
     * To be called to create the dialog
     */
    fun show(): DialogHelper {
        return this.showWithHelper(DialogHelper::class.java)
    }

    /**
     * To be called to create the dialog
     * @param helperClass The helper class to use / instantiate
     */
    fun <T : DialogHelper> showWithHelper(helperClass: Class<T>): T {
        // The view is inflated without a parent, so layout params on the layout's root are not
        // applied.
        val layout: View = LayoutInflater.from(this.context).inflate(this.layoutRes, null)

        val titleView: TextView? = layout.findViewById<View>(R.id.text_title) as? TextView
        val messageView: TextView? = layout.findViewById<View>(R.id.text_message) as? TextView

        // Find optional Positive button
        val positiveButton: TextView? = layout.findViewById<View>(R.id.button_action) as? TextView
        val negativeButton: TextView? = layout.findViewById<View>(R.id.button_action_negative) as? TextView

        // Set title message
        titleView?.text = this.title

        // Set dialog message 
        messageView?.text = this.message

        // Set button title
        positiveButton?.text = this.positiveButtonTitle

        // Set button title
        negativeButton?.text = this.negativeButtonTitle

        // Hide title if not defined
        if (this.title == null) {
            // Only the title is hidden when null; a null message or button title leaves an empty
            // view visible.
            titleView?.visibility = View.GONE
        }

        // Create dialog
        val dialog: AppCompatDialog = this.createDialog(layout)

        // Starts false, so a dismiss by cancel, or by anything other than the positive button,
        // reports false to dismissCallback.
        val clickResult: ClickResult = ClickResult()

        // Instantiate helper
        val helper: T = try {
            // The helper class needs a public constructor taking an AppCompatDialog; reflection
            // errors are rethrown unchecked with the class name.
            this.instantiateHelper(helperClass, dialog)
        } catch (e: Exception) {
            throw RuntimeException(String.format("Failed to create DialogHelper class [%s]", helperClass), e)
        }

        // Positive button click
        positiveButton?.setOnClickListener {
            // Set before dismiss() so the dismiss callback sees the result.
            clickResult.setPositive(true)
            // With auto-dismiss off, the dialog stays open and the action must close it.
            if (dialog.isShowing && this.isAutoDismiss()) {
                dialog.dismiss()
            }
            // Without a positive action, helper.onResumed() is called instead.
            this.positiveAction?.run() ?: helper.onResumed()
        }

        // Negative button click
        negativeButton?.setOnClickListener {
            clickResult.setPositive(false)
            // The negative button always dismisses, whatever isAutoDismiss returns.
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            // Without a negative action, helper.onPaused() is called instead.
            this.negativeAction?.run() ?: helper.onPaused()
        }

        // Set window style
        this.applyWindowStyle(dialog)

        helper.setOnCancelListener {
            this.cancelCallback?.invoke(dialog)
        }
        helper.setOnDismissListener {
            this.dismissCallback?.invoke(dialog, clickResult.isPositive())
        }

        return helper
    }

    private fun <T : DialogHelper> instantiateHelper(helperClass: Class<T>, dialog: AppCompatDialog): T {
        return helperClass.getConstructor(AppCompatDialog::class.java).newInstance(dialog)
    }

    /**
     * Create dialog
     *
     * @param view The view to use
     * @return The dialog to use
     */
    private fun createDialog(view: View): AppCompatDialog {
        val dialog = AppCompatDialog(this.context)
        // The window feature must be requested before setContentView.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setCancelable(this.cancelable)
        dialog.setContentView(view)

        this.applyWindowStyle(dialog)

        return dialog
    }

    private fun applyWindowStyle(dialog: Dialog): Dialog {
        dialog.window?.apply {
            // A transparent background lets the layout's own background and shape show.
            this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            this.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, Color.WHITE)

            // The window wraps the layout instead of taking the default dialog width.
            this.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }

        return dialog
    }

    inner class ClickResult {
        private var positive = false

        fun setPositive(positive: Boolean) {
            this.positive = positive
        }

        fun isPositive() : Boolean {
            return this.positive
        }
    }

    companion object Factory {
        /**
         * Get confirm dialog
         */
        fun create(context: Context?): MessageDialog {
            // This is a confirm variant: the confirm layout with yes and cancel buttons. Title and
            // message still need to be set.
            return MessageDialog(context).apply {
                // Set layout resource
                this.setLayoutRes(R.layout.dialog_confirm)

                // Set positive button
                this.setPositiveButtonTitle(R.string.generic_yes)

                // Set negative button
                this.setNegativeButtonTitle(R.string.generic_cancel)
            }
        }
    }
}
