/*
 * A RecyclerView adapter that lists the stops of a shared ride as rows of a label and a text. Its
 * list is rebuilt either from a booked ride's ordered actions, with completed stops dimmed, or
 * from the cached journey request plus an optional matched passenger. Each rebuild clears the list
 * and refreshes the whole view, and the holder can report where a row's dot sits for drawing
 * around it.
 */
package com.zalretro.passenger.ui.view.booking

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalretro.common.util.computeBoundsRelativeTo
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.ride.RideMatch
import fr.airweb.lestaxisbleus.R

/**
 * The stops of a shared ride, in order: a label (pickup, drop-off, fellow passenger) and a text.
 */
class PoolItineraryAdapter : RecyclerView.Adapter<PoolItineraryAdapter.ItemHolder>() {

    /**
     * One row: a string resource for the label, a text that may be null, and whether the stop is
     * dimmed.
     */
    private class Stop(val labelRes: Int, val text: String?, val done: Boolean)

    private val stops = ArrayList<Stop>()

    /** Shows the ride's pickups and drop-offs in the order of its actions. */
    fun setJourney(journey: Ride) {
        stops.clear()
        for (action in journey.getActions()) {
            // A group id with no matching group leaves the place null, so the row shows its label
            // with an empty text.
            val group = journey.getJourneyPassengerGroupWithId(action.passengerGroupId)
            val pickup = action.getAction() == Ride.ActionType.PICKUP
            // Each action picks the pickup or the drop-off of its own passenger group, so a pool
            // of two groups gives four rows in action order.
            val place = if (pickup) group?.pickup else group?.dropoff
            stops.add(Stop(if (pickup) R.string.itinerary_pickup else R.string.itinerary_dropoff,
                    place?.formattedAddress, action.isCompleted))
        }
        notifyDataSetChanged()
    }

    /** Shows the requested pickup and drop-off, with the matched passenger between them. */
    fun setMatch(match: RideMatch?) {
        // Match rows are never marked done, since the ride has not started.
        stops.clear()
        val request = JourneyCache.journeyRequest
        stops.add(Stop(R.string.itinerary_pickup, request?.pickup?.formattedAddress, false))
        // With a match there are three rows (pickup, partner's name, drop-off); without one, just
        // two.
        if (match != null) {
            stops.add(Stop(R.string.itinerary_pool_with, match.fullName, false))
        }
        stops.add(Stop(R.string.itinerary_dropoff, request?.dropoff?.formattedAddress, false))
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = stops.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
            ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pool_itinerary, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val stop = stops[position]
        holder.label.setText(stop.labelRes)
        holder.text.text = stop.text
        // Completed stops are drawn at half opacity; setting the value both ways matters because
        // holders are reused.
        holder.itemView.alpha = if (stop.done) 0.5f else 1f
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label = view.findViewById<TextView>(R.id.item_itinerary_label)
        val text = view.findViewById<TextView>(R.id.item_itinerary_text)
        private val dot = view.findViewById<View>(R.id.item_itinerary_dot)

        /** Puts into [result] the bounds of this stop's dot, relative to [parent]. */
        fun measureBounds(parent: View, result: Rect) {
            dot.computeBoundsRelativeTo(parent, result)
        }
    }
}
