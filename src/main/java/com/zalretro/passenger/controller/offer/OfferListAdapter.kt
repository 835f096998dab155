/*
 * Shows promo codes in a RecyclerView list. setItems replaces the adapter's own copy of the codes
 * and redraws every row. Each row is an OfferViewHolder built from the layout id given here, and
 * taps go to the OfferClickListener supplied at construction.
 */
package com.zalretro.passenger.controller.offer

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.zalretro.passenger.promo.PromoCode

internal class OfferListAdapter(private val context: Context,
                                private val delegate: OfferListAdapter.OfferClickListener,
                                private val layoutId: Int) : RecyclerView.Adapter<OfferViewHolder>() {

    private val items: MutableList<PromoCode>

    init {
        this.items = ArrayList()
    }

    /**
     * Clearing before adding replaces the list rather than appending to it, and later changes to
     * the caller's list do not reach the rows.
     */
    fun setItems(items: List<PromoCode>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferViewHolder {
        return OfferViewHolder(delegate, context, layoutId, parent)
    }

    override fun onBindViewHolder(holder: OfferViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun getItem(position: Int): PromoCode {
        return items[position]
    }

    /**
     * Receives the offer bound to the tapped row; the value is null if the row was tapped before
     * any bind.
     */
    interface OfferClickListener {
        fun onOfferClick(item: PromoCode?)
    }


}
