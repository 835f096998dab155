/*
 * Binds one promo code to a row of four text views and reports taps on the whole row to the
 * adapter's OfferClickListener. The views are looked up once at construction. bind then stores the
 * item and fills the texts from a formatter made for that item's labels, so the click handler
 * always sends the last bound offer.
 */
package com.zalretro.passenger.controller.offer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalretro.common.view.adapter.BaseViewHolder
import com.zalretro.passenger.promo.PromoCode
import com.zalretro.passenger.ui.view.promocode.PromocodeLabels
import com.zalretro.passenger.ui.view.promocode.PromocodeMessageFormatter
import fr.airweb.lestaxisbleus.R

internal class OfferViewHolder(private val delegate: OfferListAdapter.OfferClickListener,
                               context: Context,
                               private val layoutId: Int,
                               parent: ViewGroup) : BaseViewHolder<PromoCode>(context, layoutId, parent) {
    /**
     * Null until the first bind; a tap before then reports null to the listener.
     */
    private var offer: PromoCode? = null

    private val presenter = PromocodeMessageFormatter()

    private val titleView: TextView
    private val footerView: TextView
    private val descriptionView: TextView
    private val expiryDateView: TextView

    init {
        titleView = itemView.findViewById<View>(R.id.title) as TextView
        footerView = itemView.findViewById<View>(fr.airweb.lestaxisbleus.R.id.footer) as TextView
        descriptionView = itemView.findViewById<View>(fr.airweb.lestaxisbleus.R.id.description) as TextView
        expiryDateView = itemView.findViewById<View>(fr.airweb.lestaxisbleus.R.id.expiry_date) as TextView
        // Reads offer when the tap happens, so a recycled row reports its newest item rather than
        // the one it had when created.
        itemView.setOnClickListener {
            getDelegate().onOfferClick(offer)
        }
    }

    override fun bind(item: PromoCode) {
        this.offer = item


        // A fresh formatter comes from the shared presenter on each bind; the footer shows the
        // header text and the description shows the subtitle.
        val formatter = presenter.withLabels(PromocodeLabels(item))
        titleView.text = formatter.formatTitle()
        descriptionView.text = formatter.formatSubtitle()
        footerView.text = formatter.formatHeader()
        expiryDateView.text = formatter.formatExpiry()
    }

    fun getDelegate(): OfferListAdapter.OfferClickListener {
        return delegate
    }
}
