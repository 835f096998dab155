/*
 * Dims its whole area, cuts a rounded hole over an anchor view, outlines it and attaches a hint
 * with a connecting line placed below or above the anchor. show reads anchorView, enlargeBy,
 * maxRoundCorners, textId and offsetFraction to compute the geometry and inflate the hint. It
 * turns drawing on once the hint has a size. hide fades the overlay out, removes the hint and
 * calls onAnchorClickListener only when the anchor area itself was tapped. anchorView must be set
 * before show, and reset restores three of the settings between uses.
 */
package com.zalretro.passenger.ui.view.tutorial

import android.animation.Animator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.util.animation.AnimatorListenerStub
import fr.airweb.lestaxisbleus.R

class TutorialOverlayView : FrameLayout {

    /**
     * Must be assigned before show, which reads its bounds relative to the parent.
     */
    lateinit var anchorView: View
    /**
     * When true, show replaces cornerRadius with half the anchor's shorter side, so a 100x40
     * anchor gets radius 20.
     */
    var maxRoundCorners: Boolean = true
    /**
     * Fraction of the highlight width, measured from its right edge, where the line leaves a hint
     * placed below; with width 200 it sits 40 px left of the right edge.
     */
    var offsetFraction = .2f

    /**
     * Hint title resource; 0 or less keeps the layout's own text.
     */
    var textId = 0

    /**
     * Pixels added on every side of the anchor bounds; 8 turns a 100x40 anchor into 116x56.
     */
    var enlargeBy = 0
    private lateinit var anchorOverlayView: View
    private lateinit var hintLayout: View
    /**
     * True from the moment the hint is placed until hide; gates both drawing and dismissal.
     */
    private var active = false
    private var hintAbove = false
    var onAnchorClickListener: (() -> Unit)? = null
    /**
     * Set only by a tap on the anchor area, so the end of the hide animation can tell that tap
     * apart from other dismissals.
     */
    private var anchorClicked = false

    // Canvas drawing variables:
    private val anchorRect = RectF()
    private val highlightRect = RectF()
    private var cornerRadius = ViewUtils.getDimen(R.dimen.tutorial_frame_default_corners)
    /**
     * cornerRadius plus the frame padding, so the outline runs parallel to the hole.
     */
    private var highlightRadius = 0f
    private val fillPaint = Paint()
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePoints = arrayOf(PointF(), PointF())

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    private fun initViews(ctx: Context) {
        fillPaint.color = ViewUtils.getColor(R.color.tutorial_overlay)
        fillPaint.style = Paint.Style.FILL
        strokePaint.color = ViewUtils.getColor(R.color.tutorial_frame)
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = ViewUtils.getDimen(R.dimen.tutorial_frame_stroke)
        clearPaint.style = Paint.Style.FILL
        // CLEAR erases the dim fill wherever the anchor shape is drawn, which makes the hole.
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        // Transparent child placed over the anchor so taps there are caught separately from taps
        // on the rest of the overlay.
        anchorOverlayView = View(ctx)
        addView(anchorOverlayView)
        // The software layer gives the CLEAR paint a buffer of this view to erase, so the hole
        // shows what is underneath.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    fun reset() {
        maxRoundCorners = true
        textId = 0
        enlargeBy = 0
    }

    fun show() {
        // A show call while already active does nothing.
        if (!active) {
            // set hidden immediately
            visibility = View.GONE
            val rootView = parent as View

            val bounds = ViewUtils.boundsRelativeTo(anchorView, rootView)
            // A negative inset grows the rectangle by enlargeBy on each side.
            bounds.inset(-enlargeBy, -enlargeBy)
            anchorRect.set(bounds)

            val lp = FrameLayout.LayoutParams(bounds.width(), bounds.height())
            lp.topMargin = anchorRect.top.toInt()
            lp.leftMargin = anchorRect.left.toInt()
            anchorOverlayView.layoutParams = lp

            // The flag is set before hide so hide's end callback sees it.
            anchorOverlayView.setOnClickListener {
                anchorClicked = true
                hide()
            }

            if (maxRoundCorners) {
                cornerRadius = Math.min(bounds.width(), bounds.height()) / 2f
            }
            val padding = ViewUtils.getDimen(R.dimen.tutorial_frame_padding)
            highlightRect.set(anchorRect)
            // Grows the outline by the padding on every side, so the stroke sits outside the hole.
            highlightRect.inset(-padding, -padding)
            highlightRadius = cornerRadius + padding

            val thresholdPx = ViewUtils.getDimenPixelSize(R.dimen.tutorial_threshold)
            // show the hint above the anchor when there is not enough room below it
            hintAbove = anchorRect.bottom + thresholdPx > height
            // Taps anywhere else on the overlay dismiss it without setting anchorClicked.
            setOnClickListener { hide() }
            val hintLayoutId = if (hintAbove) R.layout.layout_tutorial_hint_upper else R.layout.layout_tutorial_hint
            // Adds a fresh hint on every show; hide removes it again after its animation.
            inflate(context, hintLayoutId, this)
            hintLayout = ViewUtils.findViewOnClick(this, R.id.tutorial_hint_frame)
            if (textId > 0) {
                val textView = hintLayout.findViewById<TextView>(R.id.tutorial_hint_title)
                textView.setText(textId)
            }
            // Zero specs mean unspecified, so the hint is measured at its natural size.
            hintLayout.measure(0, 0)
            ViewUtils.waitForSize(hintLayout) { _, _ ->
                val hintLp = hintLayout.layoutParams as FrameLayout.LayoutParams
                val spacePx = ViewUtils.getDimen(R.dimen.tutorial_hint_distance)
                if (hintAbove) {
                    linePoints[0] = PointF(highlightRect.centerX(), highlightRect.top)
                    linePoints[1] = PointF(linePoints[0].x, linePoints[0].y - spacePx)
                    hintLp.gravity = Gravity.BOTTOM
                    // The hint's bottom meets the top of the line: with height 1000 and a line top
                    // at 600, the margin is 400.
                    hintLp.bottomMargin = height - linePoints[1].y.toInt()
                } else {
                    val yAnchor = highlightRect.width() * offsetFraction
                    val fingerOffset = yAnchor - ViewUtils.getDimen(R.dimen.tutorial_hint_finger_line_offset)
                    hintLp.topMargin = (highlightRect.bottom + spacePx).toInt()
                    // With width 1000, right edge 900 and yAnchor 40, the margin is 140 minus the
                    // finger offset, lining the hint's finger up with the line.
                    hintLp.rightMargin = (fingerOffset + (width - highlightRect.right)).toInt()

                    linePoints[0] = PointF(highlightRect.right - yAnchor, highlightRect.bottom)
                    linePoints[1] = PointF(linePoints[0].x, linePoints[0].y + spacePx)
                }

                // Drawing starts only after the hint and the line are placed, so onDraw never uses
                // points left over from an earlier show.
                active = true
                setWillNotDraw(false)
                ViewUtils.animateIn(this)
                true
            }
        }
    }

    fun hide(): Boolean {
        var dismissed = false
        if (active) {
            active = false
            // Clears the outside-tap listener so further taps do nothing while the overlay fades
            // out.
            setOnClickListener(null)
            ViewUtils.animateToggle(this, object : AnimatorListenerStub() {
                override fun onAnimationEnd(animator: Animator) {
                    // The hint is removed only after the fade, so it fades out together with the
                    // overlay.
                    removeView(hintLayout)
                    setWillNotDraw(true)
                    if (anchorClicked) {
                        // Cleared before the callback so the next dismissal starts without the
                        // flag.
                        anchorClicked = false
                        onAnchorClickListener?.invoke()
                    }
                }
            })
            dismissed = true
        }
        return dismissed
    }

    override fun onDraw(canvas: Canvas) {
        if (active) {
            // Order matters: the dim fill comes first, the hole is erased from it, then the
            // outline and line are stroked on top.
            canvas.drawPaint(fillPaint)
            canvas.drawRoundRect(anchorRect, cornerRadius, cornerRadius, clearPaint)
            canvas.drawRoundRect(highlightRect, highlightRadius, highlightRadius, strokePaint)
            canvas.drawLine(linePoints[0].x, linePoints[0].y, linePoints[1].x, linePoints[1].y, strokePaint)
            super.onDraw(canvas)
        }
    }
}
