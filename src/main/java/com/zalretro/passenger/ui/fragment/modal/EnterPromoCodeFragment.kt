/*
 * Lets the user type a promo code and returns it to the host activity as an OK result, either
 * right away or after sending it to the server. The arguments loaded in onCreate set the starting
 * text and pick the path: when showKeyboard is true, the Done menu item and Next button submit
 * through PromoCodeController. Otherwise they hand back the raw text. On the submit path, the
 * success listener shows a done dialog whose dismissal returns the code, so both paths end in
 * returnPromoCode.
 */
package com.zalretro.passenger.ui.fragment.modal

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.passenger.controller.account.PromoCodeController
import com.zalretro.passenger.controller.network.user.SubmitPromoCodeRequest
import com.zalretro.passenger.ui.activity.modal.EnterPromoCodeActivity.PromoCodeArguments
import com.zalretro.passenger.ui.activity.modal.EnterPromoCodeActivity.PromoCodeResult
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.util.DialogUtils
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.ViewUtils
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.dialog.AutoDismissDialogHelper
import fr.airweb.lestaxisbleus.R

/**
 * Allows the user to enter a promo code. Depending on the passed in arguments the code is either
 * submitted directly or returned to the calling activity.
 */
class EnterPromoCodeFragment : BasePassengerFragment() {

    /**
     * Named like Fragment.getArguments, so the bundle is read through super.getArguments() in
     * onCreate.
     */
    private var arguments: PromoCodeArguments? = null
    private lateinit var textPromoCode: EditText

    /**
     * Only success is handled here. When the fragment has no activity, no dialog is shown and no
     * result is returned.
     */
    private val promoListener = object : SubmitPromoCodeRequest.Listener() {
        override fun onSuccess(data: SubmitPromoCodeRequest.ResponseData?) {
            activity?.let {
                val doneDialog = DialogUtils.showDoneDialog(it, AutoDismissDialogHelper::class.java)
                // Returning the code on dismiss, rather than straight away, keeps the screen open
                // until the done dialog closes.
                doneDialog.setOnDismissListener(DialogInterface.OnDismissListener { returnPromoCode() })
                doneDialog.show()
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_enter_promo_code
    override val title: String
        get() = getString(R.string.promo_code_enter_title) ?: ""

    override val isFullscreen: Boolean
        get() = true

    override val menuResId: Int
        get() = if (arguments?.showKeyboard == true) super.menuResId else R.drawable.icon_cancel_dark

    /**
     * Missing or unreadable arguments fall back to a newly constructed default PromoCodeArguments
     * before the base onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val defaultArguments = PromoCodeArguments::class.java.newInstance()
        val loadedArguments: PromoCodeArguments? =
                SharedObjectHelper.getSharedObjectFromBundle(super.getArguments()) ?: defaultArguments
        arguments = if (loadedArguments == null) {
            Logger.warn("Data was null")
            finishActivity()
            PromoCodeArguments::class.java.newInstance()
        } else {
            loadedArguments
        }
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_enter_promo, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.menu_done) {
            onDone()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity: Activity = activity
        // This relies on textPromoCode having been assigned in notifyDelegatesInit before this
        // call; the lateinit access throws otherwise.
        ViewUtils.hideKeyboard(activity, textPromoCode)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_promo_code_entry)
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        // Grab views
        textPromoCode = findEditText(R.id.promo_text_code)!!
        val nextButton: Button? = findButton(R.id.promo_button_next)

        // Restore any previous code
        if (arguments != null) {
            textPromoCode.setText(arguments?.initialCode)
            // Puts the cursor after the restored text, e.g. an initial code of five characters
            // selects position 5.
            textPromoCode.setSelection(textPromoCode.text.length)
        }

        // Set listeners
        if (nextButton != null) {
            nextButton.setOnClickListener { onDone() }
        }
    }

    private fun onDone() {
        // Decides between the two paths; null arguments or showKeyboard false return the text
        // without a network call.
        if (arguments?.showKeyboard == true) {
            submitPromoCode()
        } else {
            returnPromoCode()
        }
    }

    private fun submitPromoCode() {
        val activity: Activity = activity
        val controller = PromoCodeController(activity, promoListener)
        controller.submit(textPromoCode.text.toString())
    }

    private fun returnPromoCode() {
        // The text is returned exactly as typed, with no trimming, and may be empty.
        val code = textPromoCode.text.toString()
        val result = PromoCodeResult(code)
        val intent = Intent()
        SharedObjectHelper.putSharedObject(intent, result)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

}
