/*
 * Opens the promo code flow in the state carried by the launching intent as a shared object. Args
 * are read before super.onCreate. STATE_NONE and STATE_ADD_CODE show a fragment here.
 * STATE_LIST_OF_CODES hands over to PromoCodeListActivity and finishes inside showState.
 * STATE_RIDES launches the list activity in free-rides state, and onCreate then finishes this one.
 */
package com.zalretro.passenger.ui.activity.promocode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.passenger.promo.PromoCode
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.SlideBookingFragment
import com.zalretro.passenger.ui.fragment.promocode.AddPromoCodeFragment
import com.zalretro.passenger.ui.fragment.promocode.PromoCodeFragment
import fr.airweb.lestaxisbleus.R

class PromoCodeActivity : BaseActivity() {

    /**
     * Null when the intent carries no PromoCodeArgs; showState then returns early and no fragment
     * is shown.
     */
    private var args: PromoCodeArgs? = null

    override fun getLayoutResId(): Int =
        R.layout.activity_generic_fragment_toolbar

    override fun usesStatusBarColor(): Boolean =
        true

    override fun shouldShowUpButton(): Boolean =
        true

    override fun onCreate(bundle: Bundle?) {
        args = getResult<PromoCodeArgs>()
        super.onCreate(bundle)
        showState(args?.state)
        // Only onCreate finishes for STATE_RIDES, so a later showState(STATE_RIDES) call launches
        // the list but leaves this activity open.
        if (args?.state == PromoCodeState.STATE_RIDES) {
            finish()
        }
    }

    /**
     * list is used only for STATE_LIST_OF_CODES; null is passed on as an empty list.
     */
    fun showState(state: PromoCodeState?, list: List<PromoCode>? = null) {
        if (state == null) {
            return
        }
        when (state) {
            PromoCodeState.STATE_NONE -> showFragmentWith(PromoCodeFragment(), SlideBookingFragment())
            PromoCodeState.STATE_ADD_CODE -> showFragmentWith(AddPromoCodeFragment(), SlideBookingFragment())
            PromoCodeState.STATE_LIST_OF_CODES -> {
                // This activity finishes right after launching the list, so it is not left under
                // it.
                PromoCodeListActivity.launch(this, PromoCodeListActivity.PromoCodeListState.STATE_LIST_OF_CODES, list ?: emptyList())
                finish()
            }
            PromoCodeState.STATE_RIDES -> {
                PromoCodeListActivity.launch(this, PromoCodeListActivity.PromoCodeListState.STATE_GET_FREE_RIDES)
            }
        }
    }

    enum class PromoCodeState {
        STATE_NONE, STATE_ADD_CODE, STATE_LIST_OF_CODES, STATE_RIDES
    }

    /**
     * The default is never used by launch, which always passes a state.
     */
    private class PromoCodeArgs(val state: PromoCodeState = PromoCodeState.STATE_NONE)

    companion object {
        fun launch(context: Context, state: PromoCodeState) {
            val intent = Intent(context, PromoCodeActivity::class.java)
            // The state travels as a shared object on the intent, not as a plain extra, and is
            // read back by getResult in onCreate.
            SharedObjectHelper.putSharedObject(intent, PromoCodeArgs(state))
            context.startActivity(intent)
        }
    }
}
