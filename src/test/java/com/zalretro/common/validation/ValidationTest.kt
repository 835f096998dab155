/*
 * Checks the validators under Robolectric: the email, minimum-length and text-match rules, the
 * factory that picks a validator from a field's input type, and SubmitButtonController, which
 * enables its button only while every listed field is valid. AppHolder.application is set to the
 * test application before each test, so code that reads it finds a working context.
 */
package com.zalretro.common.validation

import android.text.InputType
import android.widget.Button
import android.widget.TextView
import com.zalretro.common.AppHolder
import com.zalretro.common.validation.button.SubmitButtonController
import com.zalretro.common.validation.button.TextMatchValidator
import com.zalretro.common.view.edittext.ValidationEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The validators' rules and the submit button they enable. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ValidationTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHolder.application = context
    }

    @Test
    fun rulesOfTheValidators() {
        assertTrue(EmailValidator().isValid("jean.dupont@taxisbleus.fr"))
        assertFalse(EmailValidator().isValid("jean.dupont@"))
        assertTrue(MinLengthValidator(3).isValid("abc"))
        assertFalse(MinLengthValidator(3).isValid("ab"))
        // A null text fails the minimum length as well.
        assertFalse(MinLengthValidator(3).isValid(null))

        val first = TextView(context).apply { text = "secret1" }
        // The text must equal the other view's text and have at least the given length: "secret1"
        // has 7 characters, so it passes with 6 and fails with 8.
        assertTrue(TextMatchValidator(6, first).isValid("secret1"))
        assertFalse(TextMatchValidator(6, first).isValid("secret2"))
        assertFalse(TextMatchValidator(8, first).isValid("secret1"))
    }

    @Test
    fun factoryPicksTheValidatorFromTheInputType() {
        val email = ValidationEditText(context).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS }
        assertTrue(ValidatorFactory.createFor(email) is EmailValidator)
        val password = ValidationEditText(context).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
        // A password input type gets a validator that needs 8 characters: "1234567" with 7 fails,
        // "12345678" passes.
        assertFalse(ValidatorFactory.createFor(password).isValid("1234567"))
        assertTrue(ValidatorFactory.createFor(password).isValid("12345678"))
    }

    @Test
    fun submitButtonIsEnabledOnceEveryFieldIsValid() {
        val name = ValidationEditText(context)
        val email = ValidationEditText(context).apply { setTextValidator(EmailValidator()) }
        val button = Button(context).apply { text = "Continue" }
        // The name field has no validator set here, yet while both fields are empty updateButton
        // returns false.
        val controller = SubmitButtonController(context, button, mutableListOf(name, email))

        assertFalse(controller.updateButton())
        assertFalse(button.isEnabled)
        // A disabled button shows the check text in place of its own label, and gets "Continue"
        // back once both fields are valid.
        assertEquals("Please check this field", button.text.toString())

        name.setText("Jean")
        email.setText("jean@taxisbleus.fr")
        assertTrue(controller.updateButton())
        assertTrue(button.isEnabled)
        assertEquals("Continue", button.text.toString())

        // Making one field invalid again turns the result back to false.
        email.setText("jean@")
        assertFalse(controller.updateButton())
    }
}
