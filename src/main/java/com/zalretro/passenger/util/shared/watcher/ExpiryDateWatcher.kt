/*
 * Rewrites the whole text after each edit to at most four digits, with a slash only once a third
 * digit exists; a flag stops the rewrite from reformatting its own change.
 */
package com.zalretro.passenger.util.shared.watcher

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps an expiry date field in the form "MM/YY": digits only, the slash after the month.
 */
class ExpiryDateWatcher(private val editText: EditText) : TextWatcher {
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (formatting) return
        val digits = s.filter { it.isDigit() }.take(4)
        // Typing 1, 2, 3 gives "12/3"; deleting the 3 leaves "12/", whose two digits get no slash,
        // so it becomes "12".
        val formatted = if (digits.length > 2) digits.substring(0, 2) + "/" + digits.substring(2) else digits.toString()
        if (formatted != s.toString()) {
            formatting = true
            s.replace(0, s.length, formatted)
            editText.setSelection(s.length)
            formatting = false
        }
    }
}
