/*
 * Base adapter for ride lists. Callers can only append, while subclasses may change the list
 * directly. Each row is bound by handing its item to the holder, and subclasses create the
 * holders.
 */
package com.zalretro.passenger.controller.ride

import android.support.v7.widget.RecyclerView

internal abstract class RideAdapter<V : RideViewHolder<T>, T> : RecyclerView.Adapter<V>() {
    protected val items: MutableList<T> = ArrayList()
    /**
     * Empty input is skipped; otherwise only the new range is announced, so 3 existing items plus
     * 2 new ones calls notifyItemRangeInserted(3, 2).
     */
    fun addItems(newItems: List<T>) {
        if (newItems.isNotEmpty()) {
            val curSize = items.size
            items.addAll(newItems)
            notifyItemRangeInserted(curSize, newItems.size)
        }
    }

    override fun onBindViewHolder(holder: V, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    internal interface RideActionListener<T> {
        fun onRideAction(position: Int, rideViewHolder: RideViewHolder<T>)
    }

}
