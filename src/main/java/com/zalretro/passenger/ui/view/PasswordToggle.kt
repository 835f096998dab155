/*
 * Binds an eye ImageView to a password EditText so each tap switches the field between visible and
 * hidden password input, with the icon kept in step. init attaches the click handler and picks the
 * first icon from the field's current inputType.
 */
package com.zalretro.passenger.ui.view

import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import com.zalretro.passenger.util.DrawableUtils
import fr.airweb.lestaxisbleus.R

class PasswordToggle(private val password: EditText, private val eyeButton: ImageView) {

    init {
        this.eyeButton.setOnClickListener { this.togglePasswordVisibility() }
        this.syncIcon()
    }

    /**
     * True only if every bit of the visible-password variation is set; a plain password variation
     * does not match.
     */
    private val isPasswordVisible: Boolean
        get() = (this.password.inputType and InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD

    private fun syncIcon() {
        this.updateIcon(this.isPasswordVisible)
    }

    private fun updateIcon(visible: Boolean) {
        val icon = if (visible) R.drawable.vector_password_eye_closed else R.drawable.vector_password_eye_open

        this.eyeButton.setImageDrawable(DrawableUtils.loadDrawable(icon))
    }

    fun togglePasswordVisibility() {
        // Saved first because replacing inputType can move the cursor; restoring it keeps the
        // caret where the user left it.
        val selection = this.password.selectionStart

        val isVisible = !this.isPasswordVisible
        // The password variation's bits lie inside the visible one's, so clearing the visible mask
        // removes either variation before the new one is ORed in.
        this.password.inputType = (this.password.inputType and InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD.inv()) or if (isVisible) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD

        this.password.setSelection(selection)

        this.updateIcon(isVisible)
    }

    /**
     * Only the button is disabled; the field keeps its current visibility and icon.
     */
    fun disable() {
        this.eyeButton.isEnabled = false
    }
}
