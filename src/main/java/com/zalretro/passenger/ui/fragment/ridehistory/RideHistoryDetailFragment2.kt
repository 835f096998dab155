/*
 * Shows one past journey: its summary, the passenger groups, the driver, pickup and dropoff
 * markers and its route on a map that sits above scrollable content. newInstance stores the
 * RoutePath under "KEY_JOURNEY", and onCreate reads it back or closes the screen.
 * notifyDelegatesInit binds the views, creates the marker manager, hooks the scroll parallax and
 * lays out the content without the map. onViewCreated then requests a polyline unless the journey
 * was cancelled. When the polyline arrives, applyPolyline stores it on the journey and calls
 * notifyDelegatesReady again so the route gets drawn, then reveals the map with an animated
 * relayout and zooms to fit the route and the markers.
 */
package com.zalretro.passenger.ui.fragment.ridehistory

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.zalretro.common.marker.MarkerManager
import com.zalretro.common.util.ViewHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.controller.journey3.GetPolylineController
import com.zalretro.passenger.controller.zendesk.ZendeskInitializer
import com.zalretro.passenger.model.RoutePolylines
import com.zalretro.passenger.booking.estimate.Journey as JourneyPassengerGroup
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.booking.estimate.RoutePath
import com.zalretro.passenger.map.overlay.PointMarker
import com.zalretro.passenger.map.overlay.PolylineStyle
import com.zalretro.passenger.ui.fragment.AbstractMapFragment
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.booking.DriverInfoView
import com.zalretro.passenger.ui.view.booking.UserNamePhotoGroupView
import com.zalretro.passenger.ui.view.rides.RideSummaryView
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.DrawableUtils
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.support.JourneyIssueConfiguration
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity
import com.zendesk.sdk.model.CustomField
import com.zendesk.sdk.network.impl.ZendeskConfig
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import fr.airweb.lestaxisbleus.R
import kotlin.math.max
import kotlin.math.min

class RideHistoryDetailFragment2 : AbstractMapFragment() {

    /**
     * Set once in onCreate. When no journey was passed it stays uninitialized, which is why later
     * callbacks check ::journey.isInitialized before using it.
     */
    private lateinit var journey: RoutePath

    private lateinit var viewRideSummary: RideSummaryView
    private lateinit var scrollView: ScrollView
    private lateinit var viewContent: View
    private lateinit var textYourGroup: TextView
    private lateinit var userNamePhotoGroupView: UserNamePhotoGroupView
    private lateinit var userNamePhotoGroupViewOther: UserNamePhotoGroupView
    private lateinit var driverInfoView: DriverInfoView
    /**
     * Holds the pickup and dropoff markers, and its positions are used when zooming to the route.
     */
    private lateinit var markerManager: MarkerManager<PointMarker>

    /**
     * The route drawn on the map. It is null until drawn, and once it is set notifyDelegatesReady
     * never draws it again.
     */
    private var polyline: RoutePolylines? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a journey there is nothing to show: close the screen
        journey = arguments.getParcelable<RoutePath>("KEY_JOURNEY") ?: run {
            DialogHelper.showGenericError()
            finishActivity()
            // Returning here leaves journey uninitialized while the activity finishes.
            return
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The screen is closing when no journey was given
        if (!::journey.isInitialized) return

        // Fetch polyline (if needed)
        val doPolyline = journey.activeJourneyPassengerGroup?.state != JourneyPassengerGroup.JourneyState.CANCELED
        // A missing active group gives a null state, which is not CANCELED, so the polyline is
        // still requested in that case.
        if (doPolyline) {
            // The result arrives in polylineListener, which forwards any non-null route to
            // applyPolyline.
            GetPolylineController(activity, polylineListener).requestPolyline(journey)
        }
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        // The as? casts followed by !! throw if a view is missing or has another type, so the
        // layout must contain all of these ids.
        viewRideSummary = (rootView.findViewById<View>(R.id.item_ride_summary) as? RideSummaryView)!!
        scrollView = (rootView.findViewById<View>(R.id.scroll_view) as? ScrollView)!!
        viewContent = (rootView.findViewById<View>(R.id.view_content) as? View)!!
        textYourGroup = rootView.findViewById(R.id.text_your_group)!!
        userNamePhotoGroupView = (rootView.findViewById<View>(R.id.item_group_1) as? UserNamePhotoGroupView)!!
        userNamePhotoGroupViewOther = (rootView.findViewById<View>(R.id.item_group_2) as? UserNamePhotoGroupView)!!
        driverInfoView = (rootView.findViewById<View>(R.id.driver_info_view) as? DriverInfoView)!!

        ensureArguments()

        // Setup marker manager
        markerManager = MarkerManager(mapView)

        // Register scroll listener & apply on mapView
        scrollView.viewTreeObserver.addOnScrollChangedListener(scrollChangedListener)
        mapView.disableTouch()

        // Lay out the content without the map first
        updateLayoutBelowMap(false, false)
    }

    /**
     * Attaches the click handlers for the two buttons, and a missing button is skipped through the
     * safe call.
     */
    private fun ensureArguments() {
        // Receipt button
        (rootView.findViewById<View>(R.id.button_receipt) as? View)?.setOnClickListener {
            startActivity(createIntent(activity, null, null))
        }

        // Report button
        (rootView.findViewById<View>(R.id.button_report_issue) as? View)?.setOnClickListener {
            contactSupport()
        }
    }

    /**
     * Is true only when an active group exists and is in the cancelled state, and false when there
     * is no active group.
     */
    private fun unregisterEventBus() = journey.activeJourneyPassengerGroup?.isCancelledState ?: false

    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()

        // Skip when the fragment is not attached
        if (!isAdded || activity == null || !::journey.isInitialized) {
            return
        }

        // Fetch group & otherGroup
        val group = journey.activeJourneyPassengerGroup
        val otherGroup = journey.otherJourneyPassengerGroup

        viewRideSummary.journey = journey
        userNamePhotoGroupView.setPassengerGroup(group)
        // The second group view is bound either way but shown only for non-classic journeys.
        ViewUtils.setVisibleOrGone(userNamePhotoGroupViewOther, !journey.isClassic())
        userNamePhotoGroupViewOther.setPassengerGroup(otherGroup)
        driverInfoView.driver = journey.getDriver()

        // Add markers
        if (group != null) {
            // This method runs again from applyPolyline, so each marker goes through addOrUpdate a
            // second time.
            if (group.hasPickup()) {
                markerManager.addOrUpdate(
                    PointMarker(
                        PointMarker.PointType.ADDRESS_PICKUP_ON_BOARD, ViewUtils.toLatLng(group.pickup)!!
                    )
                )
            }
            if (group.hasDropoff()) {
                markerManager.addOrUpdate(
                    PointMarker(
                        PointMarker.PointType.ADDRESS_DROPOFF, ViewUtils.toLatLng(group.dropoff)!!
                    )
                )
            }
        }

        // Add polyline
        if (polyline == null && journey.hasPolyline() && !unregisterEventBus()) {
            polyline = mapView.drawRoute(
                journey.polyline ?: "", DrawableUtils.aquamarineColor, PolylineStyle.NORMAL
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // Track analytics
        AnalyticsTracker.trackScreen(R.string.anl_screen_history_detail)
    }

    override val layoutId get() = R.layout.fragment_ride_history_detail

    /**
     * Falls back to an empty title if getString yields null.
     */
    override val title: String get() {
        return getString(R.string.ride_history_detail_title) ?: ""
    }

    override val isFullscreen get() = true

    override val isAutoZoomEnabled get() = false

    override val canZoomToPickup get() = false

    override fun isMapReady() = false

    /**
     * The polyline must be stored on the journey first, so that the hasPolyline check in
     * notifyDelegatesReady passes and the route is drawn before the zoom reads the polyline field.
     */
    private fun applyPolyline(polylineStr: String) {
        journey.polyline = polylineStr

        // Update journey
        notifyDelegatesReady()

        // For a cancelled journey nothing is drawn, and the map stays hidden behind the content.
        if (!unregisterEventBus()) {
            // Update UI to show map
            updateLayoutBelowMap(true, true)

            // Fit the polyline and markers in the map
            polyline?.let { polyline ->
                zoomToRoute(
                    polyline.polyline, markerManager.getAllPositions(), false
                )
            }
        }
    }

    /**
     * With showMap true, the content is anchored below map_view. With false, an anchor of 0 clears
     * the BELOW rule, so the content starts at the top and covers the map.
     */
    private fun updateLayoutBelowMap(showMap: Boolean, animate: Boolean) {
        // Use transition to move content surface
        if (animate) {
            // Must run before the layout-param change, so that ChangeBounds animates the content
            // sliding to its new position.
            com.transitionseverywhere.TransitionManager.beginDelayedTransition(rootView as ViewGroup, com.transitionseverywhere.ChangeBounds())
        }

        mapView

        // Update relative position
        (viewContent.layoutParams as RelativeLayout.LayoutParams).let {
            it.addRule(RelativeLayout.BELOW, if (showMap) R.id.map_view else 0)
            // Assigning the params back requests a new layout with the changed rule.
            viewContent.layoutParams = it
        }

        // Run after layout
        ViewHelper.runAfterLayout(scrollView) {
            getPoolOfferListener()
        }
    }

    /**
     * Stretches viewContent to at least the scroll view's height and never shrinks it. With a
     * scroll height of 1200 and a content height of 900, the content becomes 1200, while content
     * of 1500 is left unchanged. A width of 0 means the scroll view is not laid out yet, so the
     * check is retried after the next layout.
     */
    private fun getPoolOfferListener() {
        // Stretch the content to at least the scroll view height
        if (scrollView.width == 0) {
            ViewHelper.runAfterLayout(scrollView) {
                getPoolOfferListener()
            }
        } else {
            val scrollHeight = scrollView.height
            if (viewContent.measuredHeight < scrollHeight) {
                viewContent.layoutParams = viewContent.layoutParams.apply {
                    height = scrollHeight
                }
            }
        }
    }

    // region listeners

    private val scrollChangedListener = object : ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            val y = max(
                0, min(this@RideHistoryDetailFragment2.mapView.height, Math.abs(
                    scrollView.scrollY / 2
                ))
            )
            mapView.setTranslationY(
                y.toFloat()
            )
        }
    }

    /**
     * Re-runs the height stretch whenever this state changes.
     */
    override fun setInvokeCallbackOnDismiss(visible: Boolean) {
        super.setInvokeCallbackOnDismiss(visible)

        // Keep the content height in sync
        getPoolOfferListener()
    }

    override fun onViewBound() {
        super.onViewBound()

        // Keep the content height in sync
        getPoolOfferListener()
    }

    /**
     * Drops null routes, and the ride argument is not used.
     */
    private val polylineListener = object : GetPolylineController.PolylineListener() {
        override fun onPolylineReceived(ride: Ride?, polyline: String?) {
            // Ensure parameters are valid
            polyline?.also {
                this@RideHistoryDetailFragment2.applyPolyline(it)
            }
        }
    }

    // endregion

    private fun contactSupport() {
        // Initializes Zendesk for the current passenger. On success it sets the journey contact
        // configuration and the journey id field, then opens the contact screen. On failure it
        // shows an error and closes the activity.
        ZendeskInitializer(activity, object : ZendeskCallback<String>() {
            override fun onSuccess(s: String) {
                ZendeskConfig.INSTANCE.setContactConfiguration(
                    JourneyIssueConfiguration(journey)
                )
                // The custom field id comes from an integer resource and is widened to Long for
                // CustomField.
                val journeyIdField = resources.getInteger(R.integer.zendesk_property_journey_id)
                    .toLong()
                ZendeskConfig.INSTANCE.setCustomFields(
                    listOf<CustomField?>(
                        CustomField(
                            journeyIdField,
                            journey.id
                        )
                    )
                )

                startActivity(Intent(activity, ContactZendeskActivity::class.java))
            }

            override fun onError(errorResponse: ErrorResponse) {
                // Tell the user support could not be started
                DialogHelper.showError(
                    R.string.dialog_support_init_failed
                )

                // Finish as support is unavailable
                finishActivity()
            }
        }).initForUser(BasePassengerFragment.passenger)
    }

    override fun onMapReady(
        map: GoogleMap,
        listener: Runnable?
    ) {
        // Define viewport insets
        val verticalPadding = ViewUtils.getDimenPixelSize(R.dimen.spacing_small)
        val horizontalPadding = ViewUtils.getDimenPixelSize(R.dimen.spacing_smedium)
        // Padding is set before delegating, so that camera moves fitting the route keep these
        // insets from the map edges.
        map.setPadding(
            horizontalPadding,
            verticalPadding,
            horizontalPadding,
            verticalPadding
        )

        super.onMapReady(map, listener)
    }

    companion object {
        /**
         * A null journey is still stored, and onCreate then shows an error and finishes the
         * activity.
         */
        fun newInstance(journey: RoutePath?): RideHistoryDetailFragment2 {
            val fragment = RideHistoryDetailFragment2()
            val extras = Bundle()
            extras.putParcelable("KEY_JOURNEY", journey)
            fragment.setArguments(extras)
            return fragment
        }
    }
}
