/*
 * Moves a map marker along a route polyline one queued point at a time, and reports the path still
 * ahead after each step. The parent calls animateTo with a location fix and the route points. The
 * points are densified and held twice: once as a full copy for geometry checks, and once as a
 * queue that the steps consume. Each fix sets maxPoint to the polyline point nearest that fix and
 * adds a speed sample, which paces later steps. Each finished step sends the remaining path to the
 * PathListener and chains the next step, until the marker's target reaches maxPoint.
 */
package com.zalretro.common.marker

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.util.Log
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.zalretro.common.util.LatLngHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.marker.MarkerManager.MarkerItem
import unnamed.PolylineHelper
import java.util.LinkedList
import kotlin.math.max

internal class PolylineMarkerAnimator(private val polylineDelegate: PathListener, item: MarkerItem, marker: Marker) : BaseMarkerAnimator(item, marker) {
    // public:
    override fun pause() {}
    override fun resume() {}

    /**
     * Stops the running step and empties both point lists and the speed history, so a replacing
     * polyline starts from scratch; maxPoint, the last fixes and their times are kept.
     */
    override fun cancel() {
        cancelAnimation()

        if (pendingPoints != null) {
            pendingPoints!!.clear()
        }
        if (polylinePoints != null) {
            polylinePoints!!.clear()
        }
        distanceEstimator.clear()
    }

    // marker
    private val markerPosition: LatLng
        get() = marker.position

    // private:
    private fun cancelAnimation() {
        // Cancelling makes the listener from createAnimatorListener flag itself, so its end
        // callback does not chain another step.
        if (animator != null) {
            val writer = checkNotNull(animator)
            writer.cancel()
        }
        animator = null
    }

    // animation queue
    private var pendingPoints: LinkedList<LatLng>?=null
    /**
     * pendingPoints is the queue of points still to visit, head first; polylinePoints is a
     * separate full copy of the same route, used for coverage checks and for finding the point
     * nearest each fix.
     */
    private var polylinePoints: ArrayList<LatLng>?=null
    /**
     * Each new maxPoint adds a speed sample here; valueAt on a step's target gives the metres per
     * second that time that step.
     */
    private val distanceEstimator = WaypointQueue(MAX_DISTANCE_AVERAGE_METERS_PER_SECOND)
    private var currentLocation: LatLng?=null
    private var previousLocation: LatLng?=null
    private var currentTime: Long = 0L
    private var previousTime: Long = 0L
    /**
     * Polyline point nearest the latest fix; normal steps stop once the marker's target equals it.
     */
    private var maxPoint: LatLng?=null

    /**
     * Authoritative steps remove the head; forced steps only peek, so that point stays queued and
     * the next normal step targets it again.
     */
    private fun takeNextPoint(isAuthoritative: Boolean): LatLng? =
        when {
            isAuthoritative -> pendingPoints?.pollFirst()
            else -> pendingPoints?.peekFirst()
        }


    /**
     * First step of a new polyline: a forced move to the queue head. It faces along the first
     * queued segment when there are at least two points; otherwise it faces the direction of
     * travel.
     */
    private fun animateToNextPoint() {

        // TODO: keep track of last bearing

        val bearing: Float? =
            if (pendingPoints != null && pendingPoints!!.size > 1)
                ViewUtils.bearingBetween(pendingPoints!![0], pendingPoints!![1])
            else null

        // FIXME: All animations are forced, subsequent updates can have different speeds!
        animateTo(bearing, FORCED_ANIMATION_DURATION, true)
    }

    private fun scheduleNextAnimation() {
        animateTo(null, null, false)
    }

    /**
     * Runs one step: it cancels the current animator, picks the target, derives duration and
     * rotation, and hands them to animateBetween. Example: a 100 m step at 10 m/s with multiplier
     * 1 lasts 10000 ms; with multiplier 3 it lasts 3333 ms.
     */
    @Synchronized
    private fun animateTo(bearing: Float?, duration: Long?, forced: Boolean) {
        // Cancel any existing transition
        cancelAnimation()

        // Already at the maximum point: wait for the next update
        if (!forced && currentPosition != null && currentPosition == maxPoint) {
            // currentPosition is the target last passed to onTargetSet. When it equals maxPoint,
            // the marker has caught up with the latest fix, so chaining pauses until the parent's
            // next call moves maxPoint.
            Log.i(LOG_TAG, "Current point is maximum point, pending update...")
            return
        }

        // Get a new target, discard if invalid
        val startLocation: LatLng? = markerPosition
        val targetLocation: LatLng? = takeNextPoint(!forced)

        if (targetLocation == null || startLocation == null) {
            Log.i(LOG_TAG, "No point to animate to next.")
            return  // no points to animate to next
        }

        // Compute animation duration
        val distanceMeters = ViewUtils.distanceMeters(startLocation, targetLocation)
        val mps = distanceEstimator.valueAt(targetLocation) * getDistanceMultiplier(startLocation)
        val millis = duration ?: Math.round(distanceMeters / mps * 1000.0)

        // Snake the rotation
        var startRotation: Float = LatLngHelper.normalizeDegrees(marker.rotation - baseRotation)
        var targetRotation: Float = bearing ?: ViewUtils.bearingBetween(startLocation, targetLocation)
        val diff = targetRotation - startRotation
        // Picks the shorter turn. For start 10° and target 350°, diff is 340, so the target
        // becomes -10 and the marker turns 20°. For start 350° and target 10°, the start becomes
        // -10.
        if (diff > 180) targetRotation = -(360 - targetRotation) % 360
        else if (diff < -180) startRotation = -(360 - startRotation) % 360

        // Begin animation
        Log.i(LOG_TAG, String.format("Animate to (%.5f, %.5f) speed[%.5f] duration[%d]",
                targetLocation.latitude, targetLocation.longitude, mps, millis))
        animateBetween(startLocation, targetLocation, startRotation, targetRotation, millis)
    }

    /**
     * Returns 3.0 when the marker is more than 500 m from the latest fix, otherwise 1.0. Before
     * any fix, the distance counts as 0.
     */
    private fun getDistanceMultiplier(startLocation: LatLng): Double {
        val distanceFromCurrent =
            if (currentLocation != null) ViewUtils.distanceMeters(currentLocation!!, startLocation)
            else 0f

        // TODO: Consider other cases
        return if (distanceFromCurrent > MAX_DISTANCE_FROM_CURRENT_FACTOR) {
            Log.i(LOG_TAG, String.format("Marker is a long distance[%.2f] from actual location, increasing multiplier", distanceFromCurrent))
            MAX_DISTANCE_FROM_CURRENT_MULTIPLIER
        } else
            1.0
    }

    private fun onAnimationCompleted(currentPosition: LatLng) {
        Log.i(LOG_TAG, "Animation completed")

        cancelAnimation()

        // Fire update
        val sent = LinkedList(pendingPoints)
        // The listener gets the point just reached followed by the points still queued.
        sent.addFirst(currentPosition)
        polylineDelegate.onPathChanged(sent)

        // Chain next animation
        scheduleNextAnimation()
    }

    // called by parent
    override fun animateTo(currentLocation: LatLng, locationTime: Long, isAuthoritative: Boolean, mps: Double, points: List<LatLng>, polylineTimestamp: Long) {
        // On the first call there is no earlier fix, so the previous location and time equal the
        // current ones.
        previousTime = if (this.currentLocation != null) currentTime else locationTime
        previousLocation = if (this.currentLocation != null) this.currentLocation else currentLocation
        currentTime = locationTime
        this.currentLocation = currentLocation

        val newPolyline: LinkedList<LatLng> = PolylineHelper.densify(points, MIN_SEGMENT_LENGTH_METERS)
        if (polylinePoints == null) {
            // No polyline... Set it
            setPolyline(newPolyline)
        } else {
            // If the known polyline is covered by the new one, the queue and progress are kept.
            // Otherwise everything is cancelled and the new polyline restarts with a forced step.
            val isSubset = PolylineHelper.isCoveredBy(polylinePoints!!, newPolyline, MIN_SEGMENT_LENGTH_METERS)

            Log.i(LOG_TAG, String.format("Is new polyline a subset? %s", if (isSubset) "YES" else "NO"))

            if (!isSubset) {
                // New polyline... cancel and set
                cancel()
                setPolyline(newPolyline)
            }
        }

        // Update max speed point
        if (polylinePoints != null && polylinePoints!!.size != 0) {
            val polylineIndex: Int = PolylineHelper.nearestIndex(polylinePoints!!, currentLocation)
            val point = polylinePoints!![polylineIndex]
            // Compared by identity, so only a different point object counts as a new maximum and
            // adds a speed sample.
            if (point !== maxPoint) {
                maxPoint = point
                val estimatedSpeedMps: Double = PolylineHelper.averageSpeed(previousLocation!!, previousTime, point, currentTime, polylinePoints!!)
                // Speeds below 8 m/s are raised to 8; for example, an estimate of 5 m/s is stored
                // as 8.
                distanceEstimator.addStep(max(estimatedSpeedMps, MIN_DISTANCE_AVERAGE_METERS_PER_SECOND), point)
                Log.i(LOG_TAG, String.format("New max point (%.5f, %.5f)", point.latitude, point.longitude))
            }
        }

        // Schedule next animation
        if (!isAnimating) scheduleNextAnimation()
    }

    /**
     * The densified list itself becomes the queue and a copy is kept as the full route; the first
     * step starts at once.
     */
    private fun setPolyline(polyline: LinkedList<LatLng>) {
        polylinePoints = ArrayList(polyline)
        pendingPoints = polyline
        animateToNextPoint()
    }

    // implementation
    override fun onTargetSet(to: LatLng) {
        currentPosition = to
    }

    /**
     * Example: 2000 gives 5.0, and 200 gives the floor of 1.0.
     */
    override fun computeDuration(totalDistance: Long): Float =
        // TODO: Come up with a better duration formula
        max(1.0f, totalDistance / DEFAULT_ANIMATION_SPEED)


    /**
     * Each animation gets its own flag, so only a step that runs to its end calls
     * onAnimationCompleted and chains the next.
     */
    override fun createAnimatorListener(to: LatLng): AnimatorListenerAdapter {
        return object : AnimatorListenerAdapter() {
            private var cancelled = false

            override fun onAnimationCancel(animation: Animator?) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (!cancelled) onAnimationCompleted(to)
            }
        }
    }

    override fun setIcon(icon: BitmapDescriptor) {
        marker.setIcon(icon)
    }

    override fun setAnchor(x: Float, y: Float) {
        marker.setAnchor(x, y)
    }

    companion object {
        private const val LOG_TAG = "PolylineMarkerAnimator"

        // geometry
        private const val MIN_SEGMENT_LENGTH_METERS = 20.0

        // timing
        private const val FORCED_ANIMATION_DURATION = 600L
        private const val MAX_DISTANCE_AVERAGE_METERS_PER_SECOND = 12.0
        private const val MIN_DISTANCE_AVERAGE_METERS_PER_SECOND = 8.0
        private const val DEFAULT_ANIMATION_SPEED = 400.0f

        private const val MAX_DISTANCE_FROM_CURRENT_FACTOR = 500.0

        private const val MAX_DISTANCE_FROM_CURRENT_MULTIPLIER = 3.0
    }

}
