/*
 * Draws a bitmap clipped to an oval with a colored border, scaled to fit the drawable's bounds.
 * The init block builds a fill paint from a clamped bitmap shader and a stroke paint.
 * onBoundsChange computes one uniform scale and an oval rectangle in unscaled bitmap coordinates,
 * and draw applies both. Alpha, color filter and bitmap filtering change only the fill, not the
 * border.
 */
package com.zalretro.passenger.ui.view.imageview

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Paint.Style
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader.TileMode
import android.graphics.drawable.Drawable
import com.zalretro.common.util.ViewUtils

/**
 * A Drawable to display a Bitmap in a circular frame with a colored border.
 */
internal class CircleDrawable(
    private val bitmap: Bitmap,
    color: Int,
    private val strokeWidth: Float
) : Drawable() {
    private val strokePaint: Paint
    private val fillPaint: Paint
    private val size: Int
    private val ovalBounds: RectF
    private var scale: Float
    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        val fWidth = bounds.width().toFloat()
        val fHeight = bounds.height().toFloat()
        val scaleWidth = fWidth / size
        val scaleHeight = fHeight / size
        // The larger ratio is used, so the square covers the bounds. With size 100 and bounds
        // 200x150, scale is 2, giving an oval right edge of 100 minus strokeWidth and a bottom
        // edge of 75 minus strokeWidth.
        scale = if (scaleWidth > scaleHeight) scaleWidth else scaleHeight
        val realWidth = fWidth / scale - strokeWidth
        val realHeight = fHeight / scale - strokeWidth
        // Sets left, top, right and bottom, insetting the oval by strokeWidth so the centered
        // stroke stays inside.
        ovalBounds[strokeWidth, strokeWidth, realWidth] = realHeight
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        // Scaling the canvas keeps the oval and shader in bitmap coordinates, so the stroke width
        // scales too.
        canvas.scale(scale, scale)
        canvas.drawOval(ovalBounds, fillPaint)
        canvas.drawOval(ovalBounds, strokePaint)
        canvas.restore()
    }

    override fun getIntrinsicWidth(): Int {
        return size
    }

    override fun getIntrinsicHeight(): Int {
        return size
    }

    /**
     * The area outside the oval is left transparent.
     */
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun getAlpha(): Int {
        return fillPaint.alpha
    }

    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter) {
        fillPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun setFilterBitmap(filter: Boolean) {
        fillPaint.isFilterBitmap = filter
        invalidateSelf()
    }

    init {
        fillPaint = Paint()
        val shader = BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP)
        fillPaint.shader = shader
        val width = bitmap.width.toFloat()
        val height = bitmap.height.toFloat()
        if (width == height) {
            size = width.toInt()
        } else {
            val biggestSide = if (width > height) width else height
            size = biggestSide.toInt()
            val matrix = Matrix()
            // A 200x100 bitmap gives size 200 and a (0, 50) offset, which centers it vertically.
            // Clamping repeats its edge pixels into the padding.
            matrix.setTranslate((biggestSide - width) / 2, (biggestSide - height) / 2)
            fillPaint.shader.setLocalMatrix(matrix)
        }
        fillPaint.isAntiAlias = true
        strokePaint = Paint()
        strokePaint.color = ViewUtils.getColor(color)
        strokePaint.isAntiAlias = true
        strokePaint.style = Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        // Until onBoundsChange runs, the scale stays 1 and ovalBounds stays empty.
        scale = 1f
        ovalBounds = RectF()
    }
}
