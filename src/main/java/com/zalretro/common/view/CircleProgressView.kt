/*
 * Draws a circular progress ring: a full grey-style track, a gradient bar whose sweep follows
 * `value`, and an optional dot that orbits just inside the track. Styled attributes are read once
 * at construction. Paints and arc bounds are rebuilt by `updatePaints` whenever the size or
 * colours change, and again after each layout. `onDraw` does nothing until a layout with a
 * non-zero width has set `laidOut`. Setting `value` or animating it with `setValueAnimated`
 * changes `progress` and invalidates the view. Progress above 1 makes the bar's start move round
 * the circle while its sweep shrinks.
 */
package com.zalretro.common.view

import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import com.zalretro.common.ResourceIds
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import kotlin.math.cos
import kotlin.math.sin

/**
 * Circular progress view that uses the [ResourceIds.StyleIds.CircleProgressView] styleable.
 */
class CircleProgressView : View {

    /**
     * Delegate type for this view.
     */
    interface ProgressDelegate

    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    private var trackWidth: Float = 0f
    private var progress: Float = 0f // Current value; 1 is one full circle
    var barGradientArr: IntArray? = null
        set(value) {
            field = value
            updatePaints()
        }
    var trackColor: Int = 0
        set(value) {
            field = value
            updatePaints()
        }


    // Customization via traditional styleable attributes
    private var dotRadius: Float = 0f
    private var dotPadding: Float = 0f
    private var dotColor: Int = 0
    private var showDot: Boolean = false
    private var defaultDuration: Long = 0
    private var fallbackDuration: Long = 1000

    var barCycleDuration: Long = 4000

    var delegate: ProgressDelegate? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initAttributes(attrs)
    }

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {

        // Fetch defaults
        val displayMetrics = this.resources.displayMetrics
        // Converts dp to px with rounding, e.g. density 2.0 gives 14 * 2 + 0.5 = 28.5, truncated
        // to 28 px.
        val defaultTrackWidth = (14 * displayMetrics.density + 0.5).toInt() // 14dp track width
        // A 3dp radius, e.g. 6 px at density 2.0; it is also the default dot padding below.
        val defaultDotRadius = (3 * displayMetrics.density + 0.5).toInt() // 6dp circle size

        val typedArray = this.context.theme.obtainStyledAttributes(attrs, ResourceIds.StyleIds.CircleProgressView, 0, 0)

        // Pick up pre-defined bar Gradient Colour Set
        val bakedBar = typedArray.getInt(ResourceIds.StyleIds.CircleProgressView_cpv_baked_gradient, 0)
        // Clamps the attribute to the last baked gradient, e.g. a value of 9 becomes min(9, 5) =
        // 5.
        val safeGradientIndex = Math.min(bakedBar, bakedGradients.size - 1)
        // Goes through the setter, so paints are built here with the width still 0; `onLayout`
        // rebuilds them once the size is known.
        barGradientArr = bakedGradients[safeGradientIndex]

        trackWidth =
                typedArray.getDimensionPixelSize(ResourceIds.StyleIds.CircleProgressView_cpv_track_width, defaultTrackWidth).toFloat()

        dotRadius =
                typedArray.getDimensionPixelSize(ResourceIds.StyleIds.CircleProgressView_cpv_dot_radius, defaultDotRadius).toFloat()
        dotPadding =
                typedArray.getDimensionPixelSize(ResourceIds.StyleIds.CircleProgressView_cpv_dot_padding, defaultDotRadius).toFloat()

        // Pick up custom colors
        dotColor =
                typedArray.getColor(ResourceIds.StyleIds.CircleProgressView_cpv_dot_color, Color.parseColor("#FFF54251"))
        trackColor =
                typedArray.getColor(ResourceIds.StyleIds.CircleProgressView_cpv_track_color, Color.parseColor("#FFF4F4F4"))

        // Boolean flag to show a dot
        showDot = typedArray.getBoolean(ResourceIds.StyleIds.CircleProgressView_cpv_show_dot, false)

        defaultDuration = typedArray
                .getInt(ResourceIds.StyleIds.CircleProgressView_cpv_dot_cycle_duration, 1000)
                .toLong()

        // Uses the `value` setter, so the initial progress also triggers an invalidate.
        value = typedArray.getFloat(ResourceIds.StyleIds.CircleProgressView_cpv_initial_value,0f)
        typedArray.recycle()
    }

    /**
     * Utility method to create the Paint for the bar: a round-capped stroke with a sweep gradient.
     */
    private fun createBarPaint(bounds: RectF, colors: IntArray?, positions: FloatArray?): Paint {
        // With null positions, SweepGradient spreads the colours evenly around the circle. The
        // baked arrays start and end with the same colour, so the 0°/360° join matches.
        var positions = positions
        if (isInEditMode) {
            positions = null
        }

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = trackWidth
        paint.strokeCap = Paint.Cap.ROUND
        paint.shader = SweepGradient(bounds.centerX(), bounds.centerY(), colors, positions)

        return paint
    }

    /**
     * Guards `onDraw` against drawing with bounds computed for a zero-sized view.
     */
    private var laidOut: Boolean = false

    /**
     * Pivot, bounds and gradient centre all depend on width and height, so they are recomputed on
     * every layout pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updatePivot()
        updatePaints()

        if (width > 0) {
            laidOut = true
        }
    }

    private var dotOrbitRadius: Float = 0f
    private var arcBounds: RectF? = null
    private var trackPaint: Paint? = null
    private var barPaint: Paint? = null
    private var dotPaint: Paint? = null

    // Rebuild the arc bounds and all paints
    private fun updatePaints() {
        // Inset the arc by half the stroke width plus one pixel
        val arcSpacing = this.trackWidth / 2 + 1
        // The stroke is centred on the arc path. For example, a 14 px track gives an 8 px inset on
        // each side, so the whole stroke stays inside the view with 1 px to spare.
        arcBounds = RectF(arcSpacing, arcSpacing, (width - arcSpacing), (height - arcSpacing))

        barPaint = createBarPaint(arcBounds!!, barGradientArr, null)

        trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = trackColor
            style = Paint.Style.STROKE
            strokeWidth = trackWidth
        }

        dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = dotColor
            style = Paint.Style.FILL
        }
        // The dot orbits inside the track. For example, bounds 200 px wide, track 14, dot radius 3
        // and padding 3 give 100 - 7 - 3 - 3 = 87 px.
        dotOrbitRadius = arcBounds?.width()!!.div((2)) - this.trackWidth / 2 - this.dotRadius - this
                .dotPadding

    }

    // The Pivot is required for rotate to work correctly in onDraw
    private fun updatePivot() {
        // Rotation happens about this point, so the ring turns in place around its own centre.
        this.pivotX = (width / 2).toFloat()
        this.pivotY = (height / 2).toFloat()

        // Start the path at the top of the circle instead of to one side
        rotation = 270 - 360f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Bounds and paints are only set once laid out
        if (!laidOut) {
            return
        }

        // Turns progress into degrees and picks the start angle. At progress 1.5 the sweep is 540,
        // flip is 540 % 720 = 540, start becomes 180 and the sweep becomes 180, so only the second
        // half of the ring is filled. At progress 2.0 the flip is 0, so nothing is drawn.
        var sweepAngle = 360f * progress
        val start: Float
        if (sweepAngle > 360) {
            // Past one full circle the start point moves round while the sweep shrinks
            val flip = sweepAngle % 720
            if (flip > 0) {
                start = flip - 360
                sweepAngle = 360 - start
            } else {
                sweepAngle = 0f
                start = 0f
            }
        } else {
            start = 0f
        }



        // Track
        canvas.drawArc(arcBounds, 0f, 360f, false, trackPaint)

        // Bar
        canvas.drawArc(arcBounds, start, sweepAngle, false, barPaint)

        // The dot is drawn only when `showDot` is on and a dot animator exists.
        if (showDot && dotAnimator != null) {
            // The angle falls as `dotPosition` grows. For example, 0.25 gives 270°, where cos is 0
            // and sin is -1, so the dot sits at (centreX, centreY - dotOrbitRadius).
            val dotAngle = 360f - 360f * this.dotPosition
            val dotX = (arcBounds?.centerX() ?: 0f) + (dotOrbitRadius * cos(Math.toRadians(dotAngle.toDouble())).toFloat())
            val dotY = (arcBounds?.centerY() ?: 0f) + (dotOrbitRadius * sin(Math.toRadians(dotAngle.toDouble())).toFloat())
            canvas.drawCircle(dotX, dotY, this.dotRadius, dotPaint)
        }
    }

    /**
     * Pick a pre-defined gradient for the bar. Does not force show dot
     */
    fun setBarGradient(type: BarGradientType) {
        // Enum ordinals 0 to 4 line up with the first five baked arrays. The clamp keeps the
        // lookup in range if the array is shortened.
        val safeGradientIndex = Math.min(type.ordinal, bakedGradients.size - 1)
        val gradient = bakedGradients[safeGradientIndex]
        this.setBarGradient(gradient)
    }

    /**
     * Change the gradient's [Int] color array
     */
    fun setBarGradient(gradients: IntArray) {
        this.barGradientArr = gradients
        updatePaints()
    }

    private var valueAnimator: ValueAnimator? = null
    private var dotAnimator: ValueAnimator? = null


    /**
     * Locks on the view instance. Cancelling first stops an older animator from also writing
     * `value`.
     */
    @Synchronized
    fun setValueAnimated(newTarget: Float) {
        // Cancel any pending update calls
        valueAnimator?.cancel()

        // Starts from the current progress, so a retarget during an animation continues from the
        // shown position over 300 ms. Each frame goes through the `value` setter and invalidates.
        valueAnimator = ValueAnimator.ofFloat(progress, newTarget)
        valueAnimator?.duration = 300
        valueAnimator?.addUpdateListener { animation -> value = animation.animatedValue as Float }
        valueAnimator?.start()
    }

    private var dotPosition: Float = 0f
    var value: Float
        get() = progress
        set(value) {
            progress = value
            invalidate()
        }


    /**
     * `setBarGradient` uses the ordinals as indices into `bakedGradients`, so entries must stay in
     * the same order as the arrays.
     */
    enum class BarGradientType {
        YELLOW,
        SPLYT,
        RATE,
        GREEN,
        BLUE
    }

    /**
     * Built on first use without synchronisation. Index 5 has no enum entry and can only be chosen
     * through the baked-gradient attribute.
     */
    private val bakedGradients: Array<IntArray> by lazy(LazyThreadSafetyMode.NONE) {
        arrayOf(
                intArrayOf( // 0: BarGradientType.YELLOW
                        0xFFFFB401.toInt(), 0xFFDF9E02.toInt(), 0xFFFFB401.toInt()),
                intArrayOf( // 1: BarGradientType.SPLYT
                        0xFFF54251.toInt(), 0xFFD8394C.toInt(), 0xFFF54251.toInt()),
                intArrayOf( // 2: BarGradientType.RATE
                        0xFFF54251.toInt(), 0xFF7462DD.toInt(), 0xFFF54251.toInt()),
                intArrayOf( // 3: BarGradientType.GREEN
                        0xFF13D0E9.toInt(), 0xFF00ACC1.toInt(), 0xFF13D0E9.toInt()),
                intArrayOf( // 4: BarGradientType.BLUE
                        0xFF13D0E9.toInt(), 0xFF02C7E3.toInt(), 0xFF13D0E9.toInt()),
                // Lengthen array when add other Colour patterns
                intArrayOf( // 5: grey, no BarGradientType
                        0xFFFFFFFF.toInt(), 0xFFEDEDED.toInt(), 0xFFFFFFFF.toInt()))
    }

}
