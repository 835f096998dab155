/*
 * Shows a summary of a booked upcoming ride taken from prebookJourney, reusing the parent's
 * inflated views and helpers. Assigning prebookJourney re-runs refresh. That refresh always shows
 * the cancel button, hides the cancelled banner, and fills day, date, pickup time and addresses in
 * the ride's own time zone. Taps on the cancel button are forwarded to delegate.
 */
package com.zalretro.passenger.ui.view.rides

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.zalretro.passenger.journey.Journey
import com.zalretro.passenger.util.DateFormatting
import fr.airweb.lestaxisbleus.R
import java.util.TimeZone

class RideFutureSummaryView : RideSummaryView {

    @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    /**
     * Looked up on first use, which comes after the parent's init has inflated the layout; the
     * lazy is unsynchronised, so first access must come from one thread.
     */
    private val cancelButton: View by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.view_ride_summary_cancel)
    }

    var prebookJourney: Journey? = null
        set(value) {
            field = value
            refresh()
        }

    var delegate: (() -> Unit)? = null

    override fun refresh() {
        cancelButton.visibility = View.VISIBLE
        viewCancelled.visibility = View.GONE
        cancelButton.setOnClickListener {
            delegate?.invoke()
        }

        prebookJourney?.run {
            // A missing zone id falls back to the device's default zone.
            val timeZone =
                timeZone?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()

            departureTime?.let {
                textRideDay.text = DateFormatting.formatDay(it, timeZone)
                textRideDate.text = DateFormatting.formatDate(it, timeZone)
                textPickupTime.text = DateFormatting.formatTime(it, timeZone)
            }

            // Addresses come only from the first group, and fare and drop-off time are left as
            // they were.
            driverLookup?.groups?.get(0)?.run {
                bindAddress(pickup?.address.orEmpty(), textPickupAddress, textPickupAddressDetail)

                bindAddress(dropoff?.address.orEmpty(), textDropoffAddress, textDropoffAddressDetail)
            }
        }

        // The classic icon is shown whatever the journey holds.
        setRideTypeIcon(true)
    }
}
