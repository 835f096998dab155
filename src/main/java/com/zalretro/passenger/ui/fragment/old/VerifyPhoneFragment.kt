/*
 * Adds an edit menu action to the registration phone-verification screen, which opens a
 * mobile-number dialog. From the dialog the user can open a country picker; the country it returns
 * is pushed back into the dialog if the dialog is still open. Saving a number sends it through
 * PhoneUpdateController. On success the phone in state is replaced, code entry is reset to
 * ready-for-resend and the dialog is dismissed. The dialog field is shared state: it is set when
 * the dialog opens, cleared on dismiss or on success, and stops a second dialog from opening.
 */
package com.zalretro.passenger.ui.fragment.old

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.passenger.controller.account.PhoneUpdateController
import com.zalretro.passenger.controller.network.user.UpdatePhoneRequest
import com.zalretro.passenger.model.CountryConfig
import com.zalretro.passenger.model.PhoneNumber
import com.zalretro.passenger.ui.activity.modal.CountryPickerActivity
import com.zalretro.passenger.ui.activity.old.OldRegistrationActivity
import com.zalretro.passenger.ui.fragment.registration.VerifyPhoneFragment as BaseVerifyPhoneFragment
import com.zalretro.passenger.ui.view.registration.CodeStateWatcher
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.dialog.DialogHelper
import com.zalretro.passenger.util.shared.dialog.MobileNumberDialog
import fr.airweb.lestaxisbleus.R

class VerifyPhoneFragment : BaseVerifyPhoneFragment() {
    /**
     * Tags the country picker launch, so onActivityResult can ignore results that come back for
     * other requests.
     */
    private val requestCode = 897

    private val countryPickerListener = object : MobileNumberDialog.Listener {
        override fun onCountrySelected(helper: MobileNumberDialog, country: CountryConfig?) {
            val phone = state?.phone

            // The picker preselects the country passed in; with no country it uses the current
            // phone's country code as its title; with neither it starts from the default config.
            CountryPickerActivity.CountryPickerConfig().run {
                mode = CountryPickerActivity.PickerMode.COUNTRY_DIAL_CODE
                if (country != null) {
                    this.country = country
                } else if (phone != null) {
                    title = phone.countryCode
                }

                startActivityForResult(
                    createIntent(activity, CountryPickerActivity::class.java, this),
                    requestCode
                )
            }
        }

        override fun onPhoneSaved(helper: MobileNumberDialog, phone: PhoneNumber) {
            // The fragment's state is not changed here; the new phone is written to state only in
            // PhoneUpdateListener.onSuccess, which also gets the dialog so it can dismiss it.
            PhoneUpdateController(activity, PhoneUpdateListener(phone, helper)).updatePhone(phone)
        }

        override fun onDismissed(helper: MobileNumberDialog) {
        }
    }

    /**
     * Non-null only while a dialog opened by onEditSelected is showing; onEditSelected checks it
     * to avoid opening a duplicate.
     */
    private var dialog: MobileNumberDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the edit item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_registration_verify_phone, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_edit -> {
                onEditSelected()
                // This returns from the function directly, not just from the when branch.
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * An open keypad always takes the back press first. With consumeOnly set, nothing else is
     * consumed. Otherwise the press counts as handled only when the host is an
     * OldRegistrationActivity.
     */
    override fun onBackPressed(consumeOnly: Boolean): Boolean {
        return if (numberKeypadView.isOpen()) {
            numberKeypadView.hide()
            true
        } else if (consumeOnly) {
            false
        } else {
            (activity as? OldRegistrationActivity)?.run {
                getSensorManager()
                true
            } ?: false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode != this.requestCode) {
            return
        }

        // If the result data carries no picker arguments, nothing happens; the safe call on dialog
        // also covers a dialog that was dismissed while the picker was open.
        SharedObjectHelper.getSharedObject<CountryPickerActivity.CountryPickerArguments>(
            data
        )?.run {
            dialog?.setCountryConfig(country)
        }
    }

    private fun onEditSelected() {
        AnalyticsTracker.trackScreen(R.string.anl_screen_edit_mobile_number)

        val phone = state?.phone
        // This skips the edit action when a dialog is already open or there is no phone in state
        // to prefill it.
        if (dialog == null && phone != null) {
            numberKeypadView.hide()

            MobileNumberDialog.create(activity, phone).apply {
                // Clearing the field on every dismiss lets the edit menu open a fresh dialog next
                // time.
                setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        this@VerifyPhoneFragment.dialog = null
                    }
                })

                setListener(countryPickerListener)
                // The field is assigned before show(), so the field already holds the dialog when
                // show() runs.
                this@VerifyPhoneFragment.dialog = this
                show()
            }
        }
    }

    override fun onVerified() {
        (activity as? OldRegistrationActivity)?.getShakeListener()
    }

    /**
     * This is an inner class, so it can reach the fragment's state, code watcher and dialog field
     * after the network call returns.
     */
    private inner class PhoneUpdateListener(
        private val phone: PhoneNumber,
        private val dialogHelper: DialogHelper
    ) : UpdatePhoneRequest.Listener() {
        override fun onSuccess(data: UpdatePhoneRequest.ResponseData?) {
            state?.phone = phone

            clearPinCode()
            // After the number changes, the code watcher is reset and set to READY_FOR_RESEND, so
            // a code can be requested for the new number.
            codeStateWatcher.apply {
                reset()
                state = CodeStateWatcher.State.READY_FOR_RESEND
            }

            refreshScreen()

            dialogHelper.dismissSafely()
            // dismissSafely is followed by clearing the field, so later picker results are not
            // sent to the closed dialog.
            dialog = null
        }
    }
}
