/*
 * Combines a name-and-photo view and a driver stats view into one panel. Setting driver passes the
 * same driver, or null, to both child views.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.zalretro.passenger.model2.Driver
import fr.airweb.lestaxisbleus.R

class DriverInfoView : FrameLayout {

    private lateinit var userNamePhotoView: UserNamePhotoView
    private lateinit var userStatsView: DriverStatsView
    /**
     * The setter relies on initViews having run in the constructor, so both child views exist
     * before any assignment.
     */
    var driver: Driver? = null
        set(value) {
            field = value
            bindData()
        }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        View.inflate(context, R.layout.view_ride_details_driver, this)
        // These casts throw if the layout's views with these ids are of another type.
        userNamePhotoView = findViewById<View>(R.id.view_driver_namephoto) as UserNamePhotoView
        userStatsView = findViewById<View>(R.id.view_user_stats) as DriverStatsView
    }

    private fun bindData() {
        userNamePhotoView.user = driver
        userStatsView.user = driver
    }
}
