/*
 * Rewrites the whole text after each edit: non-digits are dropped, the digits are joined in groups
 * of four, and the caret is put at the end.
 */
package com.zalretro.passenger.util.shared.text

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Shows a card number in groups of four digits ("4242 4242 4242 4242").
 */
class CreditCardFormatWatcher(private val editText: EditText) : TextWatcher {
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (formatting) return
        val formatted = s.filter { it.isDigit() }.chunked(4).joinToString(" ")
        if (formatted != s.toString()) {
            // Writing back fires afterTextChanged again, and the flag makes that nested call
            // return at once; "424242" becomes "4242 42".
            formatting = true
            s.replace(0, s.length, formatted)
            editText.setSelection(s.length)
            formatting = false
        }
    }
}
