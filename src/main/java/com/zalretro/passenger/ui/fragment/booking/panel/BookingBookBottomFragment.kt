/*
 * A bottom-pinned booking panel that slides up from the bottom. Its action button posts
 * RideEvents.Started, and a future-ride pill moves in step with the panel. The pill controller is
 * built lazily from the root view. It reads the panel height, the ride selection and the fragment
 * manager through an anonymous host, so it must not be touched before the root view exists. Init
 * finds the views and sets the click listener. Each ready pass (on start and on Dismissed or
 * PartnerLoaded) refreshes the pill, and the slide callbacks animate the pill along with the
 * panel.
 */
package com.zalretro.passenger.ui.fragment.booking.panel

import android.app.FragmentManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.zalretro.common.util.ContextCache
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.ride.model.RideSelection
import com.zalretro.passenger.ride.model.StopType
import com.zalretro.passenger.ui.activity.booking.AddressSearchActivity
import com.zalretro.passenger.ui.view.booking.FutureRidePillController as FutureRidePillContainer
import com.zalretro.passenger.ui.view.booking.FutureRidePillView
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

open class BookingBookBottomFragment : BaseGpsPinFragment() {
    private var actionButton: Button? = null
    internal var bottomContainer: View? = null
    /**
     * The lazy value has no thread-safety mode, so it must first be read on the UI thread after
     * rootView is inflated. The pill view is null if the layout lacks it or it is not a
     * FutureRidePillView.
     */
    private val pillContainer: FutureRidePillContainer by lazy(LazyThreadSafetyMode.NONE) {
        FutureRidePillContainer(this.rootView.findViewById<View>(R.id.fragment_booking_book_future) as? FutureRidePillView, object: FutureRidePillContainer.PillHost {
                    override val container: View get() {
                        return this@BookingBookBottomFragment.rootView
                    }

                    override val pillHeight: Int get() {
                        // Until init assigns bottomContainer, the pill height the host reports is
                        // 0.
                        return if (bottomContainer != null) {
                            bottomContainer!!.height
                        } else {
                            0
                        }
                    }

                    override val booking: RideSelection get() {
                        return rideSelection
                    }

                    override val fragmentManager: FragmentManager get() {
                        return this@BookingBookBottomFragment.fragmentManager
                    }

                    override fun setPillVisible(visible: Boolean) {
                        // If activityFragment is null, the visibility request is simply dropped.
                        activityFragment?.setFuturePillVisible(visible)
                    }
                })
    }

    protected override fun notifyDelegatesInit(bundle: Bundle?) {
        super.notifyDelegatesInit(bundle)
        actionButton = rootView.findViewById(R.id.button_action)
        bottomContainer = this.rootView.findViewById(R.id.view_booking_bottom_container)
        this.actionButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                // Started is posted only when registerContext returns true for the current
                // activity; otherwise the tap does nothing.
                if (ContextCache.registerContext(activity)) {
                    EventBus.getDefault().post(RideEvents.Started())
                }
            }
        })
        // The button refresh is deferred until ViewUtils.waitForSize calls back with the root
        // view's size, instead of running during init.
        ViewUtils.waitForSize(this.rootView) { _, _ ->
            this@BookingBookBottomFragment.updateGpsAlignerState()
            true
        }
    }

    protected override fun isEventBusEnabled(): Boolean {
        return true
    }

    override val layoutId: Int get() {
        return R.layout.fragment_booking_book_bottom
    }

    override fun getSlideDirection(): BaseGpsPinFragment.SlideDirection {
        return BaseGpsPinFragment.SlideDirection.BOTTOM
    }

    override fun shouldPinToBottom(): Boolean {
        return true
    }

    fun onEvent(event: RideEvents.Dismissed) {
        this.notifyDelegatesReady()
        this.updateGpsAlignerState()
    }

    fun onEvent(event: RideEvents.PartnerLoaded) {
        this.notifyDelegatesReady()
    }

    fun onEvent(event: RideEvents.RideOptionsLoaded) {
        this.updateGpsAlignerState()
    }

    override fun onResume() {
        super.onResume()
        // Posting to the root view runs the refresh on a later pass of the UI message queue, after
        // onResume has returned.
        this.rootView.post(object: Runnable {
            override fun run() {
                this@BookingBookBottomFragment.updateGpsAlignerState()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        this.notifyDelegatesReady()
    }

    protected override fun onSlideIn(view: View, duration: Int, direction: Int) {
        // Direction 1 gives sign -1 and any other value gives +1. For example, a 300 px panel with
        // direction 1 animates the pill to -300.0, and otherwise to 300.0.
        var sign = -1
        if (direction != 1) {
            sign = 1
        }

        if (this.pillContainer.isPillVisible()) {
            this.pillContainer.animatePill((view.height * sign).toFloat(), duration.toLong(), 0L, null)
        }
    }

    protected override fun onSlideOut(view: View, duration: Int, direction: Int) {
        if (this.pillContainer.isPillVisible()) {
            // Sliding out brings the pill back to 0 over the same duration, with no delay and no
            // listener.
            this.pillContainer.animatePill(0.0F, duration.toLong(), 0L, null)
        }
    }

    /**
     * Only sets the action button label to the generic next string. It does nothing before init
     * has found the button.
     */
    fun updateGpsAlignerState() {
        this.actionButton?.setText(R.string.generic_next)
    }

    override fun getPillController(): FutureRidePillContainer {
        return this.pillContainer
    }

    fun handleAddressResult(requestCode: Int, data: Intent?) {
        // All three must hold: an intent was returned, the pill view exists, and the request code
        // is 1489. Otherwise the result is ignored.
        if (data != null && this.pillContainer.pillView != null && requestCode == 1489) {
            val result = SharedObjectHelper.getSharedObject(data) as AddressSearchActivity.AddressSearchResult?
            // Only a newly chosen drop-off brings the pill back
            if (result?.inputType === StopType.DROPOFF) {
                this.pillContainer.showPill()
            }
        }

    }

    protected override fun notifyDelegatesReady() {
        // The base ready logic runs first and the pill is refreshed afterwards. Reading
        // pillContainer here creates it if it has not been created yet.
        super.notifyDelegatesReady()
        this.pillContainer.updatePill()
    }
}
