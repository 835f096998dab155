/*
 * Address picker screen. It reads AddressSearchArgs from its launch intent, shows recent addresses
 * with Home and Work shortcut rows at the top, and replaces them with autocomplete predictions as
 * the user types. Picking an item resolves it to a Geocode, either directly from a saved address
 * or through a place-description request for a prediction. It then finishes with an
 * AddressSearchResult under result code RESULT_ADDRESS_SEL. Tapping an unset Home/Work row, or
 * editing a row, opens a nested instance of this same activity; its result is stored in AppConfig
 * and the list is rebuilt. updateChrome is the shared step that resets the list and adds or
 * removes the two shortcut rows according to hasSearchText.
 */
package com.zalretro.passenger.ui.activity.booking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import com.zalretro.common.model.Geocode
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.TextUtils2
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.address.AddressItem
import com.zalretro.passenger.address.HomeAddress
import com.zalretro.passenger.address.PlacePrediction
import com.zalretro.passenger.address.SavedAddress
import com.zalretro.passenger.address.WorkAddress
import com.zalretro.passenger.cache.RecentAddressCache
import com.zalretro.passenger.controller.address.AddressAdapter
import com.zalretro.passenger.controller.address2.AutocompleteController
import com.zalretro.passenger.controller.address2.PlaceDescriptionController
import com.zalretro.passenger.controller.address2.RecentAddressController
import com.zalretro.passenger.controller.network.location.AutocompleteAddressRequest
import com.zalretro.passenger.controller.network.location.PlaceDescriptionRequest
import com.zalretro.passenger.controller.network.location.RecentAddressListRequest
import com.zalretro.passenger.ride.model.StopType
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.ui.activity.base.BaseActivity
import fr.airweb.lestaxisbleus.R
import java.util.Collections

class AddressSearchActivity : BaseActivity() {

    /**
     * Launch arguments. onCreate replaces them with the copy from saved state when the activity is
     * recreated, and onSaveInstanceState writes them back, so they survive recreation.
     */
    private lateinit var data: AddressSearchArgs
    private lateinit var adapter: AddressAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var textSearchInput: ValidationEditText
    /**
     * True while the search field holds text. The watcher sets it, and ensureSavedEntries uses it
     * to decide whether the Home/Work rows belong at the top of the list.
     */
    private var hasSearchText: Boolean = false

    /**
     * Recent addresses sorted by usageTimeComparator. This stays null until the cache callback
     * runs, and it is the list shown whenever the search text is blank.
     */
    private var recentAddresses: MutableList<SavedAddress>? = null

    override fun getLayoutResId(): Int =
        R.layout.activity_address_selector

    /**
     * Merges the server's recent addresses into recentAddresses and the adapter, adding only
     * locations not already known locally.
     */
    val recentListener = object : RecentAddressListRequest.Listener() {
        override fun onSuccess(data: RecentAddressListRequest.ResponseData?) {
            val newAddresses = ArrayList<SavedAddress>()

            // If the cache returned null, recentAddresses is null here and the whole server
            // response is dropped.
            recentAddresses?.let { current ->
                data?.recent?.forEach {
                    // Each entry is compared only against current, which is not extended until
                    // after the loop.
                    val found = current.any { a -> a.getLocation().location == it.location }
                    if (!found) {
                        val geocode = Geocode(it.address)
                        geocode.location = it.location
                        newAddresses.add(SavedAddress().apply {
                            setLocation(geocode)
                            // The server date becomes the usage time used for sorting; entries
                            // without a date are stamped through bumpUsageTime instead.
                            if (it.date != null) {
                                lastUsageTime = it.date.time
                            } else {
                                bumpUsageTime()
                            }
                        })
                    }
                }

                if (newAddresses.isNotEmpty()) {
                    // Only the newly found entries are written back to the cache.
                    RecentAddressCache.update(newAddresses)

                    current.addAll(newAddresses)
                    Collections.sort(current, SavedAddress.usageTimeComparator)

                    // This moves the recents to the end of the list and keeps the items before
                    // them. For example, adapter [Home, Work, A, B] with sorted current [C, A, B]
                    // becomes [Home, Work] and then [Home, Work, C, A, B].
                    val newAddressList = adapter.addresses.toMutableList()
                    newAddressList.removeAll(current)
                    newAddressList.addAll(current)
                    adapter.addresses = newAddressList.toList().toMutableList()
                }
            }
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            return true
        }

    }

    private val itemListener = object : AddressAdapter.AddressListener {
        override fun onAddressSelected(item: AddressItem?) {
            when {
                item == null -> {
                }
                // A prediction has no coordinates yet, so its place description is fetched first.
                // The resulting geocode goes out through saveResult, which does not bump the
                // recent cache.
                item.subType == null && item is PlacePrediction -> {
                    PlaceDescriptionController(this@AddressSearchActivity,
                            object : PlaceDescriptionRequest.Listener() {
                                override fun onSuccess(data: PlaceDescriptionRequest.ResponseData?) {
                                    data?.geocode?.let {
                                        saveResult(it)
                                    }
                                }
                            }
                    ).fetchPlace(item)
                }
                item.subType == AddressItem.AddressSubType.HOME || item.subType == AddressItem.AddressSubType.WORK -> {
                    // An unset Home or Work opens a nested picker with empty text, inputType
                    // defaulting to PICKUP and subType set. The nested picker's result comes back
                    // to onActivityResult.
                    if (isHomeMissing(item.subType) || isWorkMissing(item.subType)) {
                        val intent = createIntent(this@AddressSearchActivity, null, "", item.subType)
                        startActivityForResult(intent, RESULT_ADDRESS_SEL)
                    } else {
                        // Home and Work are both already set here. If AppConfig has since lost the
                        // address, selectGeocode receives null.
                        if (item.subType == AddressItem.AddressSubType.HOME) {
                            val home = AppConfig.getHomeAddress()
                            selectGeocode(home?.getLocation())
                        } else if (item.subType == AddressItem.AddressSubType.WORK) {
                            val work = AppConfig.getWorkAddress()
                            val geocode = work?.getLocation()
                            selectGeocode(geocode)
                        }
                        AnalyticsTracker.trackEvent(R.string.anl_event_sel_address_recent)
                    }
                }
                item is SavedAddress -> {
                    selectSavedAddress(item)
                    AnalyticsTracker.trackEvent(R.string.anl_event_sel_address_recent)
                }
                else -> {
                }
            }
        }

        private fun isHomeMissing(subType: AddressItem.AddressSubType?): Boolean {
            return subType == AddressItem.AddressSubType.HOME && AppConfig.getHomeAddress() == null
        }

        private fun isWorkMissing(subType: AddressItem.AddressSubType?): Boolean {
            return subType == AddressItem.AddressSubType.WORK && AppConfig.getWorkAddress() == null
        }

        // The nested picker is prefilled with the second part of the item's comma-split address.
        // Its result is handled like an unset Home/Work result in onActivityResult.
        override fun onAddressEdit(item: AddressItem?) {
            if (item != null) {
                val parts = TextUtils2.splitOnComma(item.addressImpl)
                val intent = createIntent(this@AddressSearchActivity, null, parts.second, item.subType)
                startActivityForResult(intent, RESULT_ADDRESS_SEL)
            }
        }

    }

    private val searchWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            // This ends up true for any non-empty text and false for empty text.
            hasSearchText = true
            if (s.isEmpty()) {
                hasSearchText = false
            }

            // AUTOCOMPLETE_DIVIDER is 1, so length % 1 is always 0 and every non-empty change
            // sends a query. With a larger divider, a length of 6 and divider 3 would query, and
            // so would any text ending in a space.
            if (s.isNotEmpty() && (s.length % AUTOCOMPLETE_DIVIDER == 0 || s[s.length - 1] == ' ')) {
                queryAutocomplete(s.toString())
            }
        }

    }

    private val autocompleteListener = object : AutocompleteAddressRequest.Listener() {
        override fun onSuccess(request: AutocompleteAddressRequest, data: AutocompleteAddressRequest.ResponseData?) {
            if (data != null) {
                // A null prediction list becomes an empty list, which clears the shown results.
                val filtered = data.predictions?.toMutableList() ?: ArrayList()
                adapter.addresses = filtered.toMutableList<AddressItem>()
                // The text is non-blank here, so updateChrome keeps the predictions and only
                // strips the Home/Work rows if they lead the list.
                updateChrome()
            }
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            return true
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The launch intent must carry AddressSearchArgs; without it the non-null assertion
        // throws.
        data = getResult<AddressSearchArgs>()!!

        // Both assignments happen before super.onCreate, so data is already set before any
        // base-class setup runs.
        if (savedInstanceState != null) {
            // Restore the arguments saved before the activity was recreated.
            data = SharedObjectHelper.getSharedObjectFromBundle<AddressSearchArgs>(savedInstanceState)!!
        }

        super.onCreate(savedInstanceState)

        loadRecentAddresses()
    }

    override fun onResume() {
        super.onResume()

        // The search field takes focus on every resume, including the return from a nested picker.
        textSearchInput.requestFocus()

        AnalyticsTracker.trackScreen(R.string.anl_screen_address_selection)
    }

    override fun getDefaultTitle(): String {
        return ""
    }

    override fun shouldShowUpButton(): Boolean {
        return true
    }

    override fun usesStatusBarColor(): Boolean {
        return true
    }

    override fun getStatusBarColorRes(): Int {
        return R.color.address_search_statusbar
    }

    override fun initViews() {
        super.initViews()

        recyclerView = findViewById(R.id.recycler_view) as RecyclerView
        textSearchInput = findViewById(R.id.text_search_input) as ValidationEditText

        adapter = AddressAdapter(this, itemListener)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.itemAnimator = DefaultItemAnimator()

        // A null validator is set, so no validation rule is applied to the search text.
        textSearchInput.setTextValidator(null)
        // The watcher is attached before setText, so prefilled text already triggers an
        // autocomplete query.
        textSearchInput.addTextChangedListener(searchWatcher)
        val searchText = TextUtils2.limitParts(data.searchText, 2)
        textSearchInput.setText(searchText)

        textSearchInput.hint = hintText
        // Setting the prefill made the watcher set this to true; resetting it lets the Home/Work
        // rows appear even with prefilled text.
        hasSearchText = false
    }

    override fun updateChrome() {
        super.updateChrome()

        // When subType2 is set, this instance is choosing a Home or Work address, so no recents or
        // shortcut rows are shown.
        if (data.subType2 == null) {
            if (textSearchInput.text.isBlank()) {
                // A blank search falls back to a copy of the recents, or to an empty list before
                // the cache has answered.
                val newList = (recentAddresses?.toMutableList() ?: ArrayList())
                adapter.addresses = newList.toMutableList<AddressItem>()
            }
            ensureSavedEntries()
        }
    }

    /**
     * Keeps the Home/Work rows at positions 0 and 1 only while there is no search text. Example:
     * [Home, Work, A] with text becomes [A], and [A, B] without text becomes [Home, Work, A, B].
     */
    private fun ensureSavedEntries() {
        val newAddresses = adapter.addresses
        if (newAddresses.size >= 2 && newAddresses[0].subType == AddressItem.AddressSubType.HOME && newAddresses[1].subType == AddressItem.AddressSubType.WORK) {
            if (hasSearchText) {
                newAddresses.removeAt(0)
                newAddresses.removeAt(0)
                adapter.notifyItemRangeRemoved(0, 2)
            }
        } else if (!hasSearchText) {
            newAddresses.add(0, WorkAddress())
            newAddresses.add(0, HomeAddress())
            adapter.notifyItemRangeInserted(0, 2)
        }
    }

    /**
     * Removes leading Home/Work rows so that the next ensureSavedEntries inserts fresh rows, which
     * read the newly stored AppConfig values.
     */
    private fun clearSavedEntries() {
        val newAddresses = adapter.addresses
        if (newAddresses.size >= 2) {
            if (newAddresses[0].subType == AddressItem.AddressSubType.HOME) {
                newAddresses.removeAt(0)
            }
            if (newAddresses[0].subType == AddressItem.AddressSubType.WORK) {
                newAddresses.removeAt(0)
            }
            adapter.notifyDataSetChanged()
        }
    }

    private fun loadRecentAddresses() {
        // The cache answers asynchronously. Only after it answers is the server fetch started and
        // the list rebuilt, so recentListener merges into an already loaded list.
        RecentAddressCache.getAsync { addresses ->
            recentAddresses = addresses?.toMutableList()

            if (addresses != null) {
                Collections.sort(recentAddresses, SavedAddress.usageTimeComparator)
            }

            // fetch the recent stuff
            RecentAddressController(this, recentListener).fetchRecentAddresses()
            updateChrome()
        }
    }

    private val hintText: String
        get() {
            // A Home/Work picking instance shows the matching "add" hint; otherwise the hint
            // follows the stop type, and any non-PICKUP type uses the drop-off hint.
            if (data.subType2 != null) {
                when (data.subType2) {
                    AddressItem.AddressSubType.HOME -> return getString(R.string.address_home_add)
                    AddressItem.AddressSubType.WORK -> return getString(R.string.address_work_add)
                    else -> {}
                }
            }
            return when (data.inputType) {
                StopType.PICKUP -> getString(R.string.address_pickup_add)
                else -> getString(R.string.address_dropoff_add)
            }
        }

    /**
     * Creates the controller on first use and reuses it for later searches.
     */
    fun getAutocompleteController(): AutocompleteController {
        var local = autocompleteRequest
        if (local == null) {
            local = AutocompleteController(this, autocompleteListener)
            autocompleteRequest = local
        }
        return local
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_address_search, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_cancel) {
            // Cancel clears the search and reloads recents. Every menu item returns true, cancel
            // or not.
            resetSearch()
        }
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        SharedObjectHelper.putSharedObjectIntoBundle(outState, data)
    }

    /**
     * Prefers the cached SavedAddress for this geocode, so its recency can be bumped. Otherwise it
     * wraps the geocode in a new LOCATION-type entry.
     */
    fun selectGeocode(location: Geocode?) {
        val saved = RecentAddressCache.getWithGeocode(location)
        selectSavedAddress(saved ?: SavedAddress(SavedAddress.SavedAddressType.LOCATION, location))
    }

    /**
     * A null address does nothing. Otherwise the result carries the stop type and location but no
     * subType, and the address is bumped in the recent cache before finishing.
     */
    fun selectSavedAddress(savedAddress: SavedAddress?) {
        if (savedAddress != null) {
            val result = AddressSearchResult(data.inputType)
            result.location = savedAddress.getLocation()
            val intent = Intent()
            SharedObjectHelper.putSharedObject(intent, result)
            RecentAddressCache.bumpRecentAddress(savedAddress)
            setResult(RESULT_ADDRESS_SEL, intent)
            finish()
        }
    }

    private fun saveResult(location: Geocode) {
        val result = AddressSearchResult(data.inputType)
        result.location = location
        // Passing subType2 through tells the launching picker whether to store this location as
        // Home or Work.
        result.subType = data.subType2
        setResult(RESULT_ADDRESS_SEL, createResultIntent(result))
        finish()
    }

    /**
     * Clearing the text makes the watcher set hasSearchText to false. updateChrome then shows
     * recents plus shortcuts, and the recents are fetched again.
     */
    private fun resetSearch() {
        textSearchInput.setText("")
        hasSearchText = false
        adapter.addresses = arrayListOf()

        updateChrome()

        loadRecentAddresses()
    }

    private fun queryAutocomplete(search: String) {
        getAutocompleteController().search(search)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A nested picker finishes with result code RESULT_ADDRESS_SEL (1489) rather than
        // RESULT_OK, so both codes must match that value.
        if (requestCode == RESULT_ADDRESS_SEL && resultCode == RESULT_ADDRESS_SEL) {
            val result = SharedObjectHelper.getSharedObject(data) as AddressSearchResult?
            if (result != null) {
                val location = result.location
                if (location != null) {
                    val item = createAddressItem(location)
                    val subType = result.subType
                    if (subType != null) {
                        when (subType) {
                            // Stores the picked location as Home or Work. This activity stays open
                            // and only rebuilds its rows.
                            AddressItem.AddressSubType.HOME -> AppConfig.setHomeAddress(item)
                            AddressItem.AddressSubType.WORK -> AppConfig.setWorkAddress(item)
                            else -> {}
                        }
                    }
                    clearSavedEntries()
                    updateChrome()
                }
            }
        }
    }

    private fun createAddressItem(location: Geocode): SavedAddress {
        // The entry starts with an empty string and then takes both its location and its display
        // address from the geocode.
        val item = SavedAddress("")
        item.setLocation(location)
        item.address = location.address
        return item
    }

    /**
     * subType2 is non-null only when the picker is choosing a Home or Work address, which changes
     * the hint, the list and the result's subType.
     */
    class AddressSearchArgs {
        var inputType = StopType.PICKUP
        var searchText: String? = null
        var subType2: AddressItem.AddressSubType? = null
    }

    class AddressSearchResult constructor(val inputType: StopType) {
        var location: Geocode? = null
        var subType: AddressItem.AddressSubType? = null
    }

    /**
     * Null until getAutocompleteController first runs.
     */
    private var autocompleteRequest: AutocompleteController? = null

    companion object {
        private const val AUTOCOMPLETE_DIVIDER = 1

        /**
         * Used both as the request code for nested pickers and as the result code for every
         * selection.
         */
        internal const val RESULT_ADDRESS_SEL = 1489

        fun createIntent(context: Context, inputType: StopType?, searchText: String?, subType: AddressItem.AddressSubType? = null): Intent {
            val data = AddressSearchArgs()
            // A null stop type falls back to PICKUP, which is the type nested Home/Work pickers
            // receive.
            data.inputType = inputType ?: StopType.PICKUP
            data.searchText = searchText
            data.subType2 = subType
            return SharedObjectHelper.createIntentWithSharedObject(context, AddressSearchActivity::class.java, data)
        }
    }
}
