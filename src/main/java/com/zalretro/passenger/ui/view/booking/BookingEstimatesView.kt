/*
 * Shows a ride estimate as a fare, a fare description, a pickup ETA and a journey duration in an
 * inflated layout. Both the estimate setter and setHidePickupEta rerun updateViews, so either can
 * be set first. While estimate is null, nothing is written and earlier values stay. In layout edit
 * mode nothing is inflated and the child views stay null, which is why every access is null-safe.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.booking.estimate.Estimate2 as Estimate
import com.zalretro.passenger.booking.types.PricingType
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.EstimateFormatter
import fr.airweb.lestaxisbleus.R

class BookingEstimatesView : LinearLayout {
    private var fareText: TextView? = null

    private var pickupEtaText: TextView? = null

    private var rideTimeText: TextView? = null

    private var fareDescriptionText: TextView? = null

    private var pickupContainer: View? = null

    private var journeyEtaContainer: View? = null

    /**
     * Contains the estimate data to show.
     */
    var estimate: Estimate? = null
        set(estimate) {
            field = estimate
            updateViews()
        }

    private var hidePickupEta = false

    /**
     * Whether the ETA for the driver arrival should hide or not.
     */
    fun setHidePickupEta(hidePickupEta: Boolean) {
        this.hidePickupEta = hidePickupEta
        updateViews()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    /**
     * Initialises this view using the `view_ride_details_driver_fare` layout.
     */
    fun initViews() {
        if (!isInEditMode) {
            View.inflate(context, R.layout.view_ride_details_driver_fare, this)
            fareText = findViewById<View>(R.id.text_fare) as TextView
            pickupContainer = findViewById(R.id.view_pickup_container)
            journeyEtaContainer = findViewById(R.id.view_journey_eta_container)
            pickupEtaText = findViewById<View>(R.id.text_pickup_eta) as TextView
            rideTimeText = findViewById<View>(R.id.text_ride_time) as TextView
            fareDescriptionText = findViewById<View>(R.id.text_fare_description) as TextView
        }
    }

    /**
     * Updates the items in this view based on the new [estimate].
     */
    private fun updateViews() {
        val estimate = estimate
        if (estimate != null) {
            fareDescriptionText?.setText(EstimateFormatter.getFareStringRes(estimate))
            setPrice(estimate)
            setPickupEta(estimate)
            setJourneyEta(estimate)
        }
    }

    /**
     * Formats and populates the cost item.
     */
    private fun setPrice(estimate: Estimate) {
        // Uses the pricing type of the active journey's passenger group when the cache holds one.
        // If any link in that chain is null, it falls back to AppConfig.getSelectedPricing().
        val pricingType : PricingType = JourneyCache.get()?.activeJourneyPassengerGroup?.configuration?.pricingType ?: AppConfig.getSelectedPricing()
        fareText?.text = EstimateFormatter.formatFare(estimate, pricingType)
    }

    /**
     * Formats and populates the pickup eta item.
     */
    private fun setPickupEta(estimate: Estimate) {
        // The container shows only if the estimate has a pickup ETA and hiding is off. For
        // example, hasPickupEta true with hidePickupEta true leaves it hidden. The text is still
        // refreshed whenever an ETA exists.
        val hasPickupEta = estimate.hasPickupEta()
        if (pickupContainer != null) {
            ViewUtils.setVisibleOrHidden(pickupContainer!!, hasPickupEta && !hidePickupEta)
        }
        if (hasPickupEta) {
            val pickupEta = EstimateFormatter.formatPickupEta(estimate)
            pickupEtaText?.text = pickupEta
        }
    }

    /**
     * Formats and populates the journey duration item.
     */
    private fun setJourneyEta(estimate: Estimate) {
        // This follows the same pattern as the pickup ETA, without a hide flag. Container
        // visibility tracks hasDuration, and the text is rewritten only when a duration exists, so
        // an earlier duration stays in the hidden view.
        val hasDuration = estimate.hasDuration()
        if (journeyEtaContainer != null) {
            ViewUtils.setVisibleOrHidden(journeyEtaContainer!!, hasDuration)
        }
        if (hasDuration) {
            val duration = EstimateFormatter.formatDuration(estimate)
            rideTimeText?.text = duration
        }
    }
}
