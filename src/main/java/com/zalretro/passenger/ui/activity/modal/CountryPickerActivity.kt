/*
 * Country picker modal that also defines the mode and config types shared with
 * CountryFlagPickerActivity. onCreate reads a CountryPickerConfig from the launching intent before
 * base setup. createFragment passes it, possibly null, to the country list fragment as a shared
 * argument.
 */
package com.zalretro.passenger.ui.activity.modal

import android.os.Bundle
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.model.CountryConfig
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.modal.CountryPickerFragment as CountryListFragment
import fr.airweb.lestaxisbleus.R

class CountryPickerActivity : BaseActivity() {

    enum class PickerMode {
        COUNTRY,
        COUNTRY_DIAL_CODE
    }

    class CountryPickerConfig {
        var title: String? = null
        /**
         * Defaults to the plain country list; CountryFlagPickerActivity switches it to
         * COUNTRY_DIAL_CODE.
         */
        var mode: PickerMode = PickerMode.COUNTRY
        var country: CountryConfig? = null
        /**
         * Only this class can set it, and nothing here does, so it stays false.
         */
        var searchEnabled: Boolean = false
            private set
    }

    class CountryPickerArguments(
        val country: CountryConfig
    )

    private var config: CountryPickerConfig? = null

    override fun createMainFragment(savedInstanceState: Bundle?): ScreenFragment {
        return createFragment(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so config is set before base setup runs.
        config = getResult<CountryPickerConfig>()
        super.onCreate(savedInstanceState)
    }

    override fun getDefaultTitle(): String {
        return getString(R.string.country_picker_title)
    }

    override fun getDefaultNavIcon(): Int {
        return R.drawable.icon_cancel_dark
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_modal_dark
    }

    protected fun createFragment(savedInstanceState: Bundle?): BasePassengerFragment {
        val fragment = CountryListFragment()
        fragment.putSharedArgument(config)
        return fragment
    }
}
