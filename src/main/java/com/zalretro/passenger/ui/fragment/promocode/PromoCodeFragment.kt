/*
 * Entry screen of the promo code flow that loads the passenger's codes and decides what to show.
 * The add-code row and the free-rides button stay hidden until the list request reports back. A
 * non-empty list hands control to the host PromoCodeActivity in the list state, while an empty
 * list or a failure reveals the two entry points instead. Tapping either one asks the activity to
 * switch to the add-code or the free-rides state.
 */
package com.zalretro.passenger.ui.fragment.promocode

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalretro.common.util.StringHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.network.promocode.GetPromoCodeListRequest
import com.zalretro.passenger.controller.promocode.GetPromoCodeListController
import com.zalretro.passenger.model.config.remote.features.FeatureConfig
import com.zalretro.passenger.promo.PromoCode
import com.zalretro.passenger.ui.activity.promocode.PromoCodeActivity
import com.zalretro.passenger.ui.activity.promocode.PromoCodeActivity.PromoCodeState
import com.zalretro.passenger.ui.view.SplytButton
import fr.airweb.lestaxisbleus.R

class PromoCodeFragment : BasePromoCodeFragment() {

    private lateinit var promoCodeLayout: View
    private lateinit var freeRidesButtonView: SplytButton

    private val promoListListener = object : GetPromoCodeListRequest.Listener() {
        override fun onSuccess(responseData: GetPromoCodeListRequest.ResponseData) {
            showPromoCodes(responseData.getAllPromoCodes())
        }

        // The entry points are revealed before the base listener's failure handling runs, so a
        // failed load still shows them.
        override fun onFailure(e: NetworkException?): Boolean {
            showLayouts()
            return super.onFailure(e)
        }
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        findTextView(R.id.add_promocode_textview)?.text = StringHelper.capitalizeWords(
            getString(R.string.promo_code_add_hint)
        )

        promoCodeLayout = (rootView.findViewById<View>(R.id.add_promocode) as? View)!!
        promoCodeLayout.setOnClickListener { showState(PromoCodeState.STATE_ADD_CODE) }

        setupFreeRidesButton()

        // Hiding first keeps the entry points out of view until loadPromoCodes reports back.
        setLayoutsVisible(false)
        loadPromoCodes()
    }

    private fun setupFreeRidesButton() {
        freeRidesButtonView = (rootView.findViewById<View>(R.id.get_free_rides) as? SplytButton)!!
        freeRidesButtonView.text = StringHelper.capitalizeWords(
            getString(R.string.promo_code_free_rides_title)
        )
        freeRidesButtonView.setOnClickListener { showState(PromoCodeState.STATE_RIDES) }
    }

    private fun setLayoutsVisible(visible: Boolean) {

        ViewUtils.setVisibleOrGone(promoCodeLayout, visible)
        // Views are set to gone, not hidden. The free-rides button needs both visible true and the
        // referral feature flag, so with the flag off it stays gone even after showLayouts.
        ViewUtils.setVisibleOrGone(freeRidesButtonView, visible && FeatureConfig.isReferralPromoCodeFeatureEnabled())
    }

    private fun loadPromoCodes() {
        val controller = GetPromoCodeListController(activity, promoListListener)
        controller.fetch()
    }

    /**
     * For example, a list with two codes goes to the activity's list state along with those codes,
     * while null or an empty list keeps the user here.
     */
    private fun showPromoCodes(allPromos: List<PromoCode>?) {
        if (!allPromos.isNullOrEmpty()) {
            showState(PromoCodeState.STATE_LIST_OF_CODES, allPromos)
        } else {
            // no promo codes yet: offer adding one or getting free rides
            showLayouts()
        }
    }

    private fun showLayouts() {
        setLayoutsVisible(true)
    }

    /**
     * Does nothing when the host is not a PromoCodeActivity; in this class promos is passed only
     * for the list state.
     */
    private fun showState(state: PromoCodeState, promos: List<PromoCode>? = null) {
        (activity as? PromoCodeActivity)?.showState(state, promos)
    }

    override val title: String get() {
        return getString(R.string.promo_code_title)
    }

    override val layoutId: Int get() {
        return R.layout.fragment_promo_code
    }
}
