package com.zalretro.passenger.ui.activity.payment

import android.os.Bundle
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.payment.PaymentViewFragment
import fr.airweb.lestaxisbleus.R

/**
 * Shows one payment method (it can be deleted there); after a change the list is told to reload.
 */
class PaymentViewActivity : BaseActivity() {

    class Args(var paymentMethod: PaymentMethod? = null)

    override fun getLayoutResId(): Int = R.layout.activity_generic_fragment_toolbar

    override fun shouldShowUpButton(): Boolean = true

    override fun createMainFragment(savedInstanceState: Bundle?): ScreenFragment =
        PaymentViewFragment().also { it.putSharedArgument(getResult<Args>() ?: Args()) }

    /** Reloads the profile, then closes with [RESULT_CHANGED] so the list shows the current methods. */
    fun refresh() {
        loadProfile { _, _ ->
            setResult(RESULT_CHANGED)
            finish()
        }
    }

    companion object {
        const val RESULT_CHANGED = 3245
    }
}
