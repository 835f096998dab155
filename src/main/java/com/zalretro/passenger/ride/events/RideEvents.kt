/*
 * Declares the ride event classes. Thirteen of them carry no data and only signal a lifecycle
 * step. The rest carry read-only payloads set at construction: state, location, addresses,
 * selected marker, partner data, route, payment choice, loaded options, drivers, geopoint and
 * error code.
 */
package com.zalretro.passenger.ride.events

import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.map2.PointMarker
import com.zalretro.common.model.Geocode
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.model.AreaFeatures
import com.zalretro.passenger.model.RideEstimate
import com.zalretro.passenger.model.RideOptions
import com.zalretro.passenger.model.location.PplLocation
import com.zalretro.passenger.model.partner.Partner
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.ride.model.RideOption
import com.zalretro.passenger.ride.model.RideState
import com.zalretro.passenger.ui.fragment.booking.panel.BookingTopFragment

object RideEvents {

    class Reset

    class Opened

    class Idle

    class Dismissed

    class Paused

    class Searching

    class Timeout

    class Cancelled

    class Started

    class Finished

    class Closed

    class Resumed

    class Refreshed

    class OpenChanged(val isOpen: Boolean)

    /**
     * The location defaults to null. The vararg options arrive as an Array<out RideOption>, which
     * is the shape RideOption.isIn accepts, so a receiver can test for a flag such as SKIP_ZOOM.
     * Callers may pass no options at all.
     */
    class StateChanged(
        val state: RideState,
        val location: LatLng? = null,
        vararg val options: RideOption,
    )

    class LocationUpdate(val location: LatLng?)

    // The fragment argument is accepted but not kept
    class AddressesChanged(fragment: BookingTopFragment?, val pickup: Geocode?, val dropoff: Geocode?)

    class PplMarkerSelected(val pplMarker: PointMarker)

    /**
     * Every piece of partner data may be null, but the operating-area flag is an explicit Boolean.
     * Because options is the trailing vararg, flags are passed after isInOperatingArea.
     */
    class PartnerLoaded(
        val info: Partner?,
        val ppl: PplLocation?,
        val partnerFeature: AreaFeatures?,
        val isInOperatingArea: Boolean,
        vararg val options: RideOption,
    )

    class RouteSelected(val pickup: Geocode?, val dropoff: Geocode?)

    class PaymentChosen(val paymentMethod: PaymentMethod?, val choice: ChoiceConfiguration?)

    class RideOptionsLoaded(val rideOptions: RideOptions?)

    class DriversLoaded(val drivers: RideEstimate?)

    class GeopointReceived(val geopoint: LatLng?)

    class ErrorReceived(val errorCode: Int)

}
