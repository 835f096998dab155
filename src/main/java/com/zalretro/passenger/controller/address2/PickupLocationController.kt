/*
 * Specializes location info lookup for the pickup point. Besides notifying the delegate, it
 * records partner info in RideSelection and can post a PartnerLoaded event on the EventBus.
 * createListener substitutes PickupLocationListener, which clears operator info when no partner is
 * returned and otherwise loads the partner through PartnerResponseListener before applying the
 * result. keepZoom and postEvents are read when a response arrives, not when the request is sent,
 * so changing them between a fetch and its response still affects that response.
 */
package com.zalretro.passenger.controller.address2

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.model.Geopoint
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.passenger.controller.trip.partner.PartnerController
import com.zalretro.passenger.controller.network.location.GetLocationInfoRequest
import com.zalretro.passenger.controller.network.partner.GetPartnerRequest
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.ride.model.RideOption
import com.zalretro.passenger.ride.model.RideSelection
import de.greenrobot.event.EventBus

class PickupLocationController @JvmOverloads constructor(context: Context?,
                               delegate: GetLocationInfoRequest.Listener,
                               private val ignoreErrorCode: Boolean = true)
    : LocationInfoController(context, delegate) {

    private var keepZoom = false
    /**
     * fetchWithEvents sets this flag and nothing resets it, so later plain fetch calls keep the
     * last value given.
     */
    private var postEvents = true

    override fun createListener(): GetLocationInfoRequest.Listener {

        return PickupLocationListener()

    }

    fun getKeepZoom(): Boolean {
        return keepZoom
    }

    /**
     * Returns this so the setter can be chained with a fetch.
     */
    fun setKeepZoom(keepZoom: Boolean): PickupLocationController {
        this.keepZoom = keepZoom
        return this
    }

    fun isIgnoreErrorCode(): Boolean {

        return ignoreErrorCode

    }

    fun fetchWithEvents(geopoint: Geopoint?, postEvents: Boolean) {

        this.postEvents = postEvents

        fetch(geopoint)

    }

    /**
     * Nothing is fetched if the ride, its active passenger group or its pickup is null.
     */
    fun fetch(ride: Ride?) {

        ride?.activeJourneyPassengerGroup?.pickup?.let {

            fetch(it.location)

        }

    }

    inner class PickupLocationListener : GetLocationInfoRequest.Listener() {

        override fun onSuccess(requestLocation: LatLng, responseData: GetLocationInfoRequest.ResponseData) {

            unregisterActivity()

            if (responseData.partner == null) {

                // This branch does not call applyResult, so no PartnerLoaded event is posted and
                // the stored partner info is not replaced.
                RideSelection.clearOperatorInfo()
                listener?.onSuccess(requestLocation, responseData)

            } else {

                // Load the partner before passing the result on
                PartnerController(context, PartnerResponseListener(responseData, requestLocation))
                        .fetchPartner(responseData.partner)

            }

        }

        override fun onFailure(e: NetworkException?): Boolean {

            unregisterActivity()
            // With null data, this clears the partner info and posts an event with loaded false,
            // but only when postEvents is set; otherwise it does nothing.
            applyResult(null, false)

            // Error 6001 is swallowed when the controller is set to ignore it
            return if (e is ResponseErrorException && e.errorResponse.errno == 6001 && isIgnoreErrorCode()) {

                true

            } else {

                // Any other error goes to the delegate, or to the default handling if there is
                // none.
                listener?.onFailure(e) ?: super.onFailure(e)

            }

        }

        private fun applyResult(data: GetLocationInfoRequest.ResponseData?, loaded: Boolean) {

            // Non-null data is always stored. Null data clears the stored partner info only when
            // events are being posted.
            if (data != null || postEvents) {

                RideSelection.setPartnerInfo(data?.partner)
                RideSelection.partnerFeature = data?.featureInfo

            }

            if (postEvents) {

                // keepZoom true passes no option; keepZoom false passes RideOption.SKIP_ZOOM.
                val zoomOption = if (keepZoom) {

                    null

                } else {

                    RideOption.SKIP_ZOOM

                }

                // listOfNotNull turns the zoom option into zero or one vararg entries.
                val partnerLoadedEvent = RideEvents.PartnerLoaded(data?.partner,
                        data?.ppl,
                        data?.featureInfo,
                        loaded, *listOfNotNull(zoomOption).toTypedArray())

                EventBus.getDefault().post(partnerLoadedEvent)

            }

        }

        /**
         * Keeps the original location response and point, so that the location data is what gets
         * applied and forwarded once the partner loads.
         */
        inner class PartnerResponseListener(private val responseData: GetLocationInfoRequest.ResponseData,
                                            private val requestLocation: LatLng) : GetPartnerRequest.Listener() {

            override fun onSuccess(data: GetPartnerRequest.ResponseData?) {

                // RideSelection is updated, and the event posted, before the delegate sees the
                // result.
                applyResult(responseData, true)
                listener?.onSuccess(requestLocation, responseData)

            }

            override fun onFailure(e: NetworkException?): Boolean {

                // A partner failure skips applyResult, so no event is posted and the stored
                // partner info is left unchanged.
                return listener?.onFailure(e) ?: super.onFailure(e)

            }

        }

    }

}
