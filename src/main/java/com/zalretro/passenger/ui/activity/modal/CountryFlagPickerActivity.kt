/*
 * Modal screen that hosts the country list fragment in dial-code mode. launch builds a
 * CountryPickerConfig set to COUNTRY_DIAL_CODE, carrying the given country or the default one. It
 * attaches the config to the intent and starts the screen for a result. onCreate reads the config
 * back before base setup, and createFragment hands it to the fragment as a shared argument.
 */
package com.zalretro.passenger.ui.activity.modal

import android.os.Bundle
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.config.CountryDefaults
import com.zalretro.passenger.model.CountryConfig
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.modal.CountryPickerFragment
import fr.airweb.lestaxisbleus.R

class CountryFlagPickerActivity : BaseActivity() {

    private var config: CountryPickerActivity.CountryPickerConfig? = null

    override fun createMainFragment(savedInstanceState: Bundle?): ScreenFragment {
        return createFragment(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so config is set before base setup runs.
        config = getResult<CountryPickerActivity.CountryPickerConfig>()
        super.onCreate(savedInstanceState)
    }

    protected fun createFragment(savedInstanceState: Bundle?): BasePassengerFragment {
        val fragment = CountryPickerFragment()
        // Config is null if the intent carried none; the fragment receives that null as is.
        fragment.putSharedArgument(config)
        return fragment
    }

    companion object {
        fun launch(fragment: ScreenFragment, requestCode: Int, country: CountryConfig?) {
            val config = CountryPickerActivity.CountryPickerConfig()
            config.mode = CountryPickerActivity.PickerMode.COUNTRY_DIAL_CODE
            // A null country falls back to the default country, so the picker always opens with
            // one selected.
            config.country = country ?: CountryDefaults.defaultCountry()
            val intent = fragment.createIntent(fragment.activity, CountryFlagPickerActivity::class.java, config)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    override fun shouldShowUpButton(): Boolean {
        return true
    }

    override fun getDefaultTitle(): String {
        return getString(R.string.country_picker_title)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_modal_dark
    }
}
