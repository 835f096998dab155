package com.zalretro.common.marker

import com.google.android.gms.maps.model.LatLng
import java.util.LinkedList

/**
 * A queue of values to be used until given locations are reached. Each value is paired
 * with the location up to which it applies; once that location is reached, the next
 * value in the queue takes over.
 */
class WaypointQueue(private val defaultValue: Double) {

    private val steps = LinkedList<Step>()

    class Step(val distance: Double, val untilLocation: LatLng)

    /**
     * Add a new distance value along with the location until which it is valid.
     * Zero values are ignored.
     */
    fun addStep(distance: Double, untilLocation: LatLng) {
        // A zero value is never queued, so valueAt can never return 0.0 from a step.
        if (distance != 0.0) {
            steps.addLast(Step(distance, untilLocation))
        }
    }

    /**
     * Return the current value for the given location, or the default value when the queue
     * is empty. If this location equals the location of the current step, the queue moves on
     * to the next step.
     */
    fun valueAt(location: LatLng): Double {
        // A step's value is still returned on the call that reaches its location. With steps (5,
        // A) and (8, B): X gives 5, A gives 5, and then X gives 8.
        steps.peekFirst()?.let { currentStep ->
            if (currentStep.untilLocation == location) {
                steps.removeFirst()
            }
            return currentStep.distance
        }

        return defaultValue
    }

    /**
     * Clear all distances being tracked.
     */
    fun clear() {
        steps.clear()
    }
}
