/*
 * Shows a message chosen by whether the passenger has payment methods. A normal render reads the
 * cached passenger, while a PassengerHolder event uses the passenger it carries and skips the base
 * render.
 */
package com.zalretro.passenger.rideoptions

import android.view.View
import android.widget.TextView
import com.zalretro.passenger.ride.events.PassengerEvents
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.ui.view.booking.RideOptionsView
import fr.airweb.lestaxisbleus.R

class PaymentMessageRideOptionsPresenter(rideOptionsView: RideOptionsView, stateView: View?) : BaseRideOptionsPresenter(rideOptionsView, stateView) {
    private var textMessage: TextView? = null

    override fun initUI() {
        super.initUI()

        textMessage = stateView?.findViewById<View>(R.id.text_ride_options_message) as? TextView
    }

    override fun updateUI() {
        super.updateUI()
        updateUI(passenger = currentUser)
    }

    private fun updateUI(passenger: Passenger?) {
        // A null passenger, or one without payment methods, gets the no-payment-methods message.
        textMessage?.setText(if (passenger?.hasPaymentMethods() == true) R.string.booking_ride_options_none else R.string.booking_ride_options_no_payment_methods)
    }

    public override fun onEvent(event: PassengerEvents.PassengerHolder) {
        updateUI(passenger = event.passenger)
    }
}
