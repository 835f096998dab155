package com.zalretro.common.marker

import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import kotlin.math.min

/**
 * As we animate markers between points, there are several aspects an animator should support.
 * (e.g. Performing an animation with duration, setting the final state/location and pausing).
 * In the context of our application as well, there are a few additional helpers that
 * should also be provided.
 */
abstract class BaseMarkerAnimator(
    /**
     * Easy helper method to return the MarkerItem to anyone holding a reference to
     * the animator.
     */
    override val item: MarkerManager.MarkerItem?,
    val marker: Marker,
) : MarkerAnimation {

    var animator: ValueAnimator? = null
    var currentPosition: LatLng? = null

    open fun onTargetSet(to: LatLng) = Unit

    /**
     * The method to be used for creating an AnimatorListener. There the subclass will be
     * given the chance to specify how an animator should handle the ending of an animation.
     */
    abstract fun createAnimatorListener(to: LatLng): AnimatorListenerAdapter

    /**
     * The rate at which the rotation progresses relative to the animation. With 1.0f the
     * rotation spans the whole animation; larger values finish the rotation sooner.
     */
    abstract fun computeDuration(delta: Long): Float

    /**
     * Synchronized so readers see the field as it stands. A non-null animator means a step is
     * running, and animateBetween will not start another while it is set.
     */
    @get:Synchronized
    val isAnimating: Boolean
        get() = animator != null

    val baseRotation: Float
        get() = item?.getMarkerBaseRotation() ?: 0f

    /**
     * Animate between two points over a given duration. We will provide a start and end
     * rotation allowing the rotation to turn either forward or backward.
     */
    @Synchronized
    fun animateBetween(
        fromPosition: LatLng?,
        to: LatLng,
        startRotation: Float,
        endRotation: Float,
        timing: Long,
    ) {
        // Only one step may run at a time. A null start position starts nothing, and onTargetSet
        // is not called.
        if (isAnimating || fromPosition == null) return
        onTargetSet(to = to)
        // This is the rotation rate, not a time. With MarkerAnimator, a timing of 4000 ms gives
        // 4.0, so the turn finishes after the first quarter of the move.
        val scale = computeDuration(timing)
        val animator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            duration = timing
            interpolator = LinearInterpolator()
            addUpdateListener(
                UpdateListener(
                    from = fromPosition,
                    to = to,
                    startRotation = startRotation,
                    endRotation = endRotation,
                    rotationRate = scale,
                ),
            )
            // The end listener is attached before start() so that it receives the end of this
            // step.
            addListener(createAnimatorListener(to))
            start()
        }
        this.animator = animator
    }

    @Synchronized
    fun setMarkerPose(position: LatLng, rotation: Float) {
        marker.position = position
        // The marker's rotation includes the item's base rotation. Callers subtract baseRotation
        // to get back to a bearing.
        marker.rotation = baseRotation + rotation
    }

    inner class UpdateListener(
        private val from: LatLng,
        private val to: LatLng,
        private val startRotation: Float,
        private val endRotation: Float,
        private val rotationRate: Float,
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val animatedFraction: Float = animation.animatedFraction
            // Latitude and longitude are interpolated linearly, in degrees. Halfway from (0, 0) to
            // (2, 4) is (1, 2).
            val newLatitude: Double = (from.latitude * (1 - animatedFraction)) + (to.latitude * animatedFraction)
            val newLongitude: Double = (from.longitude * (1 - animatedFraction)) + (to.longitude * animatedFraction)
            // Clamped so the rotation holds at its end value. With a rate of 4 and a fraction of
            // 0.3, 1.2 becomes 1.0.
            val scaledFraction = min(1.0f, rotationRate * animatedFraction)
            val newRotation = interpolate(
                fraction = scaledFraction,
                startValue = startRotation,
                endValue = endRotation,
            )
            setMarkerPose(
                position = LatLng(newLatitude, newLongitude),
                rotation = newRotation,
            )
        }
    }

    companion object InterpolationHelper {
        private fun interpolate(fraction: Float, startValue: Float, endValue: Float): Float {
            // For example, interpolate(0.5, 10, 30) gives 20. A negative start or end value turns
            // backwards past zero.
            return startValue + ((endValue - startValue) * fraction)
        }
    }
}
