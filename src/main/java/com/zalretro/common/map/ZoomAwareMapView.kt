package com.zalretro.common.map

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.GestureDetectorCompat
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.zalretro.common.util.IntentUtils
import com.zalretro.common.util.MainThreadHelper
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.ln

/**
 * Provides a MapView that supports touch gestures and animated zooms.
 *
 *
 * The ZoomAwareMapView handles pinch zooms itself and passes the other touch events on to the map.
 *
 *
 *
 * Create a new instance of ZoomAwareMapView
 *
 * @param context  A parent `Context`.
 * @param attrs An AttributeSet.
 */
open class ZoomAwareMapView @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null,
                                                      defStyle: Int = 0) : MapView(context, attrs, defStyle), ScaleGestureDetector.OnScaleGestureListener {

    /**
     * The time at which the last touch ended.
     */
    private var _lastTouchEnd: Long = 0
    /**
     * Null until the map is ready; zoom setup in onScaleBegin is skipped until then.
     */
    private var mGoogleMap: GoogleMap? = null

    /**
     * Notified of touch, move and zoom events on the map.
     */
    var onMapMoveListener: OnMapMoveListener? = null

    /**
     * Set by onScaleBegin and cleared by endZoom.
     */
    var isZooming: Boolean = false

    /**
     * Reset to -1 when a zoom gesture ends.
     */
    private var lastZoomLevel = -1.0

    /**
     * Executor service used to delay the move-settled notification.
     */
    private var executor = Executors.newSingleThreadScheduledExecutor()

    /**
     * A GestureDetector to assist with map gestures.
     */
    private var gestureDetector: GestureDetectorCompat? = null

    /**
     * A ScaleGestureDetector to assist with the zoom gesture.
     */
    private var scaleDetector: ScaleGestureDetector? = null

    /**
     * The pending move-settled notification.
     */
    private var moveFuture: Future<*>? = null

    /**
     * Indicates whether the user is panning.
     */
    private var isPanning: Boolean = false

    /**
     * Indicates whether touch events are disabled on the map.
     */
    private var isTouchDisabled: Boolean = false

    /**
     * The time, in millis, that a pan gesture began.
     */
    private var panStartTime: Long = 0

    /**
     * The scale at the start of the pinch.
     */
    private var initialZoom: Float = 0.toFloat()

    /**
     * The scale factor for the pinch.
     */
    internal var scaleFactor = 1f

    /**
     * Listener for gestures on the map.
     */
    private val gestureListener = MapGestureListener(this)

    val map: GoogleMap?
        get() = mGoogleMap

    /**
     * Gets the delay used for triggering the map updates during a pan gesture.
     * @return The delay in ms.
     */
    open val panTouchDelay: Long
        get() = 150

    /**
     * Gets the interval that must elapse after a touch event prior to reinitiating
     * pan events.
     * @return The cooloff interval in ms.
     */
    internal open val lastTouchCooloffDelay: Long
        get() = 1000

    /**
     * Detectors and the map-ready callback are set up at construction, before any touch reaches
     * dispatchTouchEvent.
     */
    init {
        initGestures()
    }

    private fun setGoogleMap(map: GoogleMap?) {
        mGoogleMap = map
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Shut down on detach, so a reattached view needs a new executor.
        if (executor.isShutdown) {
            executor = Executors.newSingleThreadScheduledExecutor()
        }
    }

    override fun onDetachedFromWindow() {
        // Cleared first so the next scroll after reattach reports a fresh move start.
        moveFuture = null
        executor.shutdownNow()
        super.onDetachedFromWindow()
    }

    /**
     * Creates the gesture detectors.
     */
    @SuppressLint("NewApi")
    private fun initGestures() {
        gestureDetector = GestureDetectorCompat(context, gestureListener)
        gestureDetector!!.setIsLongpressEnabled(false)

        scaleDetector = ScaleGestureDetector(context, this)
        // Quick scale (double-tap-drag zoom) exists from KitKat on; turning it off keeps double
        // taps for the animated zoom-in.
        if (IntentUtils.isKitKatOrNewer) {
            scaleDetector!!.setQuickScaleEnabled(false)
        }

        this.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                setGoogleMap(map)
            }
        })

    }

    /**
     * Used to capture touch events specifically when map is moving
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // consume the event without processing it if we are disabled
        if (isTouchDisabled) {
            return true
        }

        // get the handle to our prior zooming status
        val zooming = isZooming

        val maskedAction = ev.actionMasked

        // flag pan and track access times
        if (maskedAction == MotionEvent.ACTION_MOVE && !isPanning) {
            isPanning = true
            // panStartTime restarts only if more than lastTouchCooloffDelay (1000 ms) has passed
            // since the last touch ended, so a pan begun within a second of lifting passes
            // straight through.
            if (System.currentTimeMillis() - _lastTouchEnd > lastTouchCooloffDelay) {
                panStartTime = System.currentTimeMillis()
            }
        } else if (isZooming) {
            isPanning = false
        } else if (maskedAction == MotionEvent.ACTION_UP) {
            isPanning = false
            _lastTouchEnd = System.currentTimeMillis()
        }

        // call the ScaleGestureDetector to process the event
        scaleDetector?.onTouchEvent(ev)

        // end the zoom when the last finger is lifted
        if (zooming && (maskedAction == MotionEvent.ACTION_UP ||
                maskedAction == MotionEvent.ACTION_CANCEL) && ev.pointerCount == 1) {
            // zooming holds the state from before the scale detector ran; the pinch ends when its
            // last finger lifts, with one pointer left on UP or CANCEL.
            endZoom()
        }

        // Otherwise pass the event on once the pan delay has passed, or for down and up events
        else if (System.currentTimeMillis() - panStartTime > panTouchDelay && !isZooming || maskedAction == MotionEvent.ACTION_DOWN || maskedAction == MotionEvent.ACTION_UP) {
            // Double-tap and scroll detection skip any event that arrived during a pinch.
            if (!zooming) {
                gestureDetector?.onTouchEvent(ev)
            }

            return super.dispatchTouchEvent(ev)
        }

        // Withheld events are consumed: moves within panTouchDelay (150 ms) of the pan start, e.g.
        // until t=150 for a pan begun at t=0, and non-down/up events during a pinch.
        return true
    }

    /**
     * Notifies the move listener that the map was touched.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (onMapMoveListener != null) {
            onMapMoveListener!!.onTouchIntercepted()
        }

        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Converts a zoom value to a scale value.
     *
     * @param zoom The zoom value.
     * @return The corresponding scale value.
     */
    private fun zoomToScale(zoom: Float): Float {
        // scale = (2^zoom - 4) / 2^21, so at zoom 10 the scale is (1024 - 4) / 2097152 ≈ 0.000486.
        return ((Math.pow(2.0,
                zoom.toDouble()) - zoomOffset) / zoomRange).toFloat()

    }

    /**
     * Converts a scale value to a zoom value.
     *
     * @param scale The scale value.
     * @return The corresponding zoom value.
     */
    private fun scaleToZoom(scale: Float): Float {
        // Inverse of zoomToScale: zoom = log2(scale * 2^21 + 4). Doubling 0.000486 gives
        // log2(2044) ≈ 10.997, so a two-fold pinch adds about one zoom level.
        return (ln((scale * zoomRange + zoomOffset).toDouble()) / ln(
                2.0)).toFloat()
    }

    /**
     * Detects the start of a ScaleGesture.
     *
     * @param detector The ScaleGestureDetector.
     * @return Always true.
     */
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        isZooming = true

        // remember the scale matching the current zoom
        if (map != null) {
            // Scale factors multiply from this starting scale, so the pinch is relative to the
            // zoom at its start.
            initialZoom = zoomToScale(map!!.getCameraPosition().zoom)
            scaleFactor = 1.0f

            // The map's own pinch zoom is disabled so both do not zoom at once; endZoom re-enables
            // it.
            map!!.getUiSettings().setZoomGesturesEnabled(false)
        }

        return true
    }

    /**
     * Detects pinch-zoom scales.
     *
     * @param detector The ScaleGestureDetector.
     * @return Always return true.
     */
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // update our scale factor
        scaleFactor *= detector.scaleFactor

        // get a zoom equivalent to the scale factor
        val zoom = scaleToZoom(initialZoom * scaleFactor)

        // moveCamera without animation, once per scale event, so the zoom tracks the fingers
        // directly.
        map?.moveCamera(CameraUpdateFactory.zoomTo(zoom))

        return true
    }

    /**
     * Ignores the end of the scale gesture; the zoom is ended in dispatchTouchEvent.
     *
     * @param detector The ScaleGestureDetector.
     */
    override fun onScaleEnd(detector: ScaleGestureDetector) {
    }

    /**
     * Perform final cleanup.
     */
    private fun endZoom() {
        lastZoomLevel = -1.0

        // Restores the map's own zoom gestures turned off in onScaleBegin.
        map?.let { it.getUiSettings()?.setZoomGesturesEnabled(true) }

        // Reset flag
        isZooming = false
        if (onMapMoveListener != null) {
            onMapMoveListener!!.onZoomEnded()
        }
    }

    /**
     * A GestureDetector.SimpleOnGestureListener for capturing user gestures.
     */
    private class MapGestureListener(private val mapView: ZoomAwareMapView) : GestureDetector.SimpleOnGestureListener() {

        /**
         * Indicates an intercepted double-tap event.
         *
         * @param e A MotionEvent.
         * @return True for success.
         */
        override fun onDoubleTap(e: MotionEvent?): Boolean {
            // this is just here so we can intercept the event
            return true
        }

        /**
         * Processes double tap events.
         *
         * @param e A MotionEvent.
         * @return True for success.
         */
        override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
            // check for the ACTION_UP event
            if (e?.actionMasked == MotionEvent.ACTION_UP) {
                // this is a double tap: animate the camera
                mapView.getMapAsync(AnimateCameraCallback)
                return true
            }

            return super.onDoubleTapEvent(e)
        }

        /**
         * Notifies the map view of a touch down.
         *
         * @param e A MotionEvent.
         * @return The superclass result.
         */
        override fun onDown(e: MotionEvent?): Boolean {
            mapView.onTouchDown()
            return super.onDown(e)
        }

        /**
         * Callback for handling a resolved double-tap camera change.
         */
        private object AnimateCameraCallback : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                // Zooms in by one level, animated over 100 ms.
                map.animateCamera(CameraUpdateFactory.zoomIn(), 100, null)
            }
        }

        /**
         * Processes pan events.
         *
         * @param e1 A MotionEvent.
         * @param e2 A secondary MotionEvent.
         * @param distanceX A distance value.
         * @param distanceY Another distance value.
         * @return False.
         */
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            if (!mapView.isZooming) {
                // Scrolls during a pinch do not count as moves.
                mapView.scheduleMoveEnd()
            }

            return false
        }
    }

    fun disableTouch() {
        this.isTouchDisabled = true
        // Besides dropping all touch events, zoom gestures on the map are turned off.
        getMapAsync(DisableGesturesCallback)
    }

    /**
     * Callback for disabling user interaction.
     */
    private object DisableGesturesCallback : OnMapReadyCallback {
        override fun onMapReady(map: GoogleMap) {
            map.getUiSettings().setZoomGesturesEnabled(false)
        }
    }

    /**
     * Called to reset the MapMoveListeners delay before a moving end type of call is triggered.
     */
    private fun scheduleMoveEnd() {
        // Debounce: each scroll cancels the pending notification and reschedules it 700 ms later;
        // onMoveStarted fires only when nothing was pending. Scrolls at 0, 200 and 400 ms give one
        // start and onMoveSettled near 1100 ms.
        if (moveFuture != null) {
            moveFuture!!.cancel(true)
        } else {
            // no task is pending yet, so this is the start of a move
            if (onMapMoveListener != null) {
                onMapMoveListener!!.onMoveStarted()
            }
        }

        moveFuture = executor.schedule(Runnable {
            // notify the listener on the UI thread
            MainThreadHelper.postToMainThread {
                notifyMoveSettled()
                // Cleared on the main thread after notifying, so the next scroll counts as a new
                // move.
                moveFuture = null
            }
        }, 700, TimeUnit.MILLISECONDS)

    }

    /**
     * Hook for subclasses, called from the gesture detector's onDown.
     */
    open fun onTouchDown() {

    }

    /**
     * Notify the listener that the map has stopped moving.
     */
    fun notifyMoveSettled() {
        if (onMapMoveListener != null) {
            onMapMoveListener!!.onMoveSettled()
        }
    }

    /**
     * A listener for events relating to map scroll and zoom.
     */
    interface OnMapMoveListener {
        /**
         * Notification that the map has moved.
         */
        fun onMoveStarted()

        /**
         * Notification that the map has stopped moving.
         */
        fun onMoveSettled()

        /**
         * Notification that a map zoom ended.
         */
        fun onZoomEnded()

        /**
         * Notification that a touch occurred on the map fragment.
         */
        fun onTouchIntercepted()

    }

    /**
     * 2^21 = 2097152 and 2^2 = 4, used by zoomToScale and scaleToZoom.
     */
    companion object ZoomMath {
        /**
         * The divisor used when mapping zoom values to scale values.
         */
        private val zoomRange = Math.pow(2.0, 21.0)

        /**
         * The offset used when mapping zoom values to scale values.
         */
        private val zoomOffset = Math.pow(2.0, 2.0)
    }
}
