/*
 * Shows the driver of a ride (photo, name and car details) and reports taps on the call area to a
 * delegate. The constructor inflates the layout and fills the lateinit view fields before any
 * setter can run. After that, each assignment to journey rebinds the views from that ride's
 * driver.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

class BookingPickupInfoView : LinearLayout {

    interface Delegate {
        fun onClicked(view: BookingPickupInfoView)
    }

    /**
     * Assigning null leaves the previously shown driver on screen, because bindData skips a null
     * ride. A ride with a null driver sets both texts to null.
     */
    var journey: Ride? = null
        set(value) {
            field = value
            bindData()
        }

    var delegate: Delegate? = null

    private lateinit var textDriverName: TextView
    private lateinit var textCarDetails: TextView
    private lateinit var userPhotoImageView: UserPhotoImageView

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        View.inflate(context, R.layout.view_booking_pickup_info, this)
        textDriverName = findViewById<View>(R.id.text_driver_name) as TextView
        textCarDetails = findViewById<View>(R.id.text_driver_car) as TextView
        userPhotoImageView = findViewById<View>(R.id.image_profile_photo) as UserPhotoImageView
        // The delegate is notified before the analytics event is recorded. With no delegate set,
        // only the event is tracked.
        findViewById<View>(R.id.view_call).setOnClickListener {
            delegate?.onClicked(this)
            AnalyticsTracker.trackEvent(R.string.anl_event_call_driver)
        }
    }

    private fun bindData() {
        journey?.let {
            val driver = it.getDriver()
            userPhotoImageView.setUser(driver)
            textDriverName.text = driver?.fullName
            textCarDetails.text = driver?.carDetailString
        }
    }
}
