/*
 * An AppCompatEditText that can paint ruled underlines under its text lines, swap a companion
 * view's background while it has focus, refuse all touches, and pass key code 4 to registered
 * back-press listeners. Styled attributes read at construction set the underline flag, touch
 * blocking and underline colour. The starting colour is kept so resetUnderlineColour can restore
 * it. setUnderlineColour and setUnderlinePaddingRight both invalidate, so onDraw repaints with the
 * new values.
 */
package com.zalretro.common.view.edittext

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.zalretro.common.ResourceIds
import com.zalretro.common.util.FontLoader
import com.zalretro.common.util.ViewUtils

open class SplytEditText : AppCompatEditText, View.OnFocusChangeListener {
    
    /**
     * Companion view whose background changes with focus; while null, onFocusChange does nothing.
     */
    private var backgroundView: View? = null
    /**
     * Snapshot of backgroundView's background, put back when focus is lost (may be null).
     */
    private var backgroundDrawable: Drawable? = null
    /**
     * Protected so subclasses can tell whether the underline carries the error colour;
     * ValidationEditText skips its TextInputLayout error when this is true.
     */
    protected var shouldDrawUnderline: Boolean = false

    private var underlineColour: Int = 0
    /**
     * Pixels cut from the right end of each underline.
     */
    private var underlinePaddingRight : Int = 0
    /**
     * Colour read at construction; resetUnderlineColour returns to it.
     */
    private var defaultUnderlineColour: Int = 0
    private var disableTouch: Boolean = false
    private val onBackPressedListeners = ArrayList<OnBackPressedListener>()

    constructor(context: Context?)
            : super(context) {
        initAttributes(null)
    }

    constructor(context: Context?, attrs: AttributeSet?)
            : super(context, attrs) {
        initAttributes(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs : AttributeSet?) {
        // Calls super so that a subclass override of setOnFocusChangeListener does not treat this
        // view as an external listener.
        super.setOnFocusChangeListener(this)
        val typedArray = getContext().theme.obtainStyledAttributes(attrs, ResourceIds.StyleIds.SplytEditText, 0, 0)
        shouldDrawUnderline =
            typedArray.getBoolean(ResourceIds.StyleIds.SplytEditText_set_draw_underline, false)
        disableTouch =
            typedArray.getBoolean(ResourceIds.StyleIds.SplytEditText_set_disable_touch, false)
        underlineColour =
            typedArray.getColor(ResourceIds.StyleIds.SplytEditText_set_underline_colour, Color.BLUE)
        defaultUnderlineColour = underlineColour
        typedArray.recycle()
        FontLoader.applyFontToTextView(this, getContext(), attrs)
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Returning false leaves every touch unhandled, so touches never act on the field.
        return if (disableTouch) {
            false
        } else super.dispatchTouchEvent(event)
    }


    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (backgroundView == null) {
            return
        }
        // On focus a fresh ColorDrawable is set; on blur the drawable captured in
        // setBackgroundActiveView comes back.
        backgroundView?.setBackground(
            if (hasFocus) ColorDrawable(ViewUtils.getColor(ResourceIds.color.label_background_active)) else backgroundDrawable
        )

    }

    fun setDisableTouch(disableTouch: Boolean) {
        this.disableTouch = disableTouch
    }

    fun setBackgroundActiveView(backgroundView: View) {
        this.backgroundView = backgroundView
        // Captured once here, so any later change to that view's background is overwritten on the
        // next blur.
        this.backgroundDrawable = backgroundView.background
    }

    fun setUnderlineColour(colour: Int) {
        underlineColour = colour
        invalidate()
    }

    fun resetUnderlineColour() {
        setUnderlineColour(defaultUnderlineColour)
    }

    fun addOnBackPressedListener(listener: OnBackPressedListener) {
        onBackPressedListeners.add(listener)
    }

    fun setUnderlinePaddingRight(padding: Int) {
        this.underlinePaddingRight = padding
        invalidate()
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        var result = false
        // For key code 4, listeners are told first, then the event is re-dispatched; result stays
        // false, so the event is reported as not consumed.
        if (event?.keyCode == 4) {
            notifyBackPressed()
            dispatchKeyEvent(event)
        } else {
            result = super.onKeyPreIme(keyCode, event)
        }

        return result
    }

    protected fun notifyBackPressed() {
        // Runs in registration order; a listener added twice is called twice.
        for (listener in onBackPressedListeners) {
            listener.onBackPressed(this)
        }
    }

    /**
     * Builds a new Paint on each read, using the current underlineColour.
     */
    private val underlinePaint: Paint
        private get() {
            var paint: Paint
            paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.setStyle(Paint.Style.STROKE)
            paint.color = underlineColour
            return paint
        }

    override fun onDraw(canvas: Canvas) {
        if (shouldDrawUnderline) {
            // Enough lines to fill the view or cover the text, whichever is more. Example: height
            // 300 with lineHeight 50 gives 6; with 2 text lines it stays 6, so 5 underlines are
            // drawn.
            var lineCount: Int = height / lineHeight
            if (getLineCount() > lineCount) {
                lineCount = getLineCount()
            }
            val rect: Rect = Rect()
            val paint: Paint = underlinePaint
            // Fills rect with the first line's bounds and returns its baseline; rect.left is where
            // each line starts.
            var baseline: Int = getLineBounds(0, rect)
            val offset = ViewUtils.dpToPxFloat(5f)
            // At least one underline is drawn, even when lineCount is 0 or 1.
            for (i in 0 until  Math.max(1, lineCount - 1)) {
                canvas.drawLine(
                    rect.left.toFloat(),
                    (baseline + offset),
                    (getWidth() - underlinePaddingRight).toFloat(),
                    (baseline + offset).toFloat(),
                    paint
                )
                baseline += getLineHeight()
            }
        }
        // Called after the lines, so the text is painted on top of them.
        super.onDraw(canvas)
    }

    interface OnBackPressedListener {
        fun onBackPressed(editText: SplytEditText)
    }
}
