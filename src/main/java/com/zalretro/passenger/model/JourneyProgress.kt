package com.zalretro.passenger.model

import com.google.gson.annotations.SerializedName
import com.zalretro.network.c.Response
import com.zalretro.passenger.map.overlay.RoutePolyline
import com.zalretro.passenger.model2.DriverPosition
import kotlin.math.ceil

/**
 * The progress of the current journey (`passenger.journey.current.progress`): where the driver is,
 * the predicted route and the times (seconds) to the pickup and to the end of the journey.
 */
class JourneyProgress : Response {
    @SerializedName("driver_location")
    var driverLocation: DriverPosition? = null

    @SerializedName("prediction_polyline")
    var predictionPolyline: RoutePolyline? = null

    @SerializedName("pickup_eta")
    var pickupEtaSeconds: Int? = null

    @SerializedName("journey_eta")
    var journeyEtaSeconds: Int? = null

    /** Minutes to the pickup, rounded up. */
    val pickupEta: Int
        get() = toMinutes(pickupEtaSeconds)

    /** Minutes to the end of the journey, rounded up. */
    val journeyEta: Int
        get() = toMinutes(journeyEtaSeconds)

    private fun toMinutes(seconds: Int?): Int = ceil((seconds ?: 0) / 60.0).toInt()
}
