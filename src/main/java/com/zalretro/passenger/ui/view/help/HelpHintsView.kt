/*
 * A help list of booking hints with icons, assembled in display order for HelpListView. Only the
 * pool hint depends on partner settings.
 */
package com.zalretro.passenger.ui.view.help

import android.content.Context
import android.util.AttributeSet
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.ride.model.RideSelection
import fr.airweb.lestaxisbleus.R
import java.util.ArrayList

@Suppress("unused")
class HelpHintsView : HelpListView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun setupLayout(): MutableList<HelpItem> {
        val items = ArrayList<HelpItem>()

        val hasPartnerInfo = RideSelection.hasPartnerInfo()

        // The classic hint is always added, so the list is never empty.
        items.add(HelpItem(R.drawable.icon_classic_dark, R.string.help_hints_use_classic_title, R.string.help_hints_use_classic_info))

        // Shown when there is no partner info, or when the partner allows pooling.
        if (!hasPartnerInfo || ChoiceConfiguration.isAllowPool) {
            items.add(HelpItem(R.drawable.icon_pool_dark, R.string.help_hints_use_pool_title, R.string.help_hints_use_pool_info))
        }

        // These two rows pass no subtitle id, so the default of 0 makes HelpListView hide the
        // subtitle line.
        items.add(HelpItem(R.drawable.icon_ridetime_dark_24, R.string.help_hints_use_ridetime_title))
        items.add(HelpItem(R.drawable.icon_minsaway_dark_small, R.string.help_hints_use_waittime_title))
        items.add(HelpItem(R.drawable.icon_g_p_salign, R.string.help_hints_use_location_title, R.string.help_hints_use_location_info))

        return items
    }
}
