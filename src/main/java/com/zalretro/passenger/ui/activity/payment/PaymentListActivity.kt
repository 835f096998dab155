/*
 * Shows the passenger's payment methods in a fragment configured by PaymentListArgs. In selection
 * mode, picking a method closes the screen with RESULT_OK and a Result holding that method.
 */
package com.zalretro.passenger.ui.activity.payment

import android.app.Activity
import android.os.Bundle
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.payment.PaymentListFragment
import fr.airweb.lestaxisbleus.R

/**
 * The passenger's payment methods; in selection mode the picked one is returned as a [Result].
 */
class PaymentListActivity : BaseActivity() {

    /**
     * Handed to the list fragment as its shared argument. Every flag is false when the caller
     * passed no arguments.
     */
    class PaymentListArgs {
        var selectionMode = false
        var addOnStart = false
        var finishOnAdd = false
        var finishOnBackPressed = false
    }

    class Result(val paymentMethod: PaymentMethod)

    override fun getLayoutResId(): Int = R.layout.activity_generic_fragment_toolbar

    override fun shouldShowUpButton(): Boolean = true

    override fun createMainFragment(savedInstanceState: Bundle?): ScreenFragment =
        PaymentListFragment().also { it.putSharedArgument(getResult<PaymentListArgs>() ?: PaymentListArgs()) }

    fun selectPaymentMethod(paymentMethod: PaymentMethod) {
        // The choice travels as the result's shared object wrapped in Result, and the screen
        // closes at once.
        setResult(Activity.RESULT_OK, createResultIntent(Result(paymentMethod)))
        finish()
    }
}
