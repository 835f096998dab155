/*
 * Builds a fixed list of tour pages once, at construction, and shows them in a RecyclerView. Each
 * page's layoutId doubles as its view type, so onCreateViewHolder receives the layout resource and
 * inflates it through TourViewHolder. That holder also receives the current StateListener.
 */
package com.zalretro.passenger.controller.tour

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.zalretro.common.model.Permission
import com.zalretro.common.util.PermissionHelper
import com.zalretro.passenger.ui.view.animation.BasePageTransformer.StateListener
import com.zalretro.passenger.ui.view.animation.LocationCard
import com.zalretro.passenger.ui.view.animation.ParallaxDotCard
import com.zalretro.passenger.ui.view.animation.SmallCardAnimator
import com.zalretro.passenger.util.LegalLinks

import fr.airweb.lestaxisbleus.R

class TourAdapter(private val context: Context) :
    RecyclerView.Adapter<TourViewHolder>() {
    private val items: ArrayList<TourItem>
    private var callback: StateListener? = null

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Only holders created after this call get the listener, since it is handed over in
     * onCreateViewHolder.
     */
    fun setCallback(callback: StateListener?) {
        this.callback = callback
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).layoutId
    }

    fun getItem(position: Int): TourItem {
        return items[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TourViewHolder {
        return TourViewHolder(context, viewType, parent, callback)
    }

    override fun onBindViewHolder(holder: TourViewHolder, position: Int) {
        val item: TourItem = getItem(position)
        holder.bind(item)
    }

    /**
     * Pages are added in the order pool, classic, location, and the first and last are optional.
     * Each card gets its list index at the time it is created. For example, with the pool page
     * present, classic gets 1 and location gets 2; without it, classic gets 0 and location gets 1.
     */
    private fun buildItems(): ArrayList<TourItem> {
        val items: ArrayList<TourItem> = ArrayList<TourItem>();
        // The pool page is included only when LegalLinks.hasDefaultLegalLinks() returns true.
        if (LegalLinks.hasDefaultLegalLinks()) {
            items.add(
                TourItem(
                    R.layout.layout_login_tour_generic,
                    R.string.login_tour_pool_title,
                    R.string.login_tour_pool_text,
                    SmallCardAnimator(R.layout.layout_login_pool_ride, 0)
                )
            )
        }
        var classicRide: ParallaxDotCard =
            ParallaxDotCard(R.layout.layout_login_classic_ride, items.size)
        items.add(
            TourItem(
                R.layout.layout_login_tour_generic,
                R.string.login_tour_classic_title,
                R.string.login_tour_classic_text,
                classicRide
            )
        )
        // The location page is added only when PermissionHelper reports that Permission.LOCATION
        // is not granted.
        if (isLocationMissing()) {
            val location: LocationCard = LocationCard(R.layout.layout_login_location, items.size)
            items.add(
                TourItem(
                    R.layout.layout_login_tour_generic,
                    R.string.login_tour_location_title,
                    R.string.login_tour_location_text,
                    location
                )
            )
        }
        return items
    }

    private fun isLocationMissing(): Boolean {
        return !PermissionHelper.allPermissionsGranted(arrayOf(Permission.LOCATION))
    }

    init {
        items = buildItems()
    }
}
