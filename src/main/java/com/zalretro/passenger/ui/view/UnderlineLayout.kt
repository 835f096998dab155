package com.zalretro.passenger.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zalretro.common.view.edittext.ValidationEditText

/**
 * A form row drawn over an underline. It follows the validation of the field inside it and shows the error
 * state as its (and its children's) activated state, which the underline and error texts are styled on.
 * A row holding no field is an error text: it shows only while in error.
 */
class UnderlineLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var delegate: ValidationEditText.ValidationListener? = null

    fun setDelegate(delegate: ValidationEditText.ValidationListener?) {
        this.delegate = delegate
        findField()?.validationUpdateListener = object : ValidationEditText.ValidationListener {
            override fun onValidationChanged(validationEditText: ValidationEditText, valid: Boolean) {
                setError(!valid)
                this@UnderlineLayout.delegate?.onValidationChanged(validationEditText, valid)
            }
        }
    }

    fun isError(): Boolean = isActivated

    fun setError(error: Boolean) {
        isActivated = error
        if (findField() == null) {
            visibility = if (error) VISIBLE else GONE
        }
    }

    private fun findField(): ValidationEditText? =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { it is ValidationEditText } as? ValidationEditText
}
