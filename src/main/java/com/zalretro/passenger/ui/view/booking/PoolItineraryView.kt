package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.ride.RideMatch
import fr.airweb.lestaxisbleus.R

/**
 * View to show the itinerary for poolable rides
 */
class PoolItineraryView : RecyclerView {
    private val borderPaint = Paint()
    private val itemBounds = Rect()


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // paint for the lines connecting card items
        borderPaint.color = ViewUtils.getColor(R.color.aquamarine)
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = ViewUtils.dpToPxFloat(1f)

        // Scroll gestures are not passed on to a scrolling parent as nested scrolls.
        isNestedScrollingEnabled = false

        layoutManager = LinearLayoutManager(context)
        adapter = PoolItineraryAdapter()
    }


    /**
     * Draw lines connecting pool item cards
     */
    private fun drawConnectors(canvas: Canvas) {
        var prevX = 0f
        var prevY = 0f
        // This is the last adapter position. With no items it is -1 and the loop does not run.
        val numItems = adapter.itemCount - 1

        for (i in 0..numItems) {
            val itemHolder = findViewHolderForAdapterPosition(i) as? PoolItineraryAdapter.ItemHolder

            // If an item has no bound holder, itemBounds keeps the previous item's bounds for this
            // step.
            itemHolder?.measureBounds(this, itemBounds)

            // Each item is joined to the one before it, so 3 items give 2 segments.
            if (i > 0)
                canvas.drawLine(prevX, prevY, itemBounds.centerX().toFloat(), itemBounds.centerY().toFloat(), borderPaint)

            prevX = itemBounds.centerX().toFloat()
            prevY = itemBounds.centerY().toFloat()
        }
    }


    /**
     * Children are drawn after onDraw, so the lines end up behind the cards.
     */
    override fun onDraw(canvas: Canvas) {
        // draw our connecting lines first
        drawConnectors(canvas)

        // followed by the default drawing
        super.onDraw(canvas)
    }


    /**
     * Returns the adapter as PoolItineraryAdapter.
     * Note that we override base method but provide a more specific return type.
     */
    override fun getAdapter(): PoolItineraryAdapter {
        // Throws if an adapter of any other type has been set.
        return (super.getAdapter() as PoolItineraryAdapter)
    }



    /**
     * Set the journey for this view/adapter
     */
    fun setJourney(journey: Ride) {
        adapter.setJourney(journey)
    }


    /**
     * Set the match for this view/adapter
     */
    fun setMatch(match: RideMatch?) {
        adapter.setMatch(match)
    }
}
