/*
 * A help list describing fare options, built from text-only items that HelpListView renders.
 */
package com.zalretro.passenger.ui.view.help

import android.content.Context
import android.util.AttributeSet
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.ride.model.RideSelection
import fr.airweb.lestaxisbleus.R
import java.util.ArrayList

@Suppress("unused")
class HelpFareView : HelpListView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun setupLayout(): MutableList<HelpItem> {
        val items = ArrayList<HelpItem>()

        // Without partner info every item is shown. With it, each item needs its
        // ChoiceConfiguration flag, so partner info plus isAllowPool false drops the pool discount
        // entry.
        val hasPartnerInfo = RideSelection.hasPartnerInfo()

        if (!hasPartnerInfo || ChoiceConfiguration.isAllowGF) {
            // An icon id of -1 makes HelpListView hide the icon for this row.
            items.add(HelpItem(-1, R.string.help_hints_gf_title, R.string.help_hints_gf_message))
        }

        if (!hasPartnerInfo || ChoiceConfiguration.isAllowTaximeter) {
            items.add(HelpItem(-1, R.string.help_hints_taximeter_title, R.string.help_hints_taximeter_message))
        }

        if (!hasPartnerInfo || ChoiceConfiguration.isAllowPool) {
            items.add(HelpItem(-1, R.string.help_hints_pool_discount_title, R.string.help_hints_pool_discount_message))
        }

        return items
    }
}
