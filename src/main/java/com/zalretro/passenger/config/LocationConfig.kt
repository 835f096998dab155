package com.zalretro.passenger.config

import android.content.Context
import com.zalretro.common.location.LocationDefaults
import com.zalretro.common.model.LocationPriority
import fr.airweb.lestaxisbleus.R

/**
 * Location settings: the request priority and the map's default position (from resources).
 */
object LocationConfig {

    val ACCURACY: LocationPriority = LocationDefaults.priority

    /**
     * Read from resources on each call; throws NumberFormatException if the string is not a
     * decimal number.
     */
    fun getDefaultLatitude(context: Context): Double = context.getString(R.string.default_latitude).toDouble()

    fun getDefaultLongitude(context: Context): Double = context.getString(R.string.default_longitude).toDouble()
}
