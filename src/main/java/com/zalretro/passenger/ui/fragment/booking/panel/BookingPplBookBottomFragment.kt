/*
 * A bottom-pinned panel that slides in or out as RideEvents.OpenChanged reports open or closed.
 * Its action button posts Paused and then Resumed, in that order. The button is looked up and its
 * listener set on every ready pass. A repeat pass therefore replaces the listener rather than
 * adding another one.
 */
package com.zalretro.passenger.ui.fragment.booking.panel

import android.widget.Button
import com.zalretro.passenger.ride.events.RideEvents
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

class BookingPplBookBottomFragment : BaseGpsPinFragment() {
    private var actionButton: Button? = null

    fun onEvent(event: RideEvents.OpenChanged) {
        if (event.isOpen) {
            this.slideInPanel()
        } else {
            this.slideOutPanel()
        }
    }

    protected override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()
        this.actionButton = rootView.findViewById(R.id.fragment_ppl_book_bottom_action)
        this.actionButton?.setOnClickListener {
            EventBus.getDefault().post(RideEvents.Paused())
            EventBus.getDefault().post(RideEvents.Resumed())
        }
    }

    protected override fun isEventBusEnabled(): Boolean {
        return true
    }

    override val layoutId: Int get() {
        return R.layout.fragment_ppl_book_bottom
    }

    override fun getSlideDirection(): BaseGpsPinFragment.SlideDirection {
        return BaseGpsPinFragment.SlideDirection.BOTTOM
    }

    override fun shouldPinToBottom(): Boolean {
        return true
    }
}
