/*
 * Shows the details of one past ride, with a route map above a scrolling content panel. onCreate
 * reads the Journey from the arguments set by newInstance, and leaves with an error dialog if
 * there is none. notifyDelegatesInit binds the views, wires the buttons and the map scroll effect,
 * and lays the content out with no map above it. When the polyline listener gets a route,
 * showRoute draws it, zooms to it and animates the content below the map. fitContentHeight
 * stretches the content to at least the scroll view's height after each layout change.
 */
package com.zalretro.passenger.ui.fragment.ridehistory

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
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.controller.journey3.GetPolylineController
import com.zalretro.passenger.journey.Journey
import com.zalretro.passenger.map.overlay.PointMarker
import com.zalretro.passenger.map.overlay.PolylineStyle
import com.zalretro.passenger.model.RoutePolylines
import com.zalretro.passenger.ui.fragment.AbstractMapFragment
import com.zalretro.passenger.ui.view.booking.DriverInfoView
import com.zalretro.passenger.ui.view.booking.UserNamePhotoGroupView
import com.zalretro.passenger.ui.view.rides.RideSummaryView
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.DrawableUtils
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class RideHistoryDetailFragment : AbstractMapFragment() {

    /**
     * Set only in onCreate, from the "KEY_JOURNEY" argument.
     */
    private var journey: Journey? = null
    private var routeOverlay: RoutePolylines? = null

    private lateinit var markerManager: MarkerManager<in PointMarker>

    private lateinit var viewContent: View
    private lateinit var scrollView: ScrollView
    private lateinit var textYourGroup: TextView
    private lateinit var driverInfoView: DriverInfoView

    private lateinit var rideSummary: RideSummaryView
    private lateinit var group1View: UserNamePhotoGroupView
    private lateinit var group2View: UserNamePhotoGroupView

    /**
     * Moves the map down at half the scroll speed. For example, with scrollY 300 and a 400 px map,
     * the map moves 150 px. At scrollY 1000 it stops at 400 px, the map's own height.
     */
    private val scrollListener = object : ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            val mapTranslation = min(mapView.height, abs(scrollView.scrollY / 2))
            mapView.translationY = max(0, mapTranslation).toFloat()
        }
    }
    
    /**
     * Only a non-null polyline is drawn. A null result leaves the layout with no map.
     */
    private val polylineListener = object : GetPolylineController.PolylineListener() {
        override fun onPolylineReceived(ride: Ride?, polyline: String?) {
            if (polyline != null) {
                showRoute(polyline)
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one written by newInstance, which may store a null journey.
        val j = arguments.getParcelable<Journey>("KEY_JOURNEY")

        // A missing journey is shown to the user as a server error, and the activity is closed.
        if (j == null) {
            DialogHelper.showServerErrorDialog()
            finishActivity()
        } else {
            journey = j
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    
    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)
        // Each lookup throws if the view is absent or has another type. A layout that lacks any of
        // these views fails here, not later.
        rideSummary = (rootView.findViewById<View>(R.id.item_ride_summary) as? RideSummaryView)!!
        scrollView = (rootView.findViewById<View>(R.id.scroll_view) as? ScrollView)!!
        viewContent = rootView.findViewById<View>(R.id.view_content)!!
        textYourGroup = rootView.findViewById<TextView>(R.id.text_your_group)!!
        group1View = (rootView.findViewById<View>(R.id.item_group_1) as? UserNamePhotoGroupView)!!
        group2View = (rootView.findViewById<View>(R.id.item_group_2) as? UserNamePhotoGroupView)!!
        driverInfoView = (rootView.findViewById<View>(R.id.driver_info_view) as? DriverInfoView)!!
        setupButtons()
        
        markerManager = MarkerManager(mapView)
        scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        // The map is only a backdrop behind the scrolling content, so it takes no touches.
        mapView.disableTouch()
        
        // The content starts without the map above it, and without animation, until a route
        // arrives.
        adjustContentLayout(false, false)
    }
    
    private fun setupButtons() {
        rootView.findViewById<View>(R.id.button_receipt)?.let {
            it.setOnClickListener {
                // Opens createIntent with null for both extra arguments.
                startActivity(createIntent(activity, null, null))
            }
        }
        
        rootView.findViewById<View>(R.id.button_report_issue)?.let {
            it.setOnClickListener { }
        }
    }

    
    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()
    }
    
    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_history_detail)
    }
    
    override val layoutId: Int get() {
        return R.layout.fragment_ride_history_detail
    }

    override val title: String get() {
        return getString(R.string.ride_history_detail_title) ?: ""
    }
    
    override val isFullscreen: Boolean
        get() = true

    override val isAutoZoomEnabled: Boolean
        get() = false
    
    override val canZoomToPickup: Boolean get() {
        return false
    }
    
    override fun isMapReady(): Boolean {
        return false
    }
    
    //<editor-fold desc="Drawing layouts">

    /**
     * Show a route on the map, after receiving the polyline
     */
    private fun showRoute(polyline: String) {
        notifyDelegatesReady()
        adjustContentLayout(true, true)
        // The returned overlay is kept so that its polyline can be used to frame the camera.
        routeOverlay = mapView.drawRoute(polyline, DrawableUtils.aquamarineColor, PolylineStyle.NORMAL)
        routeOverlay?.let {
            // Frames both the route line and every marker the marker manager currently holds.
            zoomToRoute(it.polyline, markerManager.getAllPositions(), false)
        }
    }
    
    private fun adjustContentLayout(mapVisible: Boolean, animate: Boolean) {
        if (animate) {
            // Records the current bounds so that the rule change below is animated as the views
            // move.
            com.transitionseverywhere.TransitionManager.beginDelayedTransition(rootView as ViewGroup, com.transitionseverywhere.ChangeBounds())
        }

        // The map view is fetched here, its value is not used
        mapView

        // When the map is hidden, the anchor id is 0, which is no view, so the content is not
        // placed below the map.
        val pickupId = if(mapVisible) R.id.map_view else 0
        (viewContent.layoutParams as RelativeLayout.LayoutParams).also {
            it.addRule(RelativeLayout.BELOW, pickupId)
            viewContent.layoutParams = it
        }

        // The stretch must wait for a layout pass, because the new rule changes the scroll view's
        // size.
        ViewHelper.runAfterLayout(scrollView) { fitContentHeight() }
    }
    
    private fun fitContentHeight() {
        // Try again when scrollview has no width
        if (scrollView.width == 0) {
            ViewHelper.runAfterLayout(scrollView) { fitContentHeight() }
        } else {
            val scrollHeight = scrollView.height
            
            // Only short content is stretched. For example, 900 px of content in a 1200 px scroll
            // view becomes 1200 px tall, while taller content is left to scroll.
            if (viewContent.measuredHeight < scrollHeight) {
                val contentParams = viewContent.layoutParams
                contentParams.height = scrollHeight
                viewContent.layoutParams = contentParams
            }
        }
    }
    
    override fun setInvokeCallbackOnDismiss(visible: Boolean) {
        super.setInvokeCallbackOnDismiss(visible)
        // The change may alter the available space, so the content height is checked again.
        fitContentHeight()
    }
    
    override fun onViewBound() {
        super.onViewBound()
        fitContentHeight()
    }
    
    override fun onMapReady(map: GoogleMap, mapButtonAction: Runnable?) {
        val padding = ViewUtils.getDimenPixelSize(R.dimen.spacing_small)
        val paddingLarge = ViewUtils.getDimenPixelSize(R.dimen.spacing_smedium)
        // The horizontal insets are larger than the vertical ones. They are set before the map is
        // passed to the base class.
        map.setPadding(paddingLarge, padding, paddingLarge, padding)
        super.onMapReady(map, mapButtonAction)
    }
    //</editor-fold>

    companion object {

        /**
         * Accepts null. The fragment then shows an error and closes in onCreate.
         */
        fun newInstance(journey: Journey?): RideHistoryDetailFragment {
            return RideHistoryDetailFragment().also {
                it.arguments = Bundle().apply {
                    putParcelable("KEY_JOURNEY", journey)
                }
            }
        }
    }
}
