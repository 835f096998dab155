/*
 * Runs the top booking panel. It shows the pickup and dropoff address selectors, keeps a RideQuote
 * in step with the shared rideSelection, and reverse-geocodes the map centre when the map stops
 * moving. Addresses arrive by three paths: the address-search activity result, EventBus events,
 * and the reverse-geocode listeners. Each path writes into rideSelection and then calls
 * updateJourneyPickup or updateJourneyDropoff, which recompute the estimate; notifyDelegatesReady
 * then redraws both selectors and the future-ride pill. notifyDelegatesInit binds the lateinit
 * views and must run before anything that touches them, and address changes are broadcast as a
 * sticky AddressesChanged event.
 */
package com.zalretro.passenger.ui.fragment.booking.panel

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.model.Geocode
import com.zalretro.common.model.Permission
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.TextUtils2
import com.zalretro.common.util.ViewUtils
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.booking.estimate.RideQuote
import com.zalretro.passenger.booking.types.PricingType
import com.zalretro.passenger.config.ApiError
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.controller.address2.LocationInfoController
import com.zalretro.passenger.controller.address2.PickupLocationController
import com.zalretro.passenger.controller.network.location.GetLocationInfoRequest
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.ride.model.LoadState
import com.zalretro.passenger.ride.model.RideSelection
import com.zalretro.passenger.ride.model.RideState
import com.zalretro.passenger.ride.model.StopType
import com.zalretro.passenger.ui.activity.base.MapFragmentActivity
import com.zalretro.passenger.ui.activity.booking.AddressSearchActivity
import com.zalretro.passenger.ui.view.booking.AddressSelectorView
import com.zalretro.passenger.ui.view.booking.FutureRidePillController
import com.zalretro.passenger.ui.view.booking.FutureRidePillView
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.SnackbarBuilder
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

open class BookingTopFragment : BaseGpsPinFragment() {

    private var topToolbar: Toolbar? = null

    /**
     * Fixed to PICKUP, so every lookup, loading state and map centring keyed on addressType goes
     * to the pickup stop.
     */
    val addressType: StopType = StopType.PICKUP

    /**
     * Quote kept in step with rideSelection; its pickup and dropoff change only through the
     * updateJourney and sync helpers below, and each change recalculates the estimate.
     */
    val journey = RideQuote()

    protected lateinit var viewPickup: AddressSelectorView
    private lateinit var viewDropoff: AddressSelectorView
    private lateinit var viewAddressContainer: View
    private lateinit var pillContainer: FutureRidePillController

    /**
     * Read through to rideSelection on each access, with no cached copy.
     */
    val pickupGeocode: Geocode?
        get() = rideSelection.getPickup().geocode

    /**
     * Yields null for an empty dropoff, so syncJourneyDropoff and postAddressesChanged treat a
     * missing destination as absent rather than passing along whatever geocode the empty stop
     * holds.
     */
    val dropoffGeocode: Geocode?
        get() = if (rideSelection.getDropoff().isNotEmpty) rideSelection.getDropoff().geocode else null

    private val addressClickListener = View.OnClickListener(this::onAddressClick)

    /**
     * Receives reverse-geocode results for the pickup stop; every branch ends with the stop out of
     * LOADING, so the selector's spinner stops.
     */
    private val pickupLocationListener = object : GetLocationInfoRequest.Listener() {

        override fun onSuccess(requestLocation: LatLng, responseData: GetLocationInfoRequest.ResponseData) {
            val rLocation = rideSelection.getPickup().location

            // A response is applied only if it matches the current pickup location, so an earlier
            // lookup that returns after the map has moved again cannot overwrite the newer point.
            if (rLocation != null && rLocation == requestLocation) {
                val geocode = responseData.geocode
                if (geocode != null) {
                    applyAddressResult(StopType.PICKUP, geocode)
                } else {
                    setAddressTypeState(StopType.PICKUP)
                }
            } else {
                setAddressTypeState(StopType.PICKUP)
                // The mismatch notice appears only in debug builds; release builds silently drop
                // the stale result.
                if (DebugConfig.isDebugEnabled) {
                    val snackbar = SnackbarBuilder.make(activity, R.string.dialog_generic_ok, 0)
                    snackbar?.setText("reverse-geocode pickup location does not match current location!")
                    snackbar?.show()
                }
            }
        }

        @Suppress("UNUSED_PARAMETER")
        override fun onFailure(error: NetworkException?): Boolean {
            // A failed lookup still moves the stop to ADDRESS, so the loading indicator does not
            // stay on.
            setAddressTypeState(StopType.PICKUP)
            return true
        }

    }

    /**
     * Same matching rule as the pickup listener, applied to the dropoff stop, without the debug
     * notice.
     */
    private val dropoffLocationListener = object : GetLocationInfoRequest.Listener() {

        override fun onSuccess(requestLocation: LatLng, responseData: GetLocationInfoRequest.ResponseData) {
            val rLocation = rideSelection.getDropoff().location

            if (rLocation != null && rLocation == requestLocation) {
                val geocode = responseData.geocode
                if (geocode != null) {
                    applyAddressResult(StopType.DROPOFF, geocode)
                } else {
                    setAddressTypeState(StopType.DROPOFF)
                }
            } else {
                setAddressTypeState(StopType.DROPOFF)
            }
        }

        @Suppress("UNUSED_PARAMETER")
        override fun onFailure(error: NetworkException?): Boolean {
            setAddressTypeState(StopType.DROPOFF)
            return true
        }

    }

    /**
     * Asks for location permission with an empty callback and recentres the map straight away,
     * without waiting for the user's answer.
     */
    private val gpsPinClickListener = View.OnClickListener {
        requestPermission(Permission.LOCATION) {}
        (activity as? MapFragmentActivity)?.getMapFragment()?.alignToUserLocation()
        AnalyticsTracker.trackEvent(R.string.anl_event_gps_pin_clicked)
    }

    override fun getPillController(): FutureRidePillController {
        return pillContainer
    }

    override fun onStart() {
        super.onStart()
        notifyDelegatesReady()
    }

    /**
     * Binds the views and the pill controller, then rebuilds the quote from any selection that
     * already exists.
     */
    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        topToolbar = rootView.findViewById(R.id.fragment_booking_book_top_toolbar) as? Toolbar
        topToolbar?.let { getHostActivity2()?.setToolbar(it) }

        // The `as? ... !!` form throws a NullPointerException right here if the layout lacks the
        // view or it has another type.
        viewAddressContainer = (rootView.findViewById(R.id.fragment_booking_book_top_address_container) as? View)!!
        viewPickup = (rootView.findViewById(R.id.fragment_booking_book_top_pickup) as? AddressSelectorView)!!
        viewDropoff = (rootView.findViewById(R.id.fragment_booking_book_top_destination) as? AddressSelectorView)!!
        // The host reads its values through getters, so pillHeight is the address container's
        // height when the pill asks for it, not when the controller is built.
        pillContainer = FutureRidePillController(
                rootView.findViewById(R.id.fragment_booking_book_future) as? FutureRidePillView,
                object : FutureRidePillController.PillHost {
                    override val container: View get() = rootView
                    override val booking: RideSelection get() = rideSelection
                    override val pillHeight: Int get() = viewAddressContainer.height
                    override val fragmentManager: android.app.FragmentManager get() = this@BookingTopFragment.fragmentManager
                    override fun setPillVisible(visible: Boolean) {
                        activityFragment?.setFuturePillVisible(visible)
                    }
                })

        viewPickup.setOnClickListener(addressClickListener)
        viewDropoff.setOnClickListener(addressClickListener)
        viewPickup.onLocationClickListener = gpsPinClickListener

        // Rebuilds the quote without forcing an estimate; the dropoff is only considered when a
        // pickup exists.
        if (rideSelection.getPickup().isNotEmpty) {
            updateJourneyPickup(rideSelection.getPickup().geocode, false)

            if (rideSelection.getDropoff().isNotEmpty) {
                updateJourneyDropoff(rideSelection.getDropoff().geocode, false)
            }
        }
    }

    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()
        // Event and network callbacks can arrive after the fragment is detached; the isAdded guard
        // keeps them from touching the views.
        if (isAdded) {
            updatePickupView()
            updateDropoffView()
            pillContainer.updatePill()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 180: request code used when opening the address search
        if (requestCode == 180) {
            handleAddressResult(resultCode, data)
        }
    }

    /**
     * Returns the parsed result, or null when the result code differs, data is null or no shared
     * object is attached; clearRefreshFlag runs in every case.
     */
    fun handleAddressResult(resultCode: Int, data: Intent?): AddressSearchActivity.AddressSearchResult? {
        var addressSearchResult: AddressSearchActivity.AddressSearchResult? = null
        val activityFragment = activityFragment

        // 1489: result code returned by the address search when an address was picked
        if (resultCode == 1489 && data != null) {
            // The shared object is read from the intent and cast; a null object leaves the
            // selection unchanged.
            addressSearchResult = SharedObjectHelper.getSharedObject(data) as AddressSearchActivity.AddressSearchResult?
            if (addressSearchResult != null) {

                if (addressSearchResult.inputType == StopType.DROPOFF) {
                    pillContainer.showPill()

                    // When this layout has no pill view, the same result is also handed to the
                    // bottom fragment in fragment_container_bottom, and it is still applied here
                    // below.
                    if (activityFragment != null && pillContainer.pillView == null) {
                        val targetFragment = activityFragment.getHostActivity2()?.let {
                            it.fragmentManager.findFragmentById(R.id.fragment_container_bottom)
                        } as? BookingBookBottomFragment

                        targetFragment?.handleAddressResult(resultCode, data)
                    }
                }

                applySelectedAddress(addressSearchResult.location, addressSearchResult.inputType)
            }
        }

        activityFragment?.clearRefreshFlag()

        return addressSearchResult
    }

    /**
     * For a pickup it stores the geocode, forces a new estimate, clears the last partner info,
     * saves the pickup location, refreshes pickup info while keeping the zoom, and moves the map.
     * A dropoff only updates the quote. Both then redraw and broadcast, and a null geocode changes
     * nothing.
     */
    private fun applySelectedAddress(geocode: Geocode?, type: StopType) {
        if (geocode != null) {
            if (type == StopType.PICKUP) {
                rideSelection.getPickup().geocode = geocode
                updateJourneyPickup(geocode, true)
                val location = ViewUtils.toLatLng(geocode)
                AppConfig.setLastPartnerInfo(null)
                AppConfig.setLastPickupLocation(location)
                refreshPickupInfo(true)
                moveMapTo(location)
            } else {
                rideSelection.getDropoff().geocode = geocode
                updateJourneyDropoff(geocode, true)
            }
            notifyDelegatesReady()
            postAddressesChanged()
        }
    }

    private fun moveMapTo(location: LatLng?) {
        bookingActivity?.getMapFragment()?.moveToLatLng(location, false, null)
    }

    override fun getPanelHeight(): Int {
        // The container's bottom edge in its parent's coordinates, so the height covers everything
        // above it in the panel.
        return viewAddressContainer.bottom
    }

    private fun lookupAddress() {
        requestAddressInfo()
    }

    private fun updatePickupView() {
        viewPickup.setTopBackground(R.drawable.booking_address_background_pickup)
        viewPickup.setIsLoading(rideSelection.isLoadingState(StopType.PICKUP))
        // When isFromPPL() holds, the full address is split on commas for the two-line display;
        // otherwise only the short address is shown and the sub-address is cleared.
        if (rideSelection.getPickup().isFromPPL()) {
            val fullAddress = rideSelection.getPickup().getFullAddress()
            viewPickup.setAddress(TextUtils2.splitOnComma(fullAddress))
        } else {
            viewPickup.setAddressText(rideSelection.getPickup().getAddress(), true)
            viewPickup.setSubAddress(null)
        }
    }

    private fun updateDropoffView() {
        viewDropoff.setTopBackground(R.drawable.booking_address_background_dropoff)
        viewDropoff.setIsLoading(rideSelection.isLoadingState(StopType.DROPOFF))
        viewDropoff.setAddressText(rideSelection.getDropoff().getAddress(), true)
    }

    /**
     * Acts only when there is saved state: it rebuilds the quote without forcing, resumes a pickup
     * lookup that was still LOADING by forcing a new request, then pushes the pickup to the map
     * and redraws.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            val selection = rideSelection
            val pickup = selection.getPickup()
            if (pickup.isNotEmpty) {
                updateJourneyPickup(pickup.geocode, false)
                if (pickup.state == LoadState.LOADING) {
                    requestLocationInfoIfIdle(true)
                }
            }
            val dropoff = selection.getDropoff()
            if (dropoff.isNotEmpty) {
                updateJourneyDropoff(dropoff.geocode, false)
            }
            restorePickupOnMap()
            notifyDelegatesReady()
        }
    }

    private fun restorePickupOnMap() {
        activityFragment?.onGeocodeResolved(journey.pickup)
    }

    /**
     * Redraws after each state change so the loading indicators follow rideSelection.
     */
    protected open fun setAddressState(bookingAddressType: StopType, state: LoadState) {
        rideSelection.setState(bookingAddressType, state)
        notifyDelegatesReady()
    }

    /**
     * Returns true only for a non-null location that differs from the stored one. For example, if
     * the map settles on the same LatLng it returns false and onMapStop skips the lookup.
     */
    protected open fun updateLocation(location: LatLng?): Boolean {
        return if (location != null && location != rideSelection.getLocation(addressType)) {
            if (isPickup()) {
                rideSelection.getPickup().location = location
                AppConfig.setLastPickupLocation(location)
            } else {
                rideSelection.getDropoff().location = location
            }
            true
        } else {
            false
        }
    }

    /**
     * Unlike applySelectedAddress, this neither forces an estimate, moves the map, nor broadcasts;
     * the RouteSelected handler posts once after applying both stops.
     */
    private fun applyGeocode(geocode: Geocode?, type: StopType) {
        if (geocode != null) {
            rideSelection.setGeocode(type, geocode)
            if (type == StopType.PICKUP) {
                updateJourneyPickup(geocode, false)
                AppConfig.setLastPickupLocation(ViewUtils.toLatLng(geocode))
            } else {
                updateJourneyDropoff(geocode, false)
            }
            notifyDelegatesReady()
        }
    }

    override fun onSlideIn(view: View, duration: Int, direction: Int) {
        // Direction 1 slides the dropoff selector up and anything else slides the pickup down;
        // with a 200 px view, the dropoff goes to -200 and the pickup to +200, and a visible pill
        // follows the same offset.
        val towardsDropoff = direction == 1
        val target = if (towardsDropoff) viewDropoff else viewPickup
        val sign = if (towardsDropoff) -1 else 1
        target.animate().translationY((view.height * sign).toFloat()).setDuration(duration.toLong()).start()
        if (pillContainer.isPillVisible()) {
            pillContainer.animatePill((sign * view.height).toFloat(), duration.toLong(), 0L, null)
        }
    }

    /**
     * Returns the selector, and any visible pill, to their resting position over the same
     * duration.
     */
    override fun onSlideOut(view: View, duration: Int, direction: Int) {
        val target = if (direction == 1) viewDropoff else viewPickup
        target.animate().translationY(0.0f).setDuration(duration.toLong()).start()
        if (pillContainer.isPillVisible()) {
            pillContainer.animatePill(0.0f, duration.toLong(), 0L, null)
        }
    }

    /**
     * Issues the reverse geocode for the map centre, fills the quote's dropoff if it is still
     * unset, then marks the stop LOADING so the spinner shows while the request runs.
     */
    private fun requestAddressInfo() {
        fetchLocationInfo(PickupLocationController(activity, locationListener(), false),
                rideSelection.getLocation(addressType))
        ensureJourneyDropoff()
        setAddressState(addressType, LoadState.LOADING)
    }

    private fun ensureJourneyDropoff() {
        // Only fills a missing dropoff; an existing quote dropoff is never overwritten here.
        if (journey.dropoff == null) {
            journey.dropoff = rideSelection.getDropoff().geocode
        }
    }

    private fun requestLocationInfoIfIdle(force: Boolean) {
        // Skips a new request while one is loading unless force is set; the restore path passes
        // true because the saved LOADING state has no request behind it.
        if (!rideSelection.isLoadingState(addressType) || force) {
            fetchLocationInfo(LocationInfoController(activity, locationListener()), rideSelection.getLocation(addressType))
            setAddressState(addressType, LoadState.LOADING)
        }
    }

    /**
     * Open hook through which every lookup in this class passes, so a subclass can intercept or
     * replace the network call.
     */
    protected open fun fetchLocationInfo(controller: LocationInfoController, location: LatLng?) {
        controller.fetchByLatLng(location)
    }

    private fun locationListener(): GetLocationInfoRequest.Listener {
        return if (isPickup()) pickupLocationListener else dropoffLocationListener
    }

    private fun applyAddressResult(type: StopType, geocode: Geocode) {
        // The stop keeps only the address text, while the quote gets the whole geocode; the state
        // then becomes ADDRESS and the change is broadcast.
        val address = geocode.address
        if (type == StopType.PICKUP) {
            rideSelection.getPickup().setAddress(address)
            updateJourneyPickup(geocode, false)
        } else {
            rideSelection.getDropoff().setAddress(address)
            updateJourneyDropoff(geocode, false)
        }
        setAddressState(type, LoadState.ADDRESS)
        postAddressesChanged()
    }

    private fun setAddressTypeState(type: StopType) {
        setAddressState(type, LoadState.ADDRESS)
    }

    /**
     * Only a success triggers a redraw; a failure falls back to the Listener's default handling.
     * force becomes setKeepZoom.
     */
    private fun refreshPickupInfo(force: Boolean) {
        val location = rideSelection.getLocation(StopType.PICKUP)
        fetchLocationInfo(PickupLocationController(activity, object : GetLocationInfoRequest.Listener() {
            override fun onSuccess(requestLocation: LatLng, responseData: GetLocationInfoRequest.ResponseData) {
                notifyDelegatesReady()
            }
        }).setKeepZoom(force), location)
    }

    /**
     * Opens the search prefilled with the stop's current address; the answer comes back through
     * onActivityResult under request code 180.
     */
    private fun openAddressSearch(type: StopType) {
        val address = when (type) {
            StopType.PICKUP -> rideSelection.getPickup().getAddress()
            else -> rideSelection.getDropoff().getAddress()
        }
        startActivityForResult(AddressSearchActivity.createIntent(activity, type, address), 180)
    }

    /**
     * Does nothing when the stored location is an empty point or no map fragment exists.
     */
    private fun centerMapOn(type: StopType) {
        val location = rideSelection.getLocation(type)
        val map = mapFragment
        if (!ViewUtils.isEmptyPoint(location) && map != null) {
            map.moveToLatLng(location, false, null)
        }
    }

    override val title: String get() {
        // The title depends on whether the selection is in the operating area, with an empty
        // string if getString yields null.
        return getString(if (RideSelection.isInOperatingArea())
            R.string.title_activity_booking
        else
            R.string.booking_operator_no_service_title) ?: ""
    }

    override val layoutId: Int get() {
        return R.layout.fragment_booking_book_top
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    override fun isEventBusSticky(): Boolean {
        return true
    }

    private fun isPickup(): Boolean {
        return addressType == StopType.PICKUP
    }

    override fun getSlideDirection(): BaseGpsPinFragment.SlideDirection {
        return BaseGpsPinFragment.SlideDirection.TOP
    }

    override fun shouldPinToBottom(): Boolean {
        return true
    }

    fun gpsPinType(): Int {
        // Returns 1 for the pickup pin and 0 otherwise.
        return if (isPickup()) 1 else 0
    }

    fun mapTopOffset(): Int {
        // For example, on the pickup with a 56 px toolbar and an 8 px small spacing the offset is
        // 0 + 56 - 8 = 48; otherwise the pickup selector's bottom is added as well.
        val top = if (isPickup()) 0 else viewPickup.bottom
        return top + (topToolbar?.height ?: 0) - ViewUtils.getDimenPixelSize(R.dimen.spacing_small)
    }

    private fun postAddressesChanged() {
        // Posted sticky, so a subscriber that registers later still receives the latest pickup and
        // dropoff pair; the dropoff is null when empty.
        EventBus.getDefault().postSticky(RideEvents.AddressesChanged(this, pickupGeocode, dropoffGeocode))
    }

    protected open fun onAddressClick(view: View?) {
        // Any view other than viewPickup opens the dropoff search.
        openAddressSearch(if (view === viewPickup) StopType.PICKUP else StopType.DROPOFF)
    }

    protected fun isPickupView(view: View?): Boolean {
        return view === viewPickup
    }

    protected open fun applyMapCenter(): Boolean {
        val map = mapFragment
        // Returns false when no map fragment is present, so no lookup follows.
        return if (map != null) updateLocation(map.centerLatLng) else false
    }

    override fun onMapStop() {
        super.onMapStop()
        // A reverse geocode runs only when the settled centre differs from the stored location.
        if (applyMapCenter()) {
            lookupAddress()
        }
    }

    private fun updateJourneyPickup(geocode: Geocode?, force: Boolean) {
        Logger.debug("Update journey request PICKUP: [%s]", geocode)
        // Assigns the new pickup before syncing the dropoff, so the passed geocode wins over the
        // selection.
        journey.pickup = geocode
        syncJourneyDropoff()
        refreshJourneyEstimate(force)
    }

    private fun updateJourneyDropoff(geocode: Geocode?, force: Boolean) {
        // Syncs the pickup first so the passed dropoff is not overwritten; unlike the dropoff
        // sync, this copies even a null pickup.
        syncJourneyPickup()
        journey.dropoff = geocode
        refreshJourneyEstimate(force)
    }

    private fun syncJourneyPickup() {
        journey.pickup = pickupGeocode
    }

    private fun syncJourneyDropoff() {
        // Keeps the quote's current dropoff when the selection has none.
        if (dropoffGeocode != null) {
            journey.dropoff = dropoffGeocode
        }
    }

    private fun refreshJourneyEstimate(force: Boolean) {
        val selection = rideSelection
        // Clears an error the user has already seen, so a new estimate does not show a stale
        // error; a missing future ride time becomes 0L, meaning no scheduled time is sent.
        if (selection.isUserSawError) {
            selection.errorCode = null
            selection.isUserSawError = false
        }
        val futureRideTime = rideSelection.futureRideTime
        journey.futureRideTime = futureRideTime ?: 0L
        journey.calculateJourneyEstimate(activity, null, force)
    }

    fun onEvent(event: RideEvents.Refreshed) {
        // Redraws from rideSelection after any external refresh.
        notifyDelegatesReady()
    }

    fun onEvent(event: RideEvents.RouteSelected) {
        // Removing the sticky event stops it from being delivered again when a subscriber
        // registers later.
        EventBus.getDefault().removeStickyEvent(event)
        applyGeocode(event.pickup, StopType.PICKUP)
        applyGeocode(event.dropoff, StopType.DROPOFF)
        centerMapOn(addressType)
        // Pickup info is refreshed once, after both stops are applied, keeping the current zoom.
        refreshPickupInfo(true)
        postAddressesChanged()
    }

    fun onEvent(event: RideEvents.PartnerLoaded) {
        dismissLoading()
        rideSelection.ppl = event.ppl
        val ppl = event.ppl
        // A null partner object or marker list counts as no markers; only a non-empty list moves
        // the ride to NOT_REAL_PPL, carrying the event's options along.
        val hasMarkers = ppl?.getPPLMarkerList()?.isNotEmpty() == true
        if (hasMarkers) {
            EventBus.getDefault().post(RideEvents.StateChanged(RideState.NOT_REAL_PPL, null, *event.options))
        } else {
            dismissLoading()
            notifyDelegatesReady()
        }
    }

    fun onEvent(event: RideEvents.LocationUpdate?) {
        // Null events and events without a location are ignored. Unlike onMapStop, the lookup runs
        // even when updateLocation reports no change.
        if (event != null && event.location != null) {
            EventBus.getDefault().removeStickyEvent(event)
            updateLocation(event.location)
            lookupAddress()
        }
    }

    fun onEvent(event: RideEvents.Closed) {
        // Forces a fresh estimate whenever the Closed event arrives.
        refreshJourneyEstimate(true)
    }

    fun onEvent(event: RideEvents.ErrorReceived) {
        val error = ApiError.from(event.errorCode)
        when (error) {
            // Only the two pool fixed-price errors are handled: the error is recorded, pricing
            // switches to taximeter and the estimate is forced; any other error is ignored.
            ApiError.POOL_FIXED_PRICE_DISABLED, ApiError.POOL_FIXED_PRICE_OVERFLOW -> {
                rideSelection.errorCode = error
                AppConfig.setSelectedPricing(PricingType.taximeter)
                refreshJourneyEstimate(true)
            }
            else -> {
            }
        }
    }

    companion object
}
