/*
 * Row view for one country. The constructor looks up the dial, name and flag views once, and bind
 * stores the CountryConfig and fills whichever of those views exist. A row click reports the most
 * recently bound country to the listener.
 */
package com.zalretro.passenger.controller.country

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalretro.common.view.adapter.BaseViewHolder
import com.zalretro.passenger.model.CountryConfig

import fr.airweb.lestaxisbleus.R

class CountryViewHolder(
    val delegate: CountryListAdapter.CountryListener,
    context: Context,
    private val layoutId: Int,
    parent: ViewGroup
) : BaseViewHolder<CountryConfig>(context, layoutId, parent) {
    private lateinit var countryConfig: CountryConfig
    private val dialView: TextView?
    private val nameView: TextView?
    private val flagView: ImageView?

    init {
        // Safe casts leave a field null when the layout lacks that view or it has another type;
        // bind then skips that field.
        dialView = itemView.findViewById<View>(R.id.text_country_dial) as? TextView
        nameView = itemView.findViewById<View>(R.id.text_country) as? TextView
        flagView = itemView.findViewById(R.id.icon_country_flag)
        itemView.setOnClickListener { view: View? ->
            delegate.onCountrySelected(
                countryConfig
            )
        }
    }

    override fun bind(item: CountryConfig) {
        countryConfig = item
        dialView?.text = item.formattedDial
        nameView?.text = item.name
        flagView?.setImageResource(item.countryFlagResourceId)
    }
}
