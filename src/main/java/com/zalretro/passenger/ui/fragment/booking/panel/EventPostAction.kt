/*
 * A callable that, each time it is invoked, posts a RideEvents.PplMarkerSelected event carrying
 * its marker to the default EventBus.
 */
package com.zalretro.passenger.ui.fragment.booking.panel

import com.zalretro.common.map2.PointMarker
import com.zalretro.passenger.ride.events.RideEvents
import de.greenrobot.event.EventBus

class EventPostAction(private val marker: PointMarker) : () -> Unit {
    override fun invoke() {
        this.postMarkerSelected()
    }

    fun postMarkerSelected() {
        EventBus.getDefault().post(RideEvents.PplMarkerSelected(this.marker))
    }
}
