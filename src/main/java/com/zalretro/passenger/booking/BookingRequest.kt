/*
 * Builds the body of a booking request: Gson writes the journey, booking, payment, pricing and car
 * types under snake_case keys and leaves out the transient choice. setSelectedParams fills the
 * later fields in a fixed order, reading each from choice after the earlier values were added to
 * it.
 */
package com.zalretro.passenger.booking

import com.google.gson.annotations.SerializedName
import com.zalretro.passenger.booking.types.BookingType
import com.zalretro.passenger.booking.types.CarType
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.booking.types.JourneyType
import com.zalretro.passenger.booking.types.PaymentType
import com.zalretro.passenger.booking.types.PricingType
import com.zalretro.passenger.util.PaymentTypeUtil

@Suppress("unused")
class BookingRequest(
    @SerializedName("journey_type")
    val journeyType: JourneyType,
    @SerializedName("booking_type")
    var bookingType: BookingType = BookingType.NOW,
    @SerializedName("payment_type")
    var paymentType: PaymentType? = null,
    @SerializedName("pricing_type")
    var pricingType: PricingType? = null,
    @SerializedName("car_type")
    var carType: CarType? = null,
) {
    @Transient
    val choice: ChoiceConfiguration = ChoiceConfiguration()


    /**
     * Each selected value is read only after the values before it were added to choice, so
     * reordering these calls changes what choice holds when asked; bookingType is overwritten
     * here, replacing the constructor's value.
     */
    fun setSelectedParams(time: Long? = null) {
        bookingType = PaymentTypeUtil.getBookingTimeForTime(time)

        choice.addToConfiguration(journeyType)
        choice.addToConfiguration(bookingType)
        paymentType = choice.selectedPayment
        choice.addToConfiguration(paymentType)
        pricingType = choice.selectedPricing
        choice.addToConfiguration(pricingType)
        carType = choice.selectedCar
        choice.addToConfiguration(carType)
    }
}
