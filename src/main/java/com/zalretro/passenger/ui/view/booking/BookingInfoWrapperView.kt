/*
 * A ViewFlipper holding a pickup info child and an on-board ETA child, choosing between them from
 * the passenger's on-board state in ApplicationStateCache. The choice is made once during
 * construction and again on each setJourney. setJourney hands the journey only to the child for
 * the current state. When showChildWithId returns true, it posts RideEvents.Idle on the default
 * EventBus.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ViewFlipper
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.util.ViewUtils as ViewAnimatorUtils
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

/**
 * Decides to show the pickup info or the journey tracking view.
 */
class BookingInfoWrapperView : ViewFlipper {
    private lateinit var pickup: BookingPickupInfoView

    private lateinit var onBoard: BookingProgressEtaView

    /**
     * Re-read from the cache on every access. Edit mode or a missing passenger counts as not on
     * board.
     */
    private val isOnBoard: Boolean
        get() = if (isInEditMode) {
            false
        } else {
            ApplicationStateCache.getPassenger()?.isOnBoardState ?: false
        }

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    private fun initViews() {
        View.inflate(context, R.layout.view_booking_info_wrapper, this)
        // With measureAllChildren off, FrameLayout measurement skips GONE children rather than
        // sizing to the larger of both.
        setMeasureAllChildren(false)
        pickup = findViewById(R.id.view_pickup_info)
        onBoard = findViewById(R.id.view_eta_info)
        showCurrentChild()
    }

    /**
     * Displays the child that matches the passenger's on-board state.
     */
    private fun showCurrentChild(): Boolean {
        val resId = if (isOnBoard) {
            onBoard.id
        } else {
            pickup.id
        }

        return ViewAnimatorUtils.showChildWithId(this, resId)
    }

    /**
     * Passes the journey to the information child views.
     */
    fun setJourney(journey: Ride) {
        if (isOnBoard) {
            onBoard.journey = journey
        } else {
            pickup.journey = journey
        }
        if (showCurrentChild()) {
            EventBus.getDefault().post(RideEvents.Idle())
        }
    }

    /**
     * pickup is bound in the constructor, so this can be called any time afterwards.
     */
    fun setPickupInfoViewDelegate(delegate: BookingPickupInfoView.Delegate) {
        pickup.delegate = delegate
    }
}
