/*
 * Draws a text view with a dark gray bracket at each of its four corners instead of a full border.
 * Each time the view is measured, the bracket path is rebuilt from the new size, and each draw
 * strokes that path over the text.
 */
package com.zalretro.passenger.ui.view.payment

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.SplytTextView
import fr.airweb.lestaxisbleus.R

class DashRoundedTextView : SplytTextView {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path: Path = Path()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaint()
    }

    private fun initPaint() {
        this.paint.color = ViewUtils.getColor(R.color.dark_gray)
        this.paint.strokeWidth = ViewUtils.getDimenPixelSize(R.dimen.dash_stroke_width).toFloat()
        this.paint.style = Paint.Style.STROKE
        // The whole view is drawn through a software layer, and this paint is passed as the layer
        // paint.
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Each bracket has two arms of dash_size pixels that meet at a corner; with dashSize 10,
        // width 100 and height 40, the top-right bracket runs from (90,0) to (100,0) to (100,10).
        val dashSize = ViewUtils.getDimenPixelSize(R.dimen.dash_size).toFloat()
        val height = measuredHeight.toFloat()
        val width = measuredWidth.toFloat()
        this.path.reset()
        this.path.moveTo(0f, dashSize)
        this.path.lineTo(0f, 0f)
        this.path.lineTo(dashSize, 0f)
        this.path.moveTo(0f, height - dashSize)
        this.path.lineTo(0f, height)
        this.path.lineTo(dashSize, height)
        this.path.moveTo(width - dashSize, 0f)
        this.path.lineTo(width, 0f)
        this.path.lineTo(width, dashSize)
        this.path.moveTo(width, height - dashSize)
        this.path.lineTo(width, height)
        this.path.lineTo(width - dashSize, height)
        this.path.moveTo(0f, 0f)
        this.path.close()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The path is stroked after the text, so the brackets sit on top of it.
        canvas.drawPath(path, paint)
    }
}
