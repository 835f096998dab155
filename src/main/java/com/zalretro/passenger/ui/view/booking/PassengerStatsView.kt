/*
 * Specializes UserStatsView for Passenger and adds only the code and XML constructors; the shown
 * body defines nothing else.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import com.zalretro.passenger.model2.Passenger

/**
 * View for showing passenger stats
 */
class PassengerStatsView : UserStatsView<Passenger> {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
