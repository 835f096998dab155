/*
 * Starts a driver search for a ride quote, as either a classic or a pool request, and stores the
 * quote in JourneyCache once the server accepts it. Both search methods go through
 * buildParameters. It records the first quote in journeyRequest and returns null on every later
 * call, so each instance sends at most one search. The success listener reads that same field,
 * caches it, and passes it to the callback with the response. Only the classic path registers
 * activity, yet both listener callbacks unregister it.
 */
package com.zalretro.passenger.controller.journey

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.SearchDriverRequest
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.model.RideType
import com.zalretro.passenger.booking.BookingRequest
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.booking.types.JourneyType
import com.zalretro.passenger.booking.types.PaymentType
import com.zalretro.passenger.booking.estimate.RideQuote
import com.zalretro.passenger.payment.PaymentMethod
import java.util.Date

class SearchDriverController(context: Context, val callback: SearchDriverCallback?) : BaseRequestController<SearchDriverRequest, SearchDriverRequest.ResponseData?>(context) {
    /**
     * Set by the first buildParameters call and never reset, so it also serves as the one-search
     * guard.
     */
    private var journeyRequest: RideQuote? = null
    private val listener: SearchDriverRequest.Listener = object : SearchDriverRequest.Listener() {
        override fun onSuccess(responseData: SearchDriverRequest.ResponseData) {
            // The quote is cached only after a successful search, so a failed search leaves
            // JourneyCache untouched.
            JourneyCache.setJourneyRequest(journeyRequest)
            unregisterActivity()
            if (callback != null) {
                callback.onSuccess(journeyRequest, responseData)
            }
        }

        override fun onFailure(e: NetworkException?): Boolean {
            unregisterActivity()
            return if (callback != null) {
                callback.onFailure(e)
            } else super.onFailure(e)
        }
    }

    // Parameters are built only for the first journey request of this controller; later calls get null
    private fun buildParameters(pendingJourney: RideQuote, stripeProcessingCompleted: Boolean): SearchDriverRequest.Parameters? {
        if (journeyRequest == null) {
            journeyRequest = pendingJourney
            val searchParameters: SearchDriverRequest.Parameters = SearchDriverRequest.Parameters()
            searchParameters.pickup = pendingJourney.pickup
            searchParameters.dropoff = pendingJourney.dropoff
            // A quote type that RideType cannot map to a feature type falls back to
            // JourneyType.POOL.
            searchParameters.configuration = BookingRequest(RideType.toFeatureType(pendingJourney.type) ?: JourneyType.POOL)
            searchParameters.configuration?.setSelectedParams(pendingJourney.futureRideTime)
            // Until Stripe processing has completed, the id of the globally selected payment
            // method is sent. Afterwards, paymentId is not assigned here.
            if (!stripeProcessingCompleted) {
                searchParameters.paymentId = ChoiceConfiguration.Companion.paymentMethod?.id
            }
            // Only a time later than now becomes a departure time. For example, futureRideTime 0
            // or any past millisecond value sends no departureTime.
            if (pendingJourney.futureRideTime > System.currentTimeMillis()) {
                searchParameters.departureTime = Date(pendingJourney.futureRideTime)
            }
            return searchParameters
        }
        return null
    }

    fun searchClassic(journeyRequest: RideQuote, stripeProcessingCompleted: Boolean) {
        if (context != null) {
            val searchParameters = buildParameters(journeyRequest, stripeProcessingCompleted)
            if (searchParameters != null) {
                // For classic searches, the paymentId from buildParameters is replaced by the
                // classic payment method chosen from the on-board card and cash flags. It is then
                // cleared unless the selected payment is ONLINE.
                if (!stripeProcessingCompleted) {
                    // Without a choice configuration, a fresh ChoiceConfiguration supplies the
                    // flags and selectedPayment.
                    val choiceConfig = searchParameters.configuration?.choice ?: ChoiceConfiguration()
                    val isAllowPaymentOnBoardCard = choiceConfig.isAllowPaymentOnBoardCard
                    val isAllowPaymentOnBoardCash = choiceConfig.isAllowPaymentOnBoardCash
                    val classicMethod: PaymentMethod? = ChoiceConfiguration.Companion.getPaymentMethodForClassic(isAllowPaymentOnBoardCard, isAllowPaymentOnBoardCash)
                    searchParameters.paymentId = if (classicMethod != null) classicMethod.id else null
                    if (choiceConfig.selectedPayment != PaymentType.ONLINE) {
                        searchParameters.paymentId = null
                    }
                }
                // Flags(true) is set only on classic searches. The pool path sends the parameters
                // without flags.
                searchParameters.flags = SearchDriverRequest.Flags(true)

                registerActivity()
                sendRequest(SearchDriverRequest.Companion.createClassic(context, searchParameters, listener))
            }
        }
    }

    fun searchPool(journeyRequest: RideQuote, stripeProcessingCompleted: Boolean) {
        if (context != null) {
            val parameters = buildParameters(journeyRequest, stripeProcessingCompleted)
            if (parameters != null) {
                // Pool searches are sent without registerActivity, but the shared listener still
                // unregisters on completion.
                sendRequest(SearchDriverRequest.Companion.createPool(context, parameters, listener))
            }
        }
    }

    /**
     * Callers must implement onSuccess. onFailure returns false unless overridden.
     */
    abstract class SearchDriverCallback {
        abstract fun onSuccess(journeyRequest: RideQuote?, responseData: SearchDriverRequest.ResponseData?)
        open fun onFailure(e: NetworkException?): Boolean {
            return false
        }
    }
}
