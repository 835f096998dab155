/*
 * Builds the app's dialogs in one place, in two styles. The MessageDialog builders take a Context,
 * set the title, message, buttons and callbacks, then call show() and return its DialogHelper. The
 * builders that take a nullable Context return null and show nothing when it is null. The fragment
 * builders take no Context and read their texts through the application instance. They return the
 * fragment configured but not shown, so the caller must show it. Only the fixed-price builder
 * writes the shared openDialogs map, and it uses the map to avoid building a second dialog while
 * the first is still added.
 */
package com.zalretro.passenger.ui.fragment.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StringRes
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.controller.signin.SignOutController
import com.zalretro.passenger.config.ApiError
import com.zalretro.passenger.booking.types.TypedName
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.permission.PermissionState
import com.zalretro.passenger.ui.view.dialog.MessageDialog
import com.zalretro.passenger.util.shared.dialog.DialogHelper
import fr.airweb.lestaxisbleus.R
import java.lang.ref.WeakReference
import java.util.BitSet

object DialogFactory {

    /**
     * Maps a dialog class name to the last fragment built for it. The weak references let a
     * discarded fragment be collected, and a cleared reference counts as no open dialog.
     */
    val openDialogs = HashMap<String, WeakReference<DialogFragment>>()

    enum class DialogType {
        FUTURE, DRIVER_ARRIVED, PAYMENT_REQUIRES_GUARANTEE, FIXED_FARE_INACCESSIBLE, PERMISSION,
        PREBOOK_CANCEL, PHOTO_EDIT
    }

    /**
     * Resolves text through the application instance rather than a caller's Context, which is why
     * the fragment builders below need no Context argument.
     */
    private fun getAppString(@StringRes id: Int): String {
        return SplytApplication.instance.getString(id)
    }

    fun createRegistrationCancelDialog(context: Context): DialogHelper {
        val dialog = MessageDialog.create(context)
        dialog.setTitle(R.string.registration_cancel_dialog_title)
        dialog.setMessage(R.string.registration_cancel_dialog_message)
        dialog.setPositiveButtonTitle(R.string.dialog_generic_ok)
        dialog.setNegativeButtonTitle(R.string.dialog_generic_cancel)
        // On OK the user is signed out, then the whole app is logged out and restarted. No action
        // is set for Cancel here.
        dialog.setPositiveAction(Runnable {
            val controller = SignOutController(context, null)
            controller.signOut()
            SplytApplication.instance.logoutAndRestart()
        })
        return dialog.show()
    }

    fun createPermissionDialog(context: Context?, @StringRes positiveButton: Int,
                               permission: PermissionState, listener: Runnable): DialogHelper? {

        // A null context yields null and no dialog, so callers must handle the null result.
        return if (context == null) null else {
            val type = permission.type
            val dialog = MessageDialog.create(context)
            dialog.setPositiveButtonTitle(positiveButton)
            dialog.setTitle(type.getName(context))
            dialog.setMessage(type.getRationale(context))
            // The listener runs only from the positive button, and no negative button title is
            // set.
            dialog.setPositiveAction(Runnable { listener.run() })
            dialog.show()
        }
    }

    fun createPaymentDeleteConfirmDialog(context: Context?, block: ((Dialog, Boolean) -> Unit)?): DialogHelper? {
        return if (context == null) null else {
            val dialog = MessageDialog.create(context)
            dialog.setMessage(R.string.dialog_payment_delete_confirm)
            // The block receives the dialog and a Boolean on dismissal. No button titles are set
            // here.
            dialog.setDismissCallback(block)
            dialog.show()
        }
    }

    fun createDefaultDialog(context: Context?, @StringRes messageId: Int, block: ((Dialog, Boolean) -> Unit)?): DialogHelper? {
        return if (context == null) null else {
            val dialog = MessageDialog(context)
            dialog.setTitle(R.string.dialog_default_title)
            dialog.setMessage(messageId)
            dialog.setPositiveButtonTitle(R.string.dialog_default_button_title)
            dialog.setDismissCallback(block)
            dialog.show()
        }
    }

    /**
     * Returns the fragment without showing it. The time is the preset selection, or null for none.
     */
    fun createFutureRideDialog(time: Long?, listener: FutureRideDialog.FutureRideListener): FutureRideDialog {
        return FutureRideDialog.create(time, listener).apply {
            setTitle(getAppString(R.string.future_dialog_title))
            setNegativeText(getAppString(R.string.dialog_generic_cancel))
            setPositiveText(getAppString(R.string.dialog_generic_ok))
        }
    }

    /**
     * Returns an unshown permission-change fragment whose Boolean result reaches the listener
     * through the result callback.
     */
    fun createBitSetDialog(bitSet: BitSet, permission: TypedName, listener: (Boolean) -> Unit): PermissionChangeDialog {
        return PermissionChangeDialog.newInstance(bitSet, permission).apply {
            setNegativeText(getAppString(R.string.dialog_generic_cancel))
            setPositiveText(getAppString(R.string.dialog_generic_ok))
            setResultCallback(listener)
        }
    }

    /**
     * Works like createBitSetDialog, but the payment variant also receives the method and is
     * returned typed as its PermissionChangeDialog base.
     */
    fun createPaymentMethodDialog(bitSet: BitSet, method: PaymentMethod, permission: TypedName, listener: (Boolean) -> Unit): PermissionChangeDialog {
        return PaymentPermissionChangeDialog.newInstance(bitSet, method, permission).apply {
            setNegativeText(getAppString(R.string.dialog_generic_cancel))
            setPositiveText(getAppString(R.string.dialog_generic_ok))
            setResultCallback(listener)
        }
    }

    @JvmStatic
    fun createFixedPriceInaccessibleDialog(error: ApiError): FixedPriceInaccessibleDialog? {
        // The key is the class name, so all fixed-price dialogs share one slot in openDialogs.
        val key = FixedPriceInaccessibleDialog::class.java.name
        val existing = openDialogs[key]?.get()
        // A new dialog is built when none is remembered, when the reference was collected, or when
        // the remembered one is not added. Otherwise the method returns null and the caller shows
        // nothing. A fragment that was built but not yet added does not block another.
        return if (existing == null || !existing.isAdded) {
            FixedPriceInaccessibleDialog.create(error.code).apply {
                setPositiveText(getAppString(R.string.dialog_generic_ok))
                // Dismissing frees the slot, so a later error can show the dialog again.
                setDismissListener(DialogInterface.OnDismissListener {
                    openDialogs.remove(key)
                })
                // The fragment is registered before the caller shows it, and the map holds it only
                // weakly.
                openDialogs[key] = WeakReference(this)
            }
        } else null
    }

    fun createPrebookCancelDialog(listener: (Boolean) -> Unit): BaseDialogFragment {
        return PrebookCancelDialog().apply {
            setResultCallback(listener)
            setTitle(getAppString(R.string.dialog_prebook_cancel_confirm))
            setNegativeText(getAppString(R.string.dialog_generic_cancel))
            setPositiveText(getAppString(R.string.dialog_generic_ok))
        }
    }

    fun createRegistrationHelpDialog(context: Context?): DialogHelper {
        val dialog = MessageDialog.create(context)
        dialog.setLayoutRes(R.layout.dialog_information)
        dialog.setPositiveButtonTitle(R.string.dialog_generic_ok)
        dialog.setMessage(R.string.dialog_registration_help_email_error)
        return dialog.show()
    }

    /**
     * The listener gets the button results, with setInvokeCallbackOnDismiss turned off. onDismiss
     * is wired separately through the dismiss listener.
     */
    fun createPaymentGuaranteeDialog(listener: (Boolean) -> Unit, onDismiss: () -> Unit): SimpleDialogFragment {
        return SimpleDialogFragment().apply {
            setResultCallback(listener)
            setInvokeCallbackOnDismiss(false)
            setTitle(getAppString(R.string.dialog_payment_guarantee_title))
            setNegativeText(getAppString(R.string.dialog_payment_guarantee_cancel))
            setPositiveText(getAppString(R.string.dialog_payment_guarantee_ok))
            setDismissListener(DialogInterface.OnDismissListener { onDismiss.invoke() })
        }
    }

    fun createPhotoEditDialog(listener: (DialogInterface, Int) -> Unit): AlertDialogFragment {
        // The items come from the photo_edit_items array resource, and the listener has the shape
        // of DialogInterface.OnClickListener.onClick.
        return AlertDialogFragment(R.array.photo_edit_items, listener)
    }

    /**
     * The message may be null, and the listener runs on dismissal.
     */
    fun createMessageDialog(context: Context, message: String?, listener: (Dialog, Boolean) -> Unit): DialogHelper {
        val dialog = MessageDialog(context)
        dialog.setPositiveButtonTitle(R.string.dialog_generic_ok)
        dialog.setMessage(message)
        dialog.setDismissCallback(listener)
        return dialog.show()
    }
}
