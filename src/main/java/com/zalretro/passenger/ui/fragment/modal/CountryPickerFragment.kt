/*
 * Shows the configured countries in a searchable list and returns the one the user taps to the
 * host activity as an OK result. onCreate reads the picker config from the fragment arguments, and
 * notifyDelegatesInit then fills the shared countries list from the app config cache and builds
 * the adapter. After that the list scrolls to the preselected country. Creating the options menu
 * attaches the search view to a filter, which reads the full countries list and pushes its matches
 * into the adapter. countryAdapter must exist before any filtering, since publishResults uses it.
 */
package com.zalretro.passenger.ui.fragment.modal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.widget.Filter
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.waitForSize
import com.zalretro.passenger.config.CountryDefaults
import com.zalretro.passenger.controller.country.CountryListAdapter
import com.zalretro.passenger.controller.country.CountryListAdapter.CountryListener
import com.zalretro.passenger.cache.ApplicationConfigCache
import com.zalretro.passenger.model.CountryConfig
import com.zalretro.passenger.ui.activity.modal.CountryPickerActivity.CountryPickerArguments
import com.zalretro.passenger.ui.activity.modal.CountryPickerActivity.CountryPickerConfig
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.registration.ListFilter
import com.zalretro.passenger.ui.view.registration.ListFilter.ListFilterCallback
import com.zalretro.passenger.ui.view.toolbar.SplytSearchView
import com.zalretro.passenger.util.Logger
import fr.airweb.lestaxisbleus.R

/**
 * Displays a list of countries allowing the user to pick one. The passed in arguments provide a
 * config to manage how this is displayed.
 *
 * @see CountryPickerConfig
 */
class CountryPickerFragment : BasePassengerFragment(), CountryListener {

    /**
     * Picker config from the fragment arguments; its country and searchEnabled values decide which
     * row is scrolled to at start.
     */
    private lateinit var data: CountryPickerConfig
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchView: SplytSearchView
    private lateinit var countryAdapter: CountryListAdapter
    /**
     * Full, unfiltered list of countries from ApplicationConfigCache, filled once in
     * notifyDelegatesInit; filtering reads from it but never changes it.
     */
    private val countries: MutableList<CountryConfig> = mutableListOf()

    /**
     * Links the generic ListFilter to this screen: the filter gets its source items and the text
     * to match from here, and hands its matches back to the adapter.
     */
    private val filterCallback: ListFilterCallback<CountryConfig> = object : ListFilterCallback<CountryConfig> {

        override fun convertResultToString(item: CountryConfig): String {
            // Double quotes are stripped before matching, and a null name becomes an empty string,
            // so a country with no name can only match an empty query.
            return item.name?.replace("\"", "") ?: ""
        }

        override fun publishResults(constraint: CharSequence, items: List<CountryConfig>) {
            // Replaces the adapter's rows with the matches; countryAdapter is lateinit, so results
            // published before notifyDelegatesInit would throw.
            countryAdapter.setItems(items)
        }

        override fun getItems(): List<CountryConfig> {
            // Returns the full list each time, so every query filters all countries rather than
            // narrowing the previous result.
            return countries
        }

    }

    /**
     * Given to the search view in setSearchView, so typed text is filtered through filterCallback.
     */
    private val filter: Filter = object : ListFilter<CountryConfig>(filterCallback) {}

    override val title: String
        get() = getString(R.string.country_picker_title)

    override val layoutId: Int
        get() = R.layout.fragment_recycler_only

    /**
     * Missing or unreadable arguments fall back to a newly constructed default config, so data is
     * always assigned before the base onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val defaultData = CountryPickerConfig::class.java.newInstance()
        val loadedData: CountryPickerConfig? =
                SharedObjectHelper.getSharedObjectFromBundle(arguments) ?: defaultData
        data = if (loadedData == null) {
            Logger.warn("Data was null")
            finishActivity()
            CountryPickerConfig::class.java.newInstance()
        } else {
            loadedData
        }
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        // Grab views
        recyclerView = findRecyclerView(R.id.recycler_view)!!

        // Grab config
        ApplicationConfigCache.get().countries?.let { countries.addAll(it) }
        // A country in the config takes priority; only when it is absent and search is enabled is
        // the app default used. With no country and search off, nothing is scrolled to.
        var selectedCountry: CountryConfig? = data.country
        if (selectedCountry == null && data.searchEnabled) {
            selectedCountry = CountryDefaults.defaultCountry()
        }

        // Create adapter
        val context: Context = activity
        // The adapter gets the same list instance that the filter reads from, and calls back to
        // onCountrySelected through this fragment.
        countryAdapter = CountryListAdapter(this, context, countries, R.layout.view_country_picker_flag_item)
        val layoutManager = LinearLayoutManager(activity)

        // Use adapter
        recyclerView.adapter = countryAdapter
        recyclerView.layoutManager = layoutManager

        // The scroll runs in the waitForSize callback rather than right after the adapter and
        // layout manager are set; the callback returns true.
        recyclerView.waitForSize { _, _ ->
            selectedCountry?.let {
                scrollToCountry(it)
            }
            return@waitForSize true
        }
    }

    private fun scrollToCountry(country: CountryConfig) {
        // The position comes from indexOf, so it depends on CountryConfig equality with the items
        // loaded from the cache.
        val position = countries.indexOf(country)
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        // An offset of 0 puts the selected country at the top of the visible list.
        layoutManager?.scrollToPositionWithOffset(position, 0)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_contry_search, menu)
        // The menu_search action view must be a SplytSearchView; the cast throws otherwise.
        setSearchView(MenuItemCompat.getActionView(menu.findItem(R.id.menu_search)) as SplytSearchView)
    }

    private fun setSearchView(view: SplytSearchView) {
        searchView = view
        searchView.textFilter = filter
    }

    override fun onCountrySelected(country: CountryConfig) {
        // The chosen country is wrapped in CountryPickerArguments and attached to the result
        // intent through SharedObjectHelper, then the host activity finishes with RESULT_OK.
        val arguments = CountryPickerArguments(country)
        val intent = Intent()
        SharedObjectHelper.putSharedObject(intent, arguments)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

}
