/*
 * Lets the user type a promo code and submit it, then shows either a confirmation dialog or an
 * inline error. notifyDelegatesInit attaches the text watcher and the editor action listener to
 * the field and hides the error label. Pressing Done builds a PromoCodeController, and its result
 * comes back through submitListener. On success an auto-dismiss dialog opens, and closing it
 * switches the host PromoCodeActivity to the list of codes. On failure a message goes into the
 * error label, and the next edit clears it.
 */
package com.zalretro.passenger.ui.fragment.promocode

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.util.shared.SimpleTextWatcher
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.passenger.controller.account.PromoCodeController
import com.zalretro.passenger.controller.network.user.SubmitPromoCodeRequest
import com.zalretro.passenger.ui.activity.promocode.PromoCodeActivity
import com.zalretro.passenger.ui.activity.promocode.PromoCodeActivity.PromoCodeState
import com.zalretro.passenger.ui.view.dialog.MessageDialog
import com.zalretro.passenger.util.animation.AppConfig.Defaults as AnimationConfig
import com.zalretro.passenger.util.shared.dialog.AutoDismissDialogHelper
import fr.airweb.lestaxisbleus.R

class AddPromoCodeFragment : BasePromoCodeFragment() {

    private lateinit var promoEditText: EditText
    private lateinit var promoErrorTitle: TextView

    /**
     * Calling showPromoError with no argument hides the label, so any edit after a failed submit
     * clears the old message.
     */
    private val textWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            super.afterTextChanged(editable)
            showPromoError()
        }
    }

    /**
     * Only the Done action submits; every other action returns false so its default handling still
     * runs.
     */
    private val editorActionListener = TextView.OnEditorActionListener { view, actionId, event ->
        return@OnEditorActionListener when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                ViewUtils.pauseView(view)
                submitPromoCode()
                true
            }
            else -> {
                false
            }
        }
    }

    private val submitListener = object : SubmitPromoCodeRequest.Listener() {
        override fun onSuccess(data: SubmitPromoCodeRequest.ResponseData?) {
            showPromoAddedDialog()
        }

        // Always returns true after putting a message in the error label.
        override fun onFailure(e: NetworkException?): Boolean {
            return showSubmitError(e)
        }
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        promoEditText = findEditText(R.id.promo_edit_text)!!
        promoErrorTitle = findTextView(R.id.promo_error_title)!!
        promoEditText.addTextChangedListener(textWatcher)
        promoEditText.setOnEditorActionListener(editorActionListener)

        showPromoError()
    }

    override fun onResume() {
        super.onResume()

        // focus the field only after the configured delay
        MainThreadHelper.postDelayed(AnimationConfig.defaultDuration()) { this.focusEditText() }
    }

    private fun focusEditText() {
        promoEditText.requestFocus()
        ViewUtils.resumeView(promoEditText)
    }

    override val title: String get() {
        return getString(R.string.promo_code_add_title)
    }

    override val layoutId: Int get() {
        return R.layout.fragment_add_promo_code
    }


    /**
     * A null or empty error hides the label and leaves its old text in place; any other value is
     * written into the label and shown.
     */
    private fun showPromoError(error: String? = null) {
        val visible = !error.isNullOrEmpty()

        ViewUtils.setVisibleOrHidden(promoErrorTitle, visible)
        if (visible) {
            promoErrorTitle.text = error
        }
    }

    private fun submitPromoCode() {
        val controller = PromoCodeController(activity, submitListener)
        controller.submit(promoEditText.text.toString())
    }

    /**
     * Nothing is shown when the fragment has no activity or its activity is finishing, because the
     * dialog is built on that activity.
     */
    private fun showPromoAddedDialog() {
        val activity = activity

        if (activity == null || activity.isFinishing) {
            return
        }

        val message = MessageDialog(activity)
        message.setLayoutRes(R.layout.dialog_promocode_added)
        message.setPositiveButtonTitle(R.string.dialog_ok_promocode)
        val helper = message.showWithHelper(AutoDismissDialogHelper::class.java)
        helper.setOnDismissListener(DialogInterface.OnDismissListener {
            showListOfCodes()
        })
        helper.show()
    }

    /**
     * Text from the server response wins, the localized i18n message first and the description
     * second; for example, a response error with only a description shows that description. The
     * generic not-valid string is used only while the fragment is added, because getString needs
     * an attached context; otherwise error stays null and the label is hidden.
     */
    private fun showSubmitError(e: NetworkException?): Boolean {
        var error: String? = null
        if (e is ResponseErrorException) {
            error = e.errorResponse?.i18n?.message ?: e.errorResponse?.description
        }

        if (error == null && isAdded) {
            error = getString(R.string.promo_code_error_not_valid)
        }

        showPromoError(error)
        return true
    }

    /**
     * Does nothing when the host is not a PromoCodeActivity.
     */
    private fun showListOfCodes() {
        (activity as? PromoCodeActivity)?.showState(PromoCodeState.STATE_LIST_OF_CODES)
    }
}
