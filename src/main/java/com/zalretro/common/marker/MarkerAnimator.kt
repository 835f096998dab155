/*
 * Plays queued path segments as a chain of single-step marker animations. animateTo queues a
 * RouteSegment and calls animateNextPoint. That method picks the next point that moves away from
 * currentPosition, works out its duration and a shorter-way rotation, and starts animateBetween.
 * EndListener calls animateNext when a step ends or is cancelled, so the chain continues until
 * both queues are empty or the animator is paused. All queue and position state is guarded by the
 * instance's monitor through @Synchronized.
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
import java.util.LinkedList

class MarkerAnimator(item: MarkerManager.MarkerItem?, marker: Marker) : BaseMarkerAnimator(item, marker) {

    private var lastAnimationTime: Long = 0
    private var currentSegment: RouteSegment? = null
    /**
     * Holds only points of currentSegment, since a new segment is loaded only once this list is
     * empty.
     */
    private val pendingPoints: LinkedList<LatLng> = LinkedList<LatLng>()
    private val segments: LinkedList<RouteSegment> = LinkedList<RouteSegment>()

    /**
     * Are we currently paused?
     */
    private var paused: Boolean = false

    /**
     * Need to reset the position of the marker and jump to a new position.
     */
    private var snapPending: Boolean = false

    override fun setIcon(icon: BitmapDescriptor) {
        marker.setIcon(icon)
    }

    override fun setAnchor(anchorU: Float, anchorV: Float) {
        marker.setAnchor(anchorU, anchorV)
    }

    override fun cancel() {
        reset(true)
    }

    @Synchronized
    fun reset(localOnly: Boolean) {
        // Long.MAX_VALUE makes animateTo reject every later timestamp, so after cancel no updates
        // are accepted; clearState resets it to 0 for the trim case.
        lastAnimationTime = Long.MAX_VALUE
        pendingPoints.clear()
        segments.clear()

        // With localOnly false, currentPosition is kept so a trimmed path can snap from the
        // marker's last target.
        if (localOnly) currentPosition = null
        animator?.let {
            it.cancel()
            animator = null
        }
    }

    @Synchronized
    private fun clearState() {
        reset(false)
        lastAnimationTime = 0
    }

    @Synchronized
    override fun animateTo(
        currentLocation: LatLng,
        timestamp: Long,
        trimPath: Boolean,
        trimDistance: Double,
        points: List<LatLng>,
        animationDuration: Long,
    ) {
        // Equal timestamps count as stale, so each accepted update must be strictly newer.
        if (timestamp <= lastAnimationTime) {
            Log.v(
                "MarkerAnimator",
                String.format(
                    "Animation [%d] is behind current time [%d]",
                    timestamp,
                    lastAnimationTime,
                ),
            )
            return
        }

        if (trimPath && points.isNotEmpty()) {
            // Example: with trimDistance 50, a path whose first point is 80 m from the last known
            // point drops every queued segment. The lambda parameter shadows the field, hence
            // this.currentPosition below.
            lastKnownPosition()?.let { currentPosition ->
                if (ViewUtils.distanceMeters(points[0], currentPosition) >= trimDistance) {
                    clearState()
                    if (this.currentPosition != null) {
                        // The next step then becomes a 600 ms jump facing along the new path
                        // instead of a timed move.
                        snapPending = true
                    }
                }
            }
        }

        lastAnimationTime = timestamp
        // The segment length is measured from currentPosition, the running step's target, so that
        // leg counts toward the segment's timing.
        segments.add(RouteSegment(points, currentPosition, animationDuration))
        animateNextPoint()
    }

    @Synchronized
    private fun animateNext() {
        animator = null
        animateNextPoint()
    }

    /**
     * Move to the next RouteSegment.
     */
    @Synchronized
    private fun loadNextSegment(): Boolean {
        // Polling an empty queue sets currentSegment to null and returns false, which ends the
        // recursion in animateNextPoint.
        currentSegment = segments.poll()
        return currentSegment?.let {
            pendingPoints.addAll(it.points)
            return true
        } ?: false
    }

    /**
     * Search for the next point to initiate an animation toward.
     */
    @Synchronized
    private fun animateNextPoint() {
        if (isAnimating || paused) {
            return
        }

        if (pendingPoints.isNotEmpty() || loadNextSegment()) {
            var lastLocation = currentPosition
            if (lastLocation == null) {
                // With no known position, the step starts from the marker's own position or the
                // first pending point and is treated as a snap.
                lastLocation = marker.position ?: pendingPoints.poll()
                snapPending = true
            }

            var newLocation: LatLng? = pendingPoints.poll()
            var skippedPointDuration: Long = 0

            // Skip points that do not move away from the last location.
            while (true) {
                if (newLocation == null || hasMovement(lastLocation, newLocation)) break
                if (!snapPending) {
                    skippedPointDuration += computeDuration(
                        currentSegment,
                        lastLocation,
                        newLocation,
                    )
                }
                newLocation = pendingPoints.poll()
            }

            if (newLocation == null) {
                // Every pending point was skipped, so try the next segment; this returns once
                // nothing is queued.
                animateNextPoint()
                return
            }

            newLocation?.let { location ->
                val timing: Long = if (snapPending) {
                    600
                } else {
                    // The duration is this step's share of the segment: a 25 m step on a 100 m
                    // segment given 2000 ms lasts 500 ms.
                    skippedPointDuration + computeDuration(currentSegment, lastLocation, location)
                }

                var rotationNorm = LatLngHelper.normalizeDegrees(marker.rotation - baseRotation)

                var endRotationNorm = if (snapPending) {
                    ViewUtils.bearingBetween(location, pendingPoints.peek())
                } else if (lastLocation != null) {
                    ViewUtils.bearingBetween(lastLocation, location)
                } else {
                    0f
                }

                // Turn the shorter way around.
                val degreeDelta = endRotationNorm - rotationNorm
                // Example: turning from 10 to 350 gives a delta of 340, so the end becomes -10 and
                // the marker turns 20 degrees; from 350 to 10 the start becomes -10 instead.
                if (degreeDelta > 180) {
                    endRotationNorm = -(360 - endRotationNorm) % 360
                } else if (degreeDelta < -180) {
                    rotationNorm = -(360 - rotationNorm) % 360
                }

                animateBetween(lastLocation, location, rotationNorm, endRotationNorm, timing)
                // Records the step's target as soon as the step starts, not the marker's on-screen
                // position.
                currentPosition = location
                snapPending = false
            }
        }
    }

    private fun lastKnownPosition(): LatLng? {
        if (segments.isNotEmpty()) {
            // Uses the first queued segment's last point; if that segment has no points,
            // currentPosition is returned.
            segments.peekFirst()?.let {
                if (it.points.isNotEmpty()) {
                    return it.points[it.points.size - 1]
                }
            }
        } else if (pendingPoints.isNotEmpty()) {
            return pendingPoints.peekLast()
        }
        return currentPosition
    }

    override fun createAnimatorListener(to: LatLng): AnimatorListenerAdapter {
        return EndListener()
    }

    override fun computeDuration(delta: Long): Float {
        // Steps over 2000 ms finish their rotation in about one second: 5000 ms gives rate 5, so
        // the rotation ends a fifth of the way through. Shorter steps rotate across the whole
        // step.
        return if (delta > 2000) delta.toFloat() / 1000.0f else 1.0f
    }

    private inner class EndListener : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animation: Animator) {
            // ValueAnimator.cancel also calls onAnimationEnd, so a cancel reaches animateNext
            // through both callbacks.
            animateNext()
        }

        override fun onAnimationEnd(animation: Animator) {
            animateNext()
        }
    }

    @Synchronized
    override fun pause() {
        if (paused) return
        // Set before cancel, so the listener's animateNextPoint call returns without starting the
        // next step; the remaining points stay queued.
        paused = true
        animator?.let {
            it.cancel()
            animator = null
        }
    }

    @Synchronized
    override fun resume() {
        if (!paused) return
        paused = false
        // Continues from currentPosition, which is the cancelled step's target.
        animateNextPoint()
    }

    companion object TimingHelper {
        private fun hasMovement(from: LatLng?, to: LatLng?): Boolean {
            return from != null && to != null && ViewUtils.distanceMeters(from, to) > 0
        }

        private fun computeDuration(segment: RouteSegment?, from: LatLng?, to: LatLng): Long {
            var defaultTime: Long = 0
            from?.let { location ->
                segment?.let { segment ->
                    val length = segment.length
                    val distanceRemaining = ViewUtils.distanceMeters(location, to)
                    // A zero-length segment gives a duration of 0.
                    val animationProgress = if (length > 0) distanceRemaining / length else 0.0
                    defaultTime = (animationProgress * segment.timestamp).toLong()
                }
            }
            return defaultTime
        }
    }
}
