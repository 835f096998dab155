/*
 * A row of six centered digit boxes that shows the verification code typed on a number keyboard.
 * The code lives in a StringBuilder: keypad presses from keyboardListener or the text setter
 * change it, and updateDigits redraws every box from it. The delegate is called when a digit
 * completes the six, or when done is pressed with six in place, but not when text is set directly.
 */
package com.zalretro.passenger.ui.view.registration

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.passenger.ui.view.keyboard.NumberKeyboardView

/**
 * Shows the digits of the verification code typed on a [NumberKeyboardView], one box per digit; the
 * delegate is told when all digits are in.
 */
class PinCodeView : LinearLayout {

    interface Delegate {
        fun onCodeEntered()
    }

    private var delegate: Delegate? = null
    /**
     * Holds at most CODE_LENGTH characters; both the keypad and the text setter stop there.
     */
    private val code = StringBuilder()
    private val digitViews = ArrayList<TextView>()

    var text: String?
        get() = code.toString()
        set(value) {
            code.setLength(0)
            // Keeps only digits and at most six: "12a34567" becomes "123456". Null gives an empty
            // code.
            code.append(value?.filter { it.isDigit() }?.take(CODE_LENGTH) ?: "")
            updateDigits()
        }

    val keyboardListener = object : NumberKeyboardView.OnKeypadPressListener {
        override fun onDigit(view: NumberKeyboardView, number: String) {
            // Presses beyond the sixth digit are ignored.
            if (code.length < CODE_LENGTH) {
                code.append(number)
                updateDigits()
                // Fires only on the press that makes the code complete.
                if (code.length == CODE_LENGTH) delegate?.onCodeEntered()
            }
        }

        override fun onDelete(view: NumberKeyboardView) {
            // Delete on an empty code does nothing.
            if (code.isNotEmpty()) {
                code.setLength(code.length - 1)
                updateDigits()
            }
        }

        override fun onDone(view: NumberKeyboardView) {
            // Lets the user confirm again a code that is already complete.
            if (code.length == CODE_LENGTH) delegate?.onCodeEntered()
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        for (i in 0 until CODE_LENGTH) {
            val digit = TextView(context)
            digit.gravity = Gravity.CENTER
            digit.textSize = DIGIT_TEXT_SIZE
            // Width 0 with weight 1 gives each box an equal share of the row.
            addView(digit, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            digitViews.add(digit)
        }
        // Draws the placeholders at once so the empty boxes are visible.
        updateDigits()
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    /** Shakes the boxes sideways, e.g. when the code was wrong. */
    fun shake() {
        // Moves the row between 25 pixels left and right, with the swing shrinking to 15 and 6
        // before it settles back at 0.
        ObjectAnimator.ofFloat(this, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
            .setDuration(SHAKE_MILLIS)
            .start()
    }

    fun clearCode() {
        // Goes through the text setter, so the boxes are redrawn.
        text = null
    }

    private fun updateDigits() {
        digitViews.forEachIndexed { index, view ->
            view.text = if (index < code.length) code[index].toString() else PLACEHOLDER
        }
    }

    companion object {
        private const val CODE_LENGTH = 6
        private const val PLACEHOLDER = "_"
        private const val DIGIT_TEXT_SIZE = 28f
        private const val SHAKE_MILLIS = 500L
    }
}
