package com.zalretro.passenger.util

import java.text.DateFormat

/**
 * The formats of a scheduled ride's date and time.
 */
object DateFormats {

    fun dayFormat(): DateFormat = DateFormatter.futureRideDate

    fun hourFormat(): DateFormat = DateFormatter.futureRideTime

    fun inlineTimeFormat(): DateFormat = DateFormatter.futureRideFull
}
