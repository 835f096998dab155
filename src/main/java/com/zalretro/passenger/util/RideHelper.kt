/*
 * Helpers for the passenger's ride, all in an object that holds no state of its own. They compare
 * two Ride snapshots by their active passenger group, and read the journey, configuration and
 * application-state caches for currency, partner and ride options. They format payment and
 * cancellation-fee text. For calling the driver, callDriver starts a phone-number fetch whose
 * listener either opens the dialer or shows an error dialog.
 */
package com.zalretro.passenger.util

import android.content.Intent
import android.net.Uri
import com.zalretro.common.model.Geocode as Place
import com.zalretro.network.NetworkUtils
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.phone.DriverPhoneNumberController
import com.zalretro.passenger.controller.network.phone.GetDriverPhoneNumberRequest
import com.zalretro.passenger.cache.ApplicationConfigCache
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.ride.model.RideSelection
import com.zalretro.passenger.model.RideOptions
import com.zalretro.passenger.booking.BookingRequest
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.currency.Currency
import com.zalretro.passenger.booking.estimate.Journey
import com.zalretro.passenger.booking.estimate.JourneyPassenger
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.model.partner.CarType as AvailableCar
import com.zalretro.passenger.model.partner.Partner
import com.zalretro.passenger.payment.PaymentTransaction as PaymentIn
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.dialog.MessageDialog
import fr.airweb.lestaxisbleus.R

object RideHelper {
    /**
     * True only when the cached ride's active group is WAITING and the new ride's group is
     * ARRIVED. With no cached ride, or a missing group on either side, the state is null and the
     * result is false.
     */
    fun isWaitingToArrived(newJourney: Ride): Boolean {
        val myRide: Ride? = JourneyCache.get()
        return if (myRide != null) {
            myRide.activeJourneyPassengerGroup
                ?.state == Journey.JourneyState.WAITING
                    && newJourney.activeJourneyPassengerGroup?.state == Journey.JourneyState.ARRIVED
        } else {
            false
        }
    }

    // True when either ride's pickup or dropoff differs from the other's.
    fun hasDifferentLocations(first: Ride, second: Ride): Boolean {
        // The four checks make the test symmetric. Two null places count as equal, so no pickup on
        // either ride gives false, while pickup set on one ride and null on the other gives true.
        // Places are compared with ==, so their equals decides.
        val myGroup: Journey? = first.activeJourneyPassengerGroup
        val aRideGroup: Journey? = second.activeJourneyPassengerGroup

        val myPickup: Place? = myGroup?.pickup
        val aRidePickup: Place? = aRideGroup?.pickup
        val myDropoff: Place? = myGroup?.dropoff
        val aRideDropoff: Place? = aRideGroup?.dropoff

        return (myPickup != null && myPickup != aRidePickup) || (aRidePickup != null && aRidePickup != myPickup) || (myDropoff
                != null && myDropoff != aRideDropoff) || (aRideDropoff != null && aRideDropoff != myDropoff)
    }

    /**
     * Two rides with no active group both yield null and count as the same state.
     */
    fun hasSameState(first: Ride, second: Ride): Boolean {
        val myRideState: Journey.JourneyState? = first.activeJourneyPassengerGroup
            ?.state
        val aRideState: Journey.JourneyState? = second.activeJourneyPassengerGroup
            ?.state

        return myRideState == aRideState
    }

    fun getPartnerInfo(): Partner {
        return RideSelection.getPartnerInfo()
    }

    /**
     * Both the result and the code passed in may be null.
     */
    fun getCurrencyWithCode(currencyCode: String?): Currency? {
        return ApplicationConfigCache.get()
            .getCurrencyWithCode(currencyCode)
    }

    /**
     * Uses the partner's currency code, unlike getPassengerPaymentText, which uses the payment's
     * own code.
     */
    fun getCurrentCurrency(): Currency? {
        val partner = getPartnerInfo()
        return getCurrencyWithCode(partner.currencyCode)
    }

    /**
     * Null when no journey is cached or it has no active group.
     */
    fun getActiveJourneyPassengerGroup(): Journey? {
        return JourneyCache.get()
            ?.activeJourneyPassengerGroup
    }

    fun getActiveRideOptions(): RideOptions? {
        return ApplicationStateCache.getRideOptions()
    }

    /**
     * Returns an empty string when the passenger is not in the group or has no payment yet.
     */
    fun getPassengerPaymentText(group: Journey, passenger: Passenger?): String? {
        val passengerForPassenger: JourneyPassenger? =
            group.getJourneyPassengerForPassenger(passenger)
        if (passengerForPassenger != null) {
            val paymentIn: PaymentIn? = passengerForPassenger.paymentIn
            if (paymentIn != null) {
                val cachedCurrency: Currency? = ApplicationConfigCache.get()
                    .getCurrencyWithCode(paymentIn.currencyCode)
                return PriceFormatter.formatAmount(paymentIn.amount, cachedCurrency)
            }
        }
        return ""
    }

    fun getCancellationFeeText(bookingRequest: BookingRequest?): String {
        // Builds a CLASSIC configuration to get the car list in which the booked car type's
        // cancellation fee is looked up.
        val choiceConfig = ChoiceConfiguration()
        choiceConfig.addToConfiguration(com.zalretro.passenger.booking.types.JourneyType.CLASSIC)
        val availableCars: List<AvailableCar> = choiceConfig.availableCars
        bookingRequest?.carType?.let { carType ->
            val selectedCar: AvailableCar? = availableCars.find { it.type == carType }
            // This return leaves getCancellationFeeText itself. "?" results when no car matches,
            // the car has no fee, or there is no current currency. A null request or car type
            // falls through to the "?" below.
            return selectedCar?.classicCancellationFee?.let { fee ->
                getCurrentCurrency()?.let { PriceFormatter.formatAmount(fee, it) }
            } ?: "?"
        }
        return "?"
    }


    /**
     * Does nothing for a null fragment. Otherwise the outcome of the fetch arrives in
     * DriverPhoneListener.
     */
    fun callDriver(fragment: BasePassengerFragment?) {
        val driverPhoneNumberController = fragment?.let {
            DriverPhoneNumberController(
                fragment.activity, DriverPhoneListener(fragment))
        }
        driverPhoneNumberController?.fetch()
    }

    private class DriverPhoneListener(private val fragment: BasePassengerFragment) :
        GetDriverPhoneNumberRequest.Listener() {
        override fun onSuccess(responseData: GetDriverPhoneNumberRequest.ResponseData) {
            // A missing number passes null on, and startDialIntent then does nothing.
            val phoneNumber = responseData.phoneNumber?.asString()
            startDialIntent(fragment, phoneNumber)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            // Shows an error dialog for any failure, whatever exception is passed.
            showNetworkErrorDialog(fragment, e)
            return true
        }
    }

    private fun showNetworkErrorDialog(fragment: BasePassengerFragment, e: NetworkException?) {
        // A timeout gets the generic request error, and any other failure gets the
        // invalid-phone-number message.
        val messageStringResource = if (NetworkUtils.isTimeout(e)) {
            R.string.dialog_generic_request_error
        } else {
            R.string.api_error_phone_number_not_valid
        }
        val dialog = MessageDialog(fragment.activity)
        dialog.apply {
            setMessage(fragment.getString(messageStringResource))
            setAutoDismiss(true)
            show().show()
        }
    }

    private fun startDialIntent(fragment: BasePassengerFragment?, phoneNumber: String?) {
        fragment?.let {
            if (phoneNumber != null) {
                val intent: Intent = Intent().apply {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    action = Intent.ACTION_DIAL
                    data = Uri.parse("tel:$phoneNumber")
                }

                // Starts the intent only if an app can handle it, so a device without a dialer
                // does nothing and does not throw.
                if (intent.resolveActivity(fragment.activity.packageManager) != null) {
                    fragment.startActivity(intent)
                }
            }
        }
    }
}
