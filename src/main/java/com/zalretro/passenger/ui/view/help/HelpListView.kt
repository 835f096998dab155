/*
 * A base for help screens that show a fixed list of icon, title and subtitle rows. Each subclass
 * supplies its rows through setupLayout. The base constructor collects them once and installs an
 * adapter that reads that list and builds one row view per position, hiding the icon or subtitle
 * when an item has none.
 */
package com.zalretro.passenger.ui.view.help

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.common.util.inflateView
import com.zalretro.common.util.ViewUtils.setVisibleOrGone
import com.zalretro.common.view.AdapterLayout
import com.zalretro.passenger.util.StringResolver
import fr.airweb.lestaxisbleus.R

abstract class HelpListView : AdapterLayout {

    private var items: MutableList<HelpItem> = ArrayList()

    /**
     * Both shorter constructors chain to the three-argument one, so populate runs once per
     * instance.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // This runs during superclass construction, before a subclass's own property initializers,
        // so setupLayout overrides cannot rely on those; the shown overrides read only
        // RideSelection and ChoiceConfiguration.
        populate()
    }

    private fun populate() {
        items = setupLayout()
        adapter = createAdapter()
    }

    protected abstract fun setupLayout(): MutableList<HelpItem>

    private fun createAdapter(): ItemAdapter {
        // The adapter reads the items field on each call, and getView inflates a new row every
        // time without reusing views.
        return object : ItemAdapter() {
            override fun getCount(): Int {
                return items.size
            }

            override fun getView(position: Int, parent: ViewGroup): View {
                val item = items[position]
                val view = parent.inflateView(R.layout.view_item_help)

                // icon
                val icon = view.findViewById(R.id.view_item_help_icon) as ImageView
                // -1 marks an item without an icon: the icon is hidden, and otherwise its drawable
                // is set.
                setVisibleOrGone(icon, item.iconRes != -1)

                if (item.iconRes != -1) {
                    icon.setImageResource(item.iconRes)
                }

                // text
                val title = view.findViewById(R.id.view_item_help_title) as TextView
                title.text = StringResolver.resolve(context, item.titleRes)

                val subtitle = view.findViewById(R.id.view_item_help_subtitle) as TextView
                setVisibleOrGone(subtitle, item.hasSubtitle())

                if (item.hasSubtitle()) {
                    subtitle.text = StringResolver.resolve(context, item.subtitleRes)
                }

                return view
            }
        }
    }

    /**
     * As an inner class, it is created from within a HelpListView subclass. A subtitle id of 0 or
     * less means no subtitle.
     */
    protected inner class HelpItem(internal val iconRes: Int, internal val titleRes: Int, internal val subtitleRes: Int = 0) {

        fun hasSubtitle(): Boolean {
            return subtitleRes > 0
        }
    }
}
