package com.zalretro.passenger.config

import android.content.Context
import fr.airweb.lestaxisbleus.R

/**
 * Fixed booking and display settings.
 */
object AppSettings {

    /** A ride starting later than this from now is booked in advance. */
    const val MIN_PREBOOKING_DELAY_MILLIS: Long = 30 * 60 * 1000L

    /** How long the driver search stays blocked once its screen has returned to the ride choice: until the next turn. */
    fun getPoolDelay(): Long = 0L

    /** Pixel size of the profile photos the app asks for and keeps. */
    fun profilePhotoSize(context: Context): Int = context.resources.getDimensionPixelSize(R.dimen.profile_photo_size)
}
