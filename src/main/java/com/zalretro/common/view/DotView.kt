/*
 * Draws one filled, anti-aliased circle of dotRadius at the view's centre; changing the radius or
 * colour redraws it.
 */
package com.zalretro.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/**
 * A round dot of [PageDotView], drawn in its centre.
 */
class DotView(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var dotRadius: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    var dotColor: Int = 0
        set(value) {
            field = value
            // The colour is put into the paint here, so onDraw only draws.
            paint.color = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, dotRadius, paint)
    }
}
