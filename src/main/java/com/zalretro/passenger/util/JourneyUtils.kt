/*
 * Marks a driver as in a journey and sets its location from the journey when one is present, with
 * the journey's prediction polyline attached; a null driver does nothing.
 */
package com.zalretro.passenger.util

import com.zalretro.passenger.model.JourneyProgress
import com.zalretro.passenger.model2.Driver

object JourneyUtils {

    fun applyJourneyState(driver: Driver?, journey: JourneyProgress?) {
        if (driver == null) return
        val position = journey?.driverLocation ?: driver.getLocation()
        position.polyline = journey?.predictionPolyline
        driver.isInJourney = true
        driver.setLocation(position)
    }
}
