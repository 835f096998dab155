/*
 * Modal screen where the user types a promo code. createIntent packs the initial code and the
 * keyboard flag into PromoCodeArguments and attaches them with SharedObjectHelper. createFragment
 * reads them back and passes them to EnterPromoCodeFragment. PromoCodeResult holds a single code
 * string.
 */
package com.zalretro.passenger.ui.activity.modal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.modal.EnterPromoCodeFragment
import fr.airweb.lestaxisbleus.R

class EnterPromoCodeActivity : BaseActivity() {

    override fun createMainFragment(savedInstanceState: Bundle?): ScreenFragment {
        return createFragment(savedInstanceState)
    }

    protected fun createFragment(savedInstanceState: Bundle?): BasePassengerFragment {
        // The arguments are read when the fragment is built, not in onCreate as in the picker
        // screens.
        val arguments = getResult<PromoCodeArguments>()
        val fragment = EnterPromoCodeFragment()
        fragment.putSharedArgument(arguments)
        return fragment
    }

    override fun getDefaultTitle() = getString(R.string.promo_code_enter_title)

    override fun getLayoutResId() = R.layout.activity_modal_dark

    class PromoCodeArguments(val initialCode: String = "", val showKeyboard: Boolean = false)

    class PromoCodeResult(val promoCode: String)

    companion object {

        fun createIntent(
            context: Context,
            initialCode: String?,
            showKeyboard: Boolean
        ): Intent {
            // A null initial code becomes an empty string, so the arguments never hold null.
            val arguments = PromoCodeArguments(initialCode ?: "", showKeyboard)
            return SharedObjectHelper.createIntentWithSharedObject(context, EnterPromoCodeActivity::class.java, arguments)
        }
    }
}
