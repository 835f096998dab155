/*
 * Hosts the add-card form and acts as its ResultCallback. A card added directly comes back through
 * onResult. A server message instead opens ThreeDSActivity, whose OK result carries the new method
 * back into onResult. Either way the method is returned under KEY_ADDED_METHOD with RESULT_ADDED.
 * onDismiss closes the screen without a result.
 */
package com.zalretro.passenger.ui.activity.payment

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.controller.callback.ResultCallback
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.payment.AddCardFragment
import fr.airweb.lestaxisbleus.R

/**
 * Adds a card (with 3-D Secure when the server asks for it) and returns the new payment method to the caller,
 * under [KEY_ADDED_METHOD] and as the result's shared object, with the result code [RESULT_ADDED].
 */
class PaymentAddActivity : BaseActivity(), ResultCallback {

    override fun getLayoutResId(): Int = R.layout.activity_generic_fragment_toolbar

    override fun shouldShowUpButton(): Boolean = true

    override fun createMainFragment(savedInstanceState: Bundle?): ScreenFragment =
        AddCardFragment().also { it.putSharedArgument(AddCardFragment.Args(false)) }

    /**
     * The method is returned twice: once as the shared result object and once as an extra under
     * KEY_ADDED_METHOD, so callers can read either.
     */
    override fun onResult(result: PaymentMethod) {
        val intent = createResultIntent(result)
        intent.putExtra(KEY_ADDED_METHOD, result)
        setResult(RESULT_ADDED, intent)
        finish()
    }

    override fun onMessage(title: String, message: String) {
        // The title and message strings become ThreeDSActivity's redirect URL and return URL. Its
        // result arrives in onActivityResult under REQUEST_3DS.
        ThreeDSActivity.start(this, title, message, REQUEST_3DS, KEY_ADDED_METHOD)
    }

    override fun onDismiss() {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the 3-D Secure screen is used. Any other outcome keeps this
        // screen open. A result without a shared PaymentMethod does nothing.
        if (requestCode == REQUEST_3DS && resultCode == Activity.RESULT_OK) {
            SharedObjectHelper.getSharedObject<PaymentMethod>(data)?.let { onResult(it) }
        }
    }

    companion object {
        const val KEY_ADDED_METHOD = "KEY_ADDED_METHOD"
        const val RESULT_ADDED = 605
        private const val REQUEST_3DS = 605

        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, PaymentAddActivity::class.java), requestCode)
        }

        fun launch(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.activity, PaymentAddActivity::class.java), requestCode)
        }
    }
}
