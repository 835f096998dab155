/*
 * Extends the shared rating view with the driver's car name and registration. It hooks into the
 * base class's layout, init, preview and binding steps.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.zalretro.passenger.model2.Driver
import fr.airweb.lestaxisbleus.R

class DriverStatsView : UserRatingView<Driver> {

    private lateinit var mCarName: TextView
    private lateinit var mCarNumber: TextView

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override val layoutRes: Int
        get() = R.layout.view_user_stats_driver

    /**
     * Each override here calls its base version first. In this one, the base init runs before the
     * car fields are looked up.
     */
    override fun initViews() {
        super.initViews()
        mCarName = findViewById<View>(R.id.car) as TextView
        mCarNumber = findViewById<View>(R.id.car_number) as TextView
    }

    /**
     * While previewing, fixed sample text is shown in place of a real car.
     */
    override fun showPreview() {
        super.showPreview()
        mCarName.text = "Bentley Continental"
        mCarNumber.text = "x999xx 750"
    }

    override fun bindRating() {
        super.bindRating()
        // A null user or a null car sets both car fields to null text.
        val car = user?.getCar()
        mCarName.text = car?.getFullName()
        mCarNumber.text = car?.getRegistration()
    }
}
