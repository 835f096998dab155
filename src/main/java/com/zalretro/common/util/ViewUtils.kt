/*
 * Extension and top-level helpers for map coordinates, view visibility and animation, layout
 * measurement, unit conversion, resources and intents, plus the ViewUtils object that forwards to
 * them for Java callers. The coordinate helpers convert between LatLng, Geopoint and Location and
 * measure with Location.distanceBetween. The unit conversions share one lazily read display
 * density. Resource lookups go through the Context that AppHolder.get() returns. The layout waits
 * build on runWhenLayoutReady, whose listener stays registered until its callback returns true.
 */
package com.zalretro.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.AppHolder
import com.zalretro.common.model.Geocode
import com.zalretro.common.model.Geopoint
import com.zalretro.common.map2.PointMarker
import com.zalretro.common.util.animation.AnimatorListenerStub
import com.zalretro.common.util.animation.ViewFader

/**
 * Read once, on first use, from the system resources; every dp/px conversion below shares this
 * value.
 */
private val density by lazy {
    Resources.getSystem().displayMetrics.density
}

/**
 * Null counts as empty, and so does the exact point (0, 0), so a real fix at that coordinate is
 * also treated as missing.
 */
fun LatLng?.isEmptyPoint(): Boolean {
    val latLng = this ?: return true
    return latLng.latitude == 0.0 && latLng.longitude == 0.0
}

/**
 * distanceBetween writes the distance in meters to results[0] and the initial bearing to
 * results[1]; only the distance is returned.
 */
fun LatLng.distanceMeters(second: LatLng): Float {
    val results = floatArrayOf(0f, 0f)
    Location.distanceBetween(this.latitude, this.longitude, second.latitude, second.longitude, results)
    return results[0]
}

/**
 * Null maps to Geopoint(0.0, 0.0), which isEmptyPoint reads back as empty after conversion to
 * LatLng.
 */
fun LatLng?.toGeoPoint(): Geopoint {
    if (this != null) {
        return Geopoint(this.latitude, this.longitude)
    }
    return Geopoint(0.0, 0.0)
}

/**
 * Only latitude and longitude are set; time, accuracy and the other fields keep Location's
 * defaults.
 */
fun LatLng.toLocation(): Location {
    val location = Location("point")
    location.latitude = this.latitude
    location.longitude = this.longitude
    return location
}

/**
 * bearingTo gives degrees from -180 to 180, and negative values are shifted by 360 so the result
 * runs from 0 to 360; for example, -90 becomes 270. A null target gives 0.
 */
fun LatLng.bearingBetween(other: LatLng?): Float {
    val there = other ?: return 0f

    var bearing = this.toLocation().bearingTo(there.toLocation())
    if (bearing < 0) {
        bearing += 360
    }

    return bearing
}

fun Geopoint?.toLatLng(): LatLng? {
    if (this != null) {
        return LatLng(this.latitude, this.longitude)
    }
    return null
}

/**
 * Gives null when either the geocode or its location is null.
 */
fun Geocode?.toLatLng(): LatLng? {
    return this?.location?.toLatLng()
}

/**
 * Scans the list in order by straight-line distance. The strict < keeps the earliest of equally
 * near places, and an empty list gives null.
 */
fun LatLng.findNearestPlace(placeList: List<PointMarker>): PointMarker? {
    if (placeList.isEmpty()) {
        return null
    }

    var nearestPlace: PointMarker? = null
    var nearestDistance = Float.MAX_VALUE
    // One buffer is reused on every pass, and only index 0, the distance, is read.
    val distanceArray = FloatArray(3)

    for (nextPlace in placeList) {
        val destination = nextPlace.destination
        val nextLatLng = destination.point

        Location.distanceBetween(this.latitude, this.longitude, nextLatLng.latitude, nextLatLng.longitude, distanceArray)
        if (distanceArray[0] < nearestDistance) {
            nearestDistance = distanceArray[0]
            nearestPlace = nextPlace
        }
    }

    return nearestPlace
}

/**
 * Sums the distances between consecutive points, so for A, B, C the result is |AB| + |BC|. A null,
 * empty or one-point list gives 0.0.
 */
fun List<LatLng>?.pathLength(): Double {
    var distance = 0.0
    var lastPoint: LatLng? = null

    if (this != null) {
        for (nextPoint in this) {
            // The first point has no predecessor, so it adds nothing.
            val nextDistance = if (lastPoint != null) nextPoint.distanceMeters(lastPoint).toDouble() else 0.0
            lastPoint = nextPoint
            distance += nextDistance
        }
    }

    return distance
}

/**
 * Unlike the LatLng version, a null input gives null here instead of a default point.
 */
fun Geopoint?.toLocation(): Location? {
    if (this == null) return null

    val location = Location("none")
    location.latitude = this.latitude
    location.longitude = this.longitude
    return location
}

fun View.isVisible(): Boolean {
    return this.visibility == View.VISIBLE
}

fun View.animateIn(listener: AnimatorListenerStub? = null) {
    ViewFader.fadeIn(this, listener)
}

fun View.animateOut(listener: AnimatorListenerStub? = null) {
    ViewFader.fadeOut(this, listener)
}

/**
 * Runs ViewFader.fadeOutGone on the view and passes the listener through unchanged.
 */
fun View.animateToggle(listener: AnimatorListenerStub? = null) {
    ViewFader.fadeOutGone(this, listener)
}

/**
 * Alpha is zeroed too, so setting visibility back to VISIBLE alone still leaves the view
 * transparent.
 */
fun View.makeInvisible() {
    this.alpha = 0f
    this.visibility = View.INVISIBLE
}

/**
 * translationY is an absolute target, so repeated calls don't add up: two calls of moveUpBy(40)
 * still end at -40. slideInAfterDelay animates back to 0.
 */
fun View.moveUpBy(px: Int) {
    this.animate()
            .translationY(-px.toFloat())
            .start()
}

fun View.moveDownBy(px: Int) {
    this.animate()
            .translationY(px.toFloat())
            .start()
}

fun View.slideInAfterDelay(delayTime: Long) {
    this.animate()
            .translationY(0f)
            .setStartDelay(delayTime)
            .start()
}

/**
 * Null and false both give GONE, which frees the layout space; setVisibleOrHidden uses INVISIBLE,
 * which keeps it.
 */
fun View.setVisibleOrGone(visible: Boolean?) {
    if (visible == true) {
        this.visibility = View.VISIBLE
    } else {
        this.visibility = View.GONE
    }
}

fun View.setVisibleOrHidden(visible: Boolean?) {
    if (visible == true) {
        this.visibility = View.VISIBLE
    } else {
        this.visibility = View.INVISIBLE
    }
}

fun View.cancelAnimation() {
    ViewFader.showImmediately(this)
}

/**
 * Compares values with equals and returns the first matching index, or -1 if none matches. On an
 * empty array the range 0..-1 is empty, so the loop never runs.
 */
fun SparseArray<*>.indexOfValue(item: Any): Int {
    val count = this.size() - 1
    (0..count).forEach { i ->
        if (this.valueAt(i) == item) {
            // forEach is inline, so this return leaves indexOfValue itself and not just the
            // lambda.
            return i
        }
    }

    return -1
}

/**
 * toInt truncates. At density 2.0, pxToDp(33) gives 16 because 16.5 is cut down, and dpToPx(16)
 * gives 32.
 */
fun pxToDp(px: Int): Int {
    return (px / density).toInt()
}

fun dpToPx(dp: Int): Int {
    return (dp * density).toInt()
}

/**
 * getDimen returns the raw pixel float, getDimenPixelSize returns the rounded pixel size, and
 * getDimenValue reads a float resource through TypedValue.
 */
fun getDimen(id: Int): Float {
    return AppHolder.get().getDimension2(id)
}

fun getDimenPixelSize(id: Int): Int {
    return AppHolder.get().getDimensionPixelSize2(id)
}

fun getDimenValue(id: Int): Float {
    return AppHolder.get().getFloatValue(id)
}

fun getColor(id: Int): Int {
    return ContextCompat.getColor(AppHolder.get(), id)
}

fun dpToPxFloat(value: Float): Float {
    return value * density
}

// Tests the sign bit, so -0f also counts as negative
fun isNegative(value: Float): Boolean {
    // floatToIntBits turns every NaN into one canonical pattern with the sign bit clear, so NaN
    // gives false. The infix and binds tighter than !=, so the mask is applied before the
    // comparison.
    return java.lang.Float.floatToIntBits(value) and Integer.MIN_VALUE != 0
}

fun Context.getDimension2(id: Int): Float {
    return this.resources.getDimension(id)
}

fun Context.getDimensionPixelSize2(id: Int): Int {
    return this.resources.getDimensionPixelSize(id)
}

/**
 * Truncates the pixel float, so 12.7 becomes 12, whereas getDimensionPixelSize rounds.
 */
fun Context.getDimensionInt(id: Int): Int {
    return this.getDimension2(id).toInt()
}

/**
 * Passing true follows resource references to the final value, and outValue.float reads the data
 * as a float, so the resource must be of float type.
 */
fun Context.getFloatValue(id: Int): Float {
    val outValue = TypedValue()
    this.resources.getValue(id, outValue, true)
    return outValue.float
}

/**
 * Allocates a new Rect on each call; computeBoundsRelativeTo lets the caller reuse one.
 */
fun View.boundsRelativeTo(parent: View): Rect {
    val rect = Rect()
    this.computeBoundsRelativeTo(parent, rect)
    return rect
}

/**
 * Starts from the view's drawing rect, which is in its own scrolled coordinates, then adds left
 * and top for this view and for each ancestor below parent. For example, a child at left 10 inside
 * a container at left 20 comes out shifted by 30. parent must be an ancestor of this view.
 */
fun View.computeBoundsRelativeTo(parent: View, result: Rect) {
    var view = this
    view.getDrawingRect(result)
    do {
        val currentParent = view.parent
        result.offset(view.left, view.top)
        view = currentParent as View
    } while (view != parent)
}

/**
 * The listener runs on every global layout pass until the callback returns true; returning false
 * keeps it registered.
 */
fun View.runWhenLayoutReady(callback: () -> Boolean) {
    val view = this
    view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val shouldRemove = callback()
            if (shouldRemove) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    })
}

/**
 * Zero sizes with UNSPECIFIED impose no limit, so measuredWidth and measuredHeight become the
 * view's preferred size.
 */
fun View.measureUnspecified() {
    this.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
}

/**
 * On each layout the listener gets the measured size and returns true to stop. If the view's
 * context is a finishing Activity, the wait stops without calling the listener; if the context is
 * not an Activity, that check is skipped.
 */
fun View.waitForSize(listener: (width: Int, height: Int) -> Boolean) {
    val view = this
    view.runWhenLayoutReady {
        val activity = view.context as? Activity
        if (activity != null && activity.isFinishing) {
            true
        } else {
            listener(view.measuredWidth, view.measuredHeight)
        }
    }
}

/**
 * A null view is ignored; otherwise the call goes to KeyboardUtil.
 */
fun pauseView(view: View?) {
    view?.let { KeyboardUtil.pause(it) }
}

fun resumeView(view: View?) {
    view?.let { KeyboardUtil.resume(it) }
}

/**
 * The parent supplies layout params even when the view is not attached. With attachToRoot true,
 * inflate returns the parent instead of the new view.
 */
fun ViewGroup.inflateView(layoutId: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(this.context).inflate(layoutId, this, attachToRoot)
}

fun Intent.addClearTopFlag(): Intent {
    return this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
}

/**
 * addFlags ORs SINGLE_TOP and CLEAR_TOP into the existing flags and returns the same intent.
 */
fun Intent.addSingleTopFlags(): Intent {
    return this.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
}

/**
 * Bounds are set first so that draw fills the whole bitmap. createBitmap rejects sizes that are
 * not positive, so a drawable with no intrinsic size, which reports -1, cannot be converted.
 */
fun Drawable.drawableToBitmap(config: Bitmap.Config = Bitmap.Config.ARGB_8888): Bitmap {
    this.setBounds(0, 0, this.intrinsicWidth, this.intrinsicHeight)

    val bitmap = Bitmap.createBitmap(this.intrinsicWidth, this.intrinsicHeight, config)

    val canvas = Canvas(bitmap)
    this.draw(canvas)
    return bitmap
}

/**
 * myLooper is null on a thread without a looper; that never equals the main looper, so the result
 * is false.
 */
fun isOnMainThread(): Boolean {
    return Looper.getMainLooper() == Looper.myLooper()
}

/**
 * The cast is unchecked, so a wrong T fails only where the caller uses the result. A click
 * listener is set only when a callback is given.
 */
fun <T : View> View.findViewOnClick(id: Int, callback: ((View) -> Unit)? = null): T {
    @Suppress("UNCHECKED_CAST")
    val view = this.findViewById<View>(id) as T
    if (callback != null) {
        view.setOnClickListener(callback)
    }

    return view
}

/**
 * Shorthand for dpToPx; for example, 8.toPx() gives 16 at density 2.0.
 */
fun Int.toPx(): Int = dpToPx(this)

/**
 * The functions above, called the Java way: ViewUtils.getColor(id), ViewUtils.setVisibleOrGone(view, visible) …
 */
object ViewUtils {
    fun isEmptyPoint(latLng: LatLng?) = latLng.isEmptyPoint()
    fun distanceMeters(first: LatLng, second: LatLng) = first.distanceMeters(second)
    fun toGeoPoint(latLng: LatLng?) = latLng.toGeoPoint()
    fun toLocation(latLng: LatLng) = latLng.toLocation()
    // Uses the Geopoint overload, which returns null for a null input.
    fun toLocation(point: Geopoint?) = point.toLocation()
    fun bearingBetween(from: LatLng, to: LatLng?) = from.bearingBetween(to)
    fun toLatLng(point: Geopoint?) = point.toLatLng()
    fun toLatLng(geocode: Geocode?) = geocode.toLatLng()
    fun findNearestPlace(from: LatLng, places: List<PointMarker>) = from.findNearestPlace(places)
    fun pathLength(points: List<LatLng>?) = points.pathLength()
    fun isVisible(view: View) = view.isVisible()
    fun animateIn(view: View) = view.animateIn()
    fun animateOut(view: View) = view.animateOut()
    // The only animation wrapper that forwards a listener; animateIn and animateOut pass none.
    fun animateToggle(view: View, listener: AnimatorListenerStub? = null) = view.animateToggle(listener)
    fun makeInvisible(view: View) = view.makeInvisible()
    fun slideInAfterDelay(view: View, delayTime: Long) = view.slideInAfterDelay(delayTime)
    fun cancelAnimation(view: View) = view.cancelAnimation()
    fun indexOfValue(array: SparseArray<*>, item: Any) = array.indexOfValue(item)
    fun setVisibleOrGone(view: View, visible: Boolean?) = view.setVisibleOrGone(visible)
    fun setVisibleOrHidden(view: View, visible: Boolean?) = view.setVisibleOrHidden(visible)
    fun pxToDp(px: Int) = com.zalretro.common.util.pxToDp(px)
    fun dpToPx(dp: Int) = com.zalretro.common.util.dpToPx(dp)
    fun dpToPxFloat(value: Float) = com.zalretro.common.util.dpToPxFloat(value)
    fun getDimen(id: Int) = com.zalretro.common.util.getDimen(id)
    // Reads from the given context instead of AppHolder.get().
    fun getDimen(context: Context, id: Int) = context.getDimension2(id)
    fun getDimenPixelSize(id: Int) = com.zalretro.common.util.getDimenPixelSize(id)
    fun getDimenValue(id: Int) = com.zalretro.common.util.getDimenValue(id)
    fun getColor(id: Int) = com.zalretro.common.util.getColor(id)
    fun isNegative(value: Float) = com.zalretro.common.util.isNegative(value)
    fun getDimensionPixelSize(context: Context, id: Int) = context.getDimensionPixelSize2(id)
    fun getDimensionInt(context: Context, id: Int) = context.getDimensionInt(id)
    fun boundsRelativeTo(view: View, parent: View) = view.boundsRelativeTo(parent)
    fun measureUnspecified(view: View) = view.measureUnspecified()
    fun waitForSize(view: View, listener: (width: Int, height: Int) -> Boolean) = view.waitForSize(listener)
    fun pauseView(view: View?) = com.zalretro.common.util.pauseView(view)
    fun resumeView(view: View?) = com.zalretro.common.util.resumeView(view)
    fun inflateView(parent: ViewGroup, layoutId: Int, attachToRoot: Boolean = false) = parent.inflateView(layoutId, attachToRoot)
    fun addClearTopFlag(intent: Intent) = intent.addClearTopFlag()
    // Sets both SINGLE_TOP and CLEAR_TOP through addSingleTopFlags.
    fun addNewTaskFlags(intent: Intent) = intent.addSingleTopFlags()
    fun drawableToBitmap(drawable: Drawable) = drawable.drawableToBitmap()
    fun isOnMainThread() = com.zalretro.common.util.isOnMainThread()
    // Registers no click listener.
    fun <T : View> findViewOnClick(view: View, id: Int): T = view.findViewOnClick(id)
}
