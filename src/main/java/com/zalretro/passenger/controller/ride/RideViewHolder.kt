/*
 * Base holder for ride rows. It finds the wrapper, summary, driver and two group views once and
 * routes a tap on the wrapper to the RideActionListener with the position saved at bind time. bind
 * is final: it stores the item and position before calling bindDetails, so subclasses fill their
 * views from getItem.
 */
package com.zalretro.passenger.controller.ride

import android.view.View
import com.zalretro.common.view.adapter.BaseViewHolder
import com.zalretro.passenger.ui.view.booking.UserNamePhotoGroupView
import com.zalretro.passenger.ui.view.booking.UserNamePhotoView
import com.zalretro.passenger.ui.view.rides.RideSummaryView
import fr.airweb.lestaxisbleus.R

internal open class RideViewHolder<T>
internal constructor(parent: View, actionListener: RideAdapter.RideActionListener<T>) : BaseViewHolder<T>(parent) {
    /**
     * Taken from adapterPosition at bind time, so it holds the position from the row's last bind,
     * not the position at the moment of the tap.
     */
    var itemPosition: Int = 0
        private set
    val actionCode = Int.MIN_VALUE // no adapter position: a tap on the card is not the action
    private val wrapperView: View
    protected val summaryView: RideSummaryView
    protected val driverView: UserNamePhotoView
    protected val group1View: UserNamePhotoGroupView
    protected val group2View: UserNamePhotoGroupView
    private var item: T? = null

    init {
        wrapperView = itemView.findViewById(R.id.item_ride_wrapper)
        summaryView = itemView.findViewById<View>(R.id.item_ride_summary) as RideSummaryView
        driverView = itemView.findViewById<View>(R.id.item_view_driver) as UserNamePhotoView
        group1View = itemView.findViewById<View>(R.id.item_group_1) as UserNamePhotoGroupView
        group2View = itemView.findViewById<View>(R.id.item_group_2) as UserNamePhotoGroupView
        wrapperView.setOnClickListener { actionListener.onRideAction(itemPosition, this) }
    }

    final override fun bind(item: T) {
        this.item = item
        // Set before bindDetails, so subclasses and the click handler see the position from this
        // bind.
        itemPosition = adapterPosition
        bindDetails()
    }

    /**
     * Empty by default; subclasses override it to fill their views from getItem.
     */
    protected open fun bindDetails() {
    }

    fun getItem(): T? {
        return item
    }
}
