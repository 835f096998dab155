/*
 * Edits a phone number in a dialog with a country-prefix field and a number field. The factory
 * builds a MessageDialog with the edit layout, shows it through showWithHelper, then sets the
 * existing phone, whose country object becomes the current country config. Tapping the prefix area
 * asks the listener to choose a country, and setCountryConfig stores the choice and rewrites the
 * prefix. On resume, a valid form reports a new PhoneNumber through onPhoneSaved if the country or
 * number differs from the existing phone, or dismisses if nothing changed.
 */
package com.zalretro.passenger.util.shared.dialog

import android.content.Context
import android.support.v7.app.AppCompatDialog
import android.view.View
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.validation.button.SubmitButtonController
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.model.CountryConfig
import com.zalretro.passenger.model.PhoneNumber
import com.zalretro.passenger.ui.view.dialog.MessageDialog
import fr.airweb.lestaxisbleus.R

class MobileNumberDialog(dialog: AppCompatDialog?)
  : DialogHelper(dialog) {
  private var existingPhone: PhoneNumber? = null
  private var countryConfig: CountryConfig? = null
  private lateinit var textPrefix: ValidationEditText
  private lateinit var textMobile: ValidationEditText
  private lateinit var formValidator: SubmitButtonController
  private var listener: Listener? = null
  /**
   * Set only by setCountryConfig, so the click listener passes a config back only after a country
   * was chosen in this dialog.
   */
  private var countryChanged = false

  fun setExistingPhone(existingPhone: PhoneNumber?) {
    this.existingPhone = existingPhone
    if (existingPhone != null) {
      countryConfig = existingPhone.countryCodeObject
    }
  }

  fun setListener(listener: Listener?) {
    this.listener = listener
  }

  fun getListener(): Listener? {
    return listener
  }

  private val clickListener = object : View.OnClickListener {
    override fun onClick(view: View) {
      ViewUtils.pauseView(textMobile)
      // Before any country is chosen, the listener receives null, not the config taken from the
      // existing phone.
      val config = if (countryChanged) countryConfig else null
      getListener()?.onCountrySelected(this@MobileNumberDialog, config)
    }
  }

  private fun updatePrefix() {
    textPrefix.setText(countryConfig?.formattedDial ?: "")
  }

  fun setCountryConfig(countryConfig: CountryConfig) {
    this.countryConfig = countryConfig
    countryChanged = true
    updatePrefix()
  }

  private fun hasChanged(): Boolean {
    // A null dial and a null countryCode count as equal. With no existing phone, numberChanged is
    // always true, since a String is never equal to null.
    val countryChanged = !countryConfig?.dial.equals(existingPhone?.countryCode)
    val numberChanged = textMobile.text.toString() != existingPhone?.number
    return countryChanged || numberChanged
  }

  override fun bindViews() {
    super.bindViews()
    // Both fields must be present and of type ValidationEditText; otherwise the !! throws
    // NullPointerException.
    textPrefix = (getDialog()?.findViewById<View>(R.id.text_prefix) as? ValidationEditText)!!
    textMobile = (getDialog()?.findViewById<View>(R.id.text_phone_number) as? ValidationEditText)!!
    getDialog()?.findViewById<View>(R.id.view_prefix)?.let { it.setOnClickListener(clickListener) }
    // The prefix cannot be typed into; its text comes only from the country config or the existing
    // phone.
    textPrefix.setDisableTouch(true)
    existingPhone?.also {
      textPrefix.setText(it.countryCode)
      textMobile.setText(it.number)
    }
    formValidator = SubmitButtonController(asDialog().context, null)
    formValidator.addEditText(textPrefix)
    formValidator.addEditText(textMobile)
    // Runs after the existing phone's text is set, so the prefix ends as the config's
    // formattedDial, or empty when there is no config, replacing the countryCode written above.
    updatePrefix()
  }

  override fun onDialogDismissed() {
    super.onDialogDismissed()
    ViewUtils.pauseView(textMobile)
  }

  override fun onResumed() {
    ViewUtils.pauseView(textMobile)
    // Nothing happens without a listener or when updateButton returns false.
    if (listener == null || !formValidator.updateButton()) {
      return
    }
    if (hasChanged()) {
      val phoneNumber = PhoneNumber(countryConfig, textMobile.text.toString())
      // The new number carries the existing phone's id, so it replaces that record and is not
      // treated as a second one.
      existingPhone?.also { phoneNumber.id = it.id }
      listener?.onPhoneSaved(this, phoneNumber)
    } else {
      dismissSafely()
    }
  }

  override fun onPaused() {
    // Pausing is reported to the listener as a dismissal.
    listener?.onDismissed(this)
  }

  interface Listener {
    fun onCountrySelected(dialog: MobileNumberDialog, countryConfig: CountryConfig?)

    fun onDismissed(dialog: MobileNumberDialog)

    fun onPhoneSaved(dialog: MobileNumberDialog, phoneNumber: PhoneNumber)
  }

  companion object Factory {
    fun create(context: Context, existingPhone: PhoneNumber): MobileNumberDialog {
      val dialog = MessageDialog(context)
      dialog.setAutoDismiss(false)
      dialog.setLayoutRes(R.layout.dialog_edit_mobile_number)
      dialog.setPositiveButtonTitle(R.string.generic_save)
      val dialogHelper = dialog.showWithHelper(MobileNumberDialog::class.java)
      dialogHelper.setExistingPhone(existingPhone)
      return dialogHelper
    }
  }
}
