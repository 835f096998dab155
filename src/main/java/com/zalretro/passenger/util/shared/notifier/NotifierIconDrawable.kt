/*
 * Draws a round icon: a filled disc, a white ring, a white line through the centre and an optional
 * white centre dot, all rotated 45 degrees. setSelected shrinks the ring and shortens the line,
 * and setShowInner toggles the dot; each asks for a redraw. draw reads sizes from bounds, which
 * onBoundsChange fills, so bounds must be set before drawing.
 */
package com.zalretro.passenger.util.shared.notifier

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.zalretro.common.util.ViewUtils
import fr.airweb.lestaxisbleus.R

internal class NotifierIconDrawable(context: Context) : Drawable() {

	private var selected: Boolean = false
	private var showInner: Boolean = false

	/**
	 * Holds only the drawable's width and height with its origin at 0,0; draw takes its centre and
	 * outer radius from it.
	 */
	private val bounds = RectF()
	private val innerBounds = RectF()

	private val fillPaint: Paint
	private val ringPaint: Paint
	private val dotPaint: Paint
	private val linePaint: Paint

	private val padding: Float
	private val innerRadius: Float

	init {
		val density = context.resources.displayMetrics.density
		// Ring and line strokes are 12 dp; at density 2 that is 24 px.
		val ringStrokeWidth = 12 * density

		fillPaint = createPaint(ContextCompat.getColor(context, R.color.another_stupid_white), Paint.Style.FILL)
		ringPaint = createPaint(Color.WHITE, Paint.Style.STROKE).apply {
			strokeWidth = ringStrokeWidth
		}
		dotPaint = createPaint(Color.WHITE, Paint.Style.FILL)
		linePaint = createPaint(Color.WHITE, Paint.Style.STROKE).apply {
			strokeWidth = ringStrokeWidth
		}

		padding = 10 * density
		// Halving the dimen makes the dot's diameter equal to it.
		innerRadius = ViewUtils.getDimen(R.dimen.notifier_icon_inner_circle_size) / 2
	}

	fun setSelected(selected: Boolean) {
		this.selected = selected
		invalidateSelf()
	}

	fun setShowInner(showInner: Boolean) {
		this.showInner = showInner
		invalidateSelf()
	}

	private fun createPaint(color: Int, style: Paint.Style): Paint {
		return Paint(Paint.ANTI_ALIAS_FLAG).apply {
			this.style = style
			this.color = color
			isAntiAlias = true
		}
	}

	override fun draw(canvas: Canvas?) = canvas?.run {
		// The save and restore pair keeps the 45 degree rotation from affecting whatever the
		// canvas draws afterwards.
		save()
		rotate(45f, bounds.centerX(), bounds.centerY())

		val outerRadius = bounds.width() / 2
		// Worked example at width 100: outerRadius is 50. When selected, innerCircleBig is 37.5
		// and smallInnerScale is 12.5, so the line runs from y 12.5 to 87.5. When unselected,
		// these are 50 and 0, and the line spans the full height.
		val innerCircleBig = outerRadius * if (selected) .75f else 1f
		val smallInnerScale = (outerRadius - innerCircleBig)

		// Subtracting half the stroke puts the ring's outer edge at innerCircleBig; linePaint and
		// ringPaint share the same width.
		val halfStroke = linePaint.strokeWidth / 2

		// Draw outer fill
		drawCircle(bounds.centerX(), bounds.centerY(), outerRadius, fillPaint)
		// Draw inner circle ring
		drawCircle(bounds.centerX(), bounds.centerY(), innerCircleBig - halfStroke, ringPaint)
		// Draw vertical line
		drawLine(bounds.centerX(), smallInnerScale, bounds.centerX(), bounds.bottom - smallInnerScale, linePaint)
		// Draw inner dot
		if (showInner) {
			drawCircle(bounds.centerX(), bounds.centerY(), innerRadius, dotPaint)
		}

		restore()
	} ?: Unit

	override fun setAlpha(alpha: Int) {
		return
	}

	override fun setColorFilter(colorFilter: ColorFilter?) {
		return
	}

	override fun getOpacity(): Int {
		return PixelFormat.TRANSLUCENT
	}

	override fun onBoundsChange(bounds: Rect?) {
		super.onBoundsChange(bounds)
		bounds?.run {
			// The parameter shadows the field, hence the qualified this; only width and height are
			// kept, not left or top.
			this@NotifierIconDrawable.bounds.set(0f, 0f, width().toFloat(), height().toFloat())
			innerBounds.set(padding, padding, width() - padding, height() - padding)
		}
	}
}
