/*
 * Drives the action area of a classic match card. Init sets the order label and the brand stripe.
 * Each bind then fills the partner header, price, timing and discount or Facebook button from the
 * match's ride and the card's quote. The payment getters derive their results from the selected
 * configuration's on-board cash and card flags.
 */
package com.zalretro.passenger.ui.view.matching.action

import android.view.View
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.booking.types.PaymentType
import com.zalretro.passenger.booking.estimate.RideQuote
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.ride.model.RideSelection
import com.zalretro.passenger.ui.view.matching.callback.ClassicMatchHolder
import com.zalretro.passenger.ui.view.matching.model.ClassicMatch
import com.zalretro.passenger.ui.view.matching.model.MatchKind
import com.zalretro.passenger.ui.view.matching.model.PoolMatch
import com.zalretro.passenger.util.EstimateFormatter
import com.zalretro.passenger.util.RideHelper
import fr.airweb.lestaxisbleus.R

/**
 * Action holder for ordering a classic match
 */
open class OrderMatchActionHolder(frame: View, card: ClassicMatchHolder, hideFacebookCard: Boolean) :
        AbstractMatchingCard<ClassicMatch, ClassicMatchHolder>(frame, card, hideFacebookCard) {
    /**
     * Assigned to onClickAction when the discount button is shown. It dismisses any dialog
     * fragment and then hides the card.
     */
    private val onOrderClick = {
        card.activity.dismissDialogFragment()
        card.onHidden()
    }

    init {
        confirmButton.setText(R.string.matching_action_order)
        frame.findViewById<View>(R.id.brand_stripe).visibility = View.VISIBLE
        frame.findViewById<View?>(R.id.mutual_friends_frame)?.visibility = View.GONE
        header.setRating(0f)
    }

    /**
     * A null quote passes a null estimate to the formatter, together with the selected pricing.
     */
    private fun updatePrice() {
        val quote = card.rideQuote
        val text = EstimateFormatter.formatFare(quote?.estimate, getSelectedPricing())

        priceTimeHolder.setPrice(text)
    }

    private fun updateDiscountButton() {
        // Returns early unless refreshPaymentView returns true and the Facebook card is shown.
        if (!refreshPaymentView() || hideFacebookCard()) return
        val poolMatch = card.matchAdapter.findItemOfKind(MatchKind.MATCH_KIND_POOL) as? PoolMatch

        // With no pool match in the adapter, the button offers the Facebook option instead of a
        // discount.
        if (poolMatch == null) {
            if (!hideFacebookCard()) {
                updateFacebookButton()
            }
            return
        }

        val match = poolMatch.match
        val savingEstimate = match.estimates?.poolEstimate
        // The pool estimate's saving percent is inserted into the discount template; it is null
        // when the match has no pool estimate.
        actionButton.text = SplytApplication.getInstance()
            .getString(R.string.matching_discount_template, savingEstimate?.getSavingPercent())
            ?: "\u2026"
        setButtonTextSize(textSize)

        onClickAction = onOrderClick
    }

    /**
     * The ride and the card's quote must both be present, otherwise only the superclass binding
     * runs.
     */
    override fun bind(data: ClassicMatch) {
        super.bind(data)

        val ride = data.ride
            ?: return
        val quote = card.rideQuote
            ?: return

        updatePartnerHeader()
        updateRideTime(ride, quote)
        updateDiscountButton()
    }

    private fun updatePartnerHeader() {
        val partner = RideHelper.getPartnerInfo()
        header.setName(partner.displayName)

        var logoUrl = partner.logo

        if (logoUrl.isNullOrEmpty() || !RideSelection.isInOperatingArea()) {
            // the logo is only shown for a non-empty url inside the operating area
            logoUrl = null
        }

        header.setAvatarUrl(logoUrl)
    }

    private fun updateRideTime(ride: RideSelection, quote: RideQuote) {
        updatePrice()

        val futureRideTime = ride.futureRideTime
        // A null or zero future time counts as an immediate ride, and missing estimate values fall
        // back to 0.
        if (futureRideTime != null && futureRideTime != 0L) {
            priceTimeHolder.setTime(futureRideTime)
        } else {
            val estimate = quote.estimate
            val pickupEta = estimate?.getPickupEta() ?: 0
            val rideEta = estimate?.getDuration() ?: 0

            priceTimeHolder.setArrivalAndTravel(pickupEta, rideEta)
        }

        // The car and pricing choices are refreshed only while the action button is hidden.
        if (!showActionButton) {
            updateCarChoice()
            updatePricingChoice()
        }
        updateDiscountButton()
    }

    /**
     * Example: a configuration allowing card but not cash calls getPaymentMethodForClassic(true,
     * false). The local card below shadows the holder's card property.
     */
    override fun getSelectedPayment(): PaymentMethod? {
            val configuration = getSelectedConfiguration()
            val cash = configuration.isAllowPaymentOnBoardCash
            val card = configuration.isAllowPaymentOnBoardCard
            return ChoiceConfiguration.getPaymentMethodForClassic(card, cash)
        }

    override fun getPaymentMethodType(): PaymentType? {
            val configuration = getSelectedConfiguration()
            val cash = configuration.isAllowPaymentOnBoardCash
            val card = configuration.isAllowPaymentOnBoardCard

            return ChoiceConfiguration.getPaymentMethodTypeForClassic(card, cash)
        }

    /**
     * Comes from ChoiceConfiguration's shared last selection, not from this card's configuration.
     */
    override fun getPaymentMethodId(): String? =
        ChoiceConfiguration.lastSelectedPaymentId
}
