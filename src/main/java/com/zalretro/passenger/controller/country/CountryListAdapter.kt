/*
 * Feeds a list of CountryConfig entries into a RecyclerView. It creates one CountryViewHolder per
 * row with the given layout and listener, and binds rows by position. The list may be null, in
 * which case the row count is zero and binding is skipped.
 */
package com.zalretro.passenger.controller.country

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.zalretro.passenger.model.CountryConfig

class CountryListAdapter(
    private val delegate: CountryListAdapter.CountryListener,
    private val context: Context,
    list: List<CountryConfig>?,
    private val layoutId: Int
) : RecyclerView.Adapter<CountryViewHolder>() {
    private var items: List<CountryConfig>? = null

    interface CountryListener {
        fun onCountrySelected(country: CountryConfig)
    }

    /**
     * A null constructor list is replaced by an empty one, so the adapter starts with zero rows.
     */
    init {
        setItems(list ?: ArrayList())
    }

    fun setItems(newItems: List<CountryConfig>?) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        return CountryViewHolder(delegate, context, layoutId, parent)
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val item: CountryConfig? = getItem(position)
        if (item != null) {
            holder.bind(item)
        }
    }

    override fun getItemCount(): Int {
        return if (items != null) items!!.size else 0
    }

    private fun getItem(position: Int): CountryConfig? {
        return items?.get(position)
    }
}
