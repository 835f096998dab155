/*
 * Shows the pickup and dropoff addresses, plus a circular indicator with the remaining time, for a
 * ride whose active passenger group is on board. Callers set journey and then pass progress
 * updates through updateEta. The eta is stored on every update, but binding and the progress
 * animation run only while the ride reports the on-board state. The progress ratio reads the ride
 * from JourneyCache rather than from the journey field.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.common.view.CircleProgressView
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.model.JourneyProgress
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.util.LegalLinks
import fr.airweb.lestaxisbleus.R
import me.grantland.widget.AutofitHelper

class BookingProgressEtaView : LinearLayout {

    var journey: Ride? = null
        set(value) {
            field = value
            // Only the on-board state triggers a rebind. Setting any other ride, or null, leaves
            // the views as they were, and does not show an eta stored earlier.
            if (value?.isActiveGroupOnBoardState == true) bindData()
        }

    private var eta: JourneyProgress? = null
    var delegate: Delegate? = null

    private lateinit var viewProgress: CircleProgressView
    private lateinit var unitText: TextView
    private lateinit var textProgressTime: TextView
    private lateinit var textDropoff: TextView
    private lateinit var textPickup: TextView
    private lateinit var pickupAutofit: AutofitHelper
    private lateinit var dropoffAutofit: AutofitHelper

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        View.inflate(context, R.layout.view_booking_eta, this)
        viewProgress = findViewById<View>(R.id.view_circle_progress) as CircleProgressView
        unitText = findViewById<View>(R.id.text_progress_unit) as TextView
        textProgressTime = findViewById<View>(R.id.text_progress_time) as TextView
        textDropoff = findViewById<View>(R.id.text_dropoff_address) as TextView
        textPickup = findViewById<View>(R.id.text_pickup_address) as TextView
        pickupAutofit = AutofitHelper.create(textPickup)
        dropoffAutofit = AutofitHelper.create(textDropoff)
    }

    private fun bindData() {
        journey?.let {
            viewProgress.setBarGradient(LegalLinks.INSTANCE.colors)
            val group = it.activeJourneyPassengerGroup
            textPickup.text = group?.pickup?.formattedAddress ?: context.getString(R.string.generic_unknown)
            val dropoffAddress = group?.dropoff?.formattedAddress
            textDropoff.text = dropoffAddress
            // A tap listener is added only on binds where the dropoff address is null. Binds with
            // an address leave any earlier listener in place.
            if (dropoffAddress == null) textDropoff.setOnClickListener {
                delegate?.onClicked(this)
            }
        }
        // Shows an ellipsis until an eta has been received.
        textProgressTime.text = eta?.let { it.journeyEta.toString() } ?: "..."
    }

    private fun animateProgress(animate: Boolean) {
        JourneyCache.get()?.let {
            val group = it.activeJourneyPassengerGroup
            val estimate = group?.getEstimate()
            // Example: with 300 seconds left of a 600-second estimate, the ratio is 300 / 600 =
            // 0.5. Without an eta in seconds, the indicator is not touched.
            eta?.journeyEtaSeconds?.let { etaSeconds: Int ->
                // Share of the estimated duration still remaining; full when no estimate is known
                val value = etaSeconds.toFloat() / (estimate?.getDurationSeconds() ?: etaSeconds)
                if (animate) viewProgress.setValueAnimated(value) else viewProgress.value = value
            }
        }
    }

    /**
     * The eta is kept even when the ride is not on board, so a later call in the right state can
     * display it.
     */
    fun updateEta(eta: JourneyProgress?, animate: Boolean) {
        this.eta = eta
        if (journey?.isActiveGroupOnBoardState == true) {
            bindData()
            animateProgress(animate)
        }
    }

    abstract class Delegate {
        abstract fun onClicked(view: BookingProgressEtaView)
    }
}
