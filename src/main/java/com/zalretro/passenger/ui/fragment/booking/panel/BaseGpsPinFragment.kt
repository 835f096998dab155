/*
 * Base class for booking panels that sit over the map and hold a GPS-align button. While the
 * fragment is started, it registers with the hosting BookingActivity as a map listener. onMapStart
 * slides the panel in when the subclass asks to pin it to the bottom, then posts a ride refresh
 * event and updates the button's selected state. onMapStop slides the panel back out.
 * animationState is set by slideInPanel and cleared by slideOutPanel, so each call does nothing
 * while the panel is already in or already out. The helper properties reach the activity, main
 * fragment, map fragment and map view, and each is null when the host is not a BookingActivity.
 */
package com.zalretro.passenger.ui.fragment.booking.panel

import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.view.View
import com.zalretro.passenger.controller.callback.BackPressHandler
import com.zalretro.passenger.ride.model.RideSelection
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.fragment.AbstractMapFragment
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.BookingFragment
import com.zalretro.passenger.ui.view.SplytCustomMapView
import com.zalretro.passenger.ui.view.booking.FutureRidePillController
import com.zalretro.passenger.util.animation.AppConfig
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

public abstract class BaseGpsPinFragment : BasePassengerFragment(), BookingActivity.MapListener {
    private var gpsAlignerButton: View? = null

    /**
     * Returns 0 until the root view has been laid out.
     */
    public open fun getPanelHeight(): Int =
        rootView.getHeight()

    public open fun getDefaultPanelHeight(): Int =
        getPanelHeight()

    /**
     * The default of -1 is passed to onSlideIn, stored as the animation state's offset, and later
     * handed to onSlideOut.
     */
    public open val minOffset: Int
        get() = -1

    /**
     * Integer.MAX_VALUE means slideInPanel applies no cap to the panel height.
     */
    public open val maxHeight: Int
        get() = Integer.MAX_VALUE

    /**
     * TOP makes slideInPanel negate the translation, so the panel moves upward instead of
     * downward.
     */
    public abstract fun getSlideDirection(): com.zalretro.passenger.ui.fragment.booking.panel.BaseGpsPinFragment.SlideDirection

    public open fun getPillController(): FutureRidePillController? =
        null

    public enum class SlideDirection {
        TOP, BOTTOM
    }

    private var animationState: com.zalretro.passenger.ui.fragment.booking.panel.BaseGpsPinFragment.AnimationState? = null

    /**
     * Registration here is paired with removal in onStop, so map callbacks arrive only while the
     * fragment is started.
     */
    override fun onStart() {
        val bookingActivity = bookingActivity
        bookingActivity?.addMapListener(this)
        super.onStart()
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)
        // If the layout has no such button, the field stays null and the click wiring, selection
        // updates and animations have no view to act on.
        gpsAlignerButton = rootView.findViewById(R.id.button_gps_aligner)
        gpsAlignerButton?.setOnClickListener(gpsAlignerClickListener)
    }

    override fun onStop() {
        val bookingActivity = bookingActivity
        bookingActivity?.removeMapListener(this)
        super.onStop()
    }

    /**
     * Aligns the map and refreshes the selected state only when a map fragment exists. The
     * analytics event is logged on every click.
     */
    private val gpsAlignerClickListener = object : View.OnClickListener {
        public override fun onClick(v: View) {
            val mapFragment = mapFragment
            if (mapFragment != null) {
                mapFragment.alignToUserLocation()
                updateGpsAlignerState()
            }
            AnalyticsTracker.trackEvent(R.string.anl_event_gps_pin_clicked)
        }
    }

    /**
     * Alpha and scale both go to 1 when showing and to 0 when hiding. Showing runs for 1
     * millisecond and hiding for 0, so both changes are practically instant.
     */
    public fun animateGpsAligner(isVisible: Boolean) {
        var transparency = (if (isVisible) 1 else 0).toFloat()
        var scale = (if (isVisible) 1 else 0).toFloat()
        val duration = (if (!isVisible) 0 else 1).toFloat()
        ViewCompat.animate(gpsAlignerButton).alpha(transparency)
                .scaleX(scale).scaleY(scale).setDuration(duration.toLong()).setInterpolator(android.support.v4.view.animation.FastOutSlowInInterpolator()).withLayer().start()
    }

    /**
     * Never null. When there is no main fragment, or it has no selection, a fresh empty
     * RideSelection is returned on each such call.
     */
    protected val rideSelection: RideSelection
        get() {
            val activityFragment = activityFragment
            val rideData = (if (activityFragment != null) activityFragment.rideSelection else null)
            return if (rideData != null) rideData else RideSelection()
        }

    /**
     * The button is selected only when the main fragment's controller is a BackPressHandler and
     * its handleBackPress call returns true.
     */
    private fun updateGpsAlignerState() {
        val activityFragment = activityFragment
        val backPressController = (if (activityFragment != null) activityFragment.controller else null) as? BackPressHandler
        gpsAlignerButton?.setSelected(backPressController != null && backPressController.handleBackPress())
    }

    /**
     * onSlideOut receives the offset stored by slideInPanel before the view is animated back to
     * translation 0. Clearing the state afterwards lets slideInPanel run again.
     */
    protected fun slideOutPanel() {
        val state = animationState
        if (state == null) {
            return
        }
        val duration = AppConfig.animationDuration.toInt()
        val view = state.view
        onSlideOut(view, duration, state.offset)
        view.animate().translationY(0f).setDuration(duration.toLong()).start()
        animationState = null
    }

    /**
     * Example: root height 600 and maxHeight 400 give a translation of 400 for BOTTOM or -400 for
     * TOP. With the default maxHeight, the full 600 is used.
     */
    public fun slideInPanel() {
        if (animationState == null) {
            val duration = AppConfig.animationDuration.toInt()
            val view = rootView
            val maxHeight = maxHeight
            val slideDirection = getSlideDirection()
            val minOffset = minOffset
            var panelHeight = rootView.height
            if (maxHeight != Integer.MAX_VALUE) {
                panelHeight = Math.min(panelHeight, maxHeight)
            }
            val forcePanelOffscreen = slideDirection == BaseGpsPinFragment.SlideDirection.TOP
            if (forcePanelOffscreen) {
                panelHeight *= -1
            }
            // The state is stored before the animation starts, so repeated calls are ignored until
            // slideOutPanel clears it.
            animationState = AnimationState(view, panelHeight, slideDirection)
            animationState?.offset = minOffset
            view.animate().translationY(panelHeight.toFloat()).setDuration(duration.toLong()).start()
            onSlideIn(view, duration, minOffset)
        }
    }

    protected open fun onSlideIn(view: View, duration: Int, minOffset: Int) {}

    protected open fun onSlideOut(view: View, duration: Int, minOffset: Int) {}

    public abstract fun shouldPinToBottom(): Boolean

    /**
     * Keeps the view that was moved and the offset that slideOutPanel later passes to onSlideOut.
     */
    public class AnimationState(val view: View, private val height: Int, private val position: com.zalretro.passenger.ui.fragment.booking.panel.BaseGpsPinFragment.SlideDirection) {
        public var offset: Int = -1
    }

    /**
     * Null when the fragment is detached or hosted by any other activity type.
     */
    public val bookingActivity: BookingActivity?
        get() {
            val activity = getActivity()
            return if (activity is BookingActivity) activity else null
        }

    /**
     * Goes through getOrCreateMainFragment, so reading this property may create the main fragment.
     */
    public val activityFragment: BookingFragment?
        get() {
            val activity = bookingActivity
            return if (activity != null) activity.getOrCreateMainFragment() else null
        }

    public val mapFragment: AbstractMapFragment?
        get() {
            val activity = bookingActivity
            return if (activity != null) activity.getMapFragment() else null
        }

    public val mapView: SplytCustomMapView?
        get() {
            val bookingActivity = bookingActivity
            return if (bookingActivity != null) bookingActivity.getMapView() else null
        }

    /**
     * The panel slides in before the refresh event is posted, and the button state is updated
     * last.
     */
    public override fun onMapStart() {
        if (shouldPinToBottom()) {
            slideInPanel()
        }
        EventBus.getDefault().post(RideEvents.Refreshed())
        updateGpsAlignerState()
    }

    public override fun onMapStop() {
        slideOutPanel()
    }

}
