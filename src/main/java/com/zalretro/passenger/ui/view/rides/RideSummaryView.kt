/*
 * Compound ride-summary view: it inflates view_ride_summary into itself, caches the children in
 * fields, and redraws them from journey each time that property is set. refresh reads the ride's
 * active passenger group and the cached passenger. From them it fills day, date, pickup and
 * drop-off times, addresses, payment text, the cancelled banner and the ride-type icon. Subclasses
 * reuse the protected fields and the bindAddress and setRideTypeIcon helpers, and may override
 * refresh. The layout must be inflated, as init does, before any refresh runs, because refresh
 * reads the lateinit fields.
 */
package com.zalretro.passenger.ui.view.rides

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.common.util.TextUtils2
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.model.RideType
import com.zalretro.passenger.booking.estimate.Journey
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.util.DateFormatting
import com.zalretro.passenger.util.RideHelper
import fr.airweb.lestaxisbleus.R
import java.util.Date

open class RideSummaryView : LinearLayout {

    @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    /**
     * Setting null leaves the other texts as they were, but empties the fare, hides the cancelled
     * banner and shows the pool icon.
     */
    var journey: Ride? = null
        set(value) {
            field = value
            refresh()
        }

    /**
     * Protected so subclasses can hide or fill these views; every lateinit view field is assigned
     * in inflateLayout.
     */
    protected lateinit var viewCancelled: View

    protected lateinit var textRideDay: TextView

    protected lateinit var textRideDate: TextView

    protected lateinit var textPickupTime: TextView

    protected lateinit var textPickupAddress: TextView

    protected lateinit var textPickupAddressDetail: TextView

    protected lateinit var textDropoffTime: TextView

    protected lateinit var textDropoffAddress: TextView

    protected lateinit var textDropoffAddressDetail: TextView

    private lateinit var textFare: TextView

    private lateinit var textCancelled: TextView

    private lateinit var imageRideType: ImageView

    init {
        inflateLayout()
    }

    protected fun inflateLayout() {
        // Attaches the layout's children to this view, so the findViewById lookups below find
        // them.
        inflate(context, R.layout.view_ride_summary, this)
        viewCancelled = findViewById(R.id.view_cancelled)
        textCancelled = findViewById(R.id.text_cancelled) as TextView
        imageRideType = findViewById(R.id.image_ride_type) as ImageView
        textRideDay = findViewById(R.id.text_ride_day) as TextView
        textRideDate = findViewById(R.id.text_ride_date) as TextView
        textPickupTime = findViewById(R.id.text_ride_time_start) as TextView
        textPickupAddress = findViewById(R.id.text_pickup_address) as TextView
        textPickupAddressDetail = findViewById(R.id.text_pickup_address_detail) as TextView
        textDropoffTime = findViewById(R.id.text_ride_time_finish) as TextView
        textDropoffAddress = findViewById(R.id.text_dropoff_address) as TextView
        textDropoffAddressDetail = findViewById(R.id.text_dropoff_address_detail) as TextView
        textFare = findViewById(R.id.text_fare) as TextView
    }

    protected open fun refresh() {
        // These defaults apply when there is no journey or no active passenger group: no state,
        // not cancelled, empty payment text.
        var groupState: Journey.JourneyState? = null
        var isCancelled = false
        var paymentText = ""

        journey?.let { journey ->
            val passenger = ApplicationStateCache.getPassenger()

            journey.activeJourneyPassengerGroup?.let { passengerGroup ->
                groupState = passengerGroup.state
                isCancelled = passengerGroup.isCancelledState

                val pickupDate: String? = passengerGroup.pickup?.date?.let {
                    DateFormatting.formatTime(it)
                }

                val dropoffDate: String? = passengerGroup.dropoff?.date?.let {
                    DateFormatting.formatTime(it)
                }

                // Falls back to the current time when the ride has no creation date, so day and
                // date still show a value.
                val dateCreated = journey.getDateCreated() ?: Date()

                textRideDay.text = DateFormatting.formatDay(dateCreated)
                textRideDate.text = DateFormatting.formatDate(dateCreated)
                textPickupTime.text = pickupDate
                textDropoffTime.text = dropoffDate
                // Missing addresses become empty strings before they are split.
                bindAddress(passengerGroup.pickup?.address.orEmpty(), textPickupAddress, textPickupAddressDetail)
                bindAddress(passengerGroup.dropoff?.address.orEmpty(), textDropoffAddress, textDropoffAddressDetail)

                // A null payment text is shown as empty.
                paymentText = RideHelper.getPassengerPaymentText(passengerGroup, passenger) ?: ""
            }
        }

        textFare.text = paymentText
        ViewUtils.setVisibleOrGone(viewCancelled, isCancelled)
        textCancelled.setText(cancelledTextRes(groupState))
        // A null journey compares unequal to CLASSIC, so the pool icon is shown.
        setRideTypeIcon(journey?.getType() == RideType.CLASSIC)
    }

    /**
     * NO_SHOW gets its own text; every other state, including null, gets the generic cancelled
     * text.
     */
    private fun cancelledTextRes(state: Journey.JourneyState?) =
        when (state) {
            Journey.JourneyState.NO_SHOW -> R.string.ride_history_state_no_show
            else -> R.string.ride_history_state_cancelled
        }

    protected fun setRideTypeIcon(isClassic: Boolean) {
        val isClassicIcon = if (isClassic) R.drawable.icon_classic_dark else R.drawable.icon_pool_dark

        imageRideType.setImageDrawable(
            ContextCompat.getDrawable(context, isClassicIcon)
        )
    }

    /**
     * Splits one address string with TextUtils2.splitOnComma, putting the first part in short and
     * the second in detail.
     */
    protected fun bindAddress(address: String, short: TextView, detail: TextView) {
        val addressLineAndDetail = TextUtils2.splitOnComma(address)
        short.text = addressLineAndDetail.first
        detail.text = addressLineAndDetail.second
    }
}
