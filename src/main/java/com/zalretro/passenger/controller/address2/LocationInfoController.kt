/*
 * Looks up location info for a point and, when the response names a partner, loads that partner
 * before reporting success to the listener. fetchByLatLng converts a map coordinate and goes
 * through fetch. fetch builds the request with a listener from createListener, so subclasses can
 * replace the response handling. Failures from either the location request or the partner request
 * go to the listener. When no listener is set, they fall back to the base listener's handling.
 */
package com.zalretro.passenger.controller.address2

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.model.Geopoint
import com.zalretro.common.util.ViewUtils
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.trip.partner.PartnerController
import com.zalretro.passenger.controller.network.location.GetLocationInfoRequest
import com.zalretro.passenger.controller.network.partner.GetPartnerRequest

/**
 * Base controller for providing functionality around getting location info.
 */
open class LocationInfoController(context: Context?,
                                  val listener: GetLocationInfoRequest.Listener?)
    : BaseRequestController<GetLocationInfoRequest, GetLocationInfoRequest.ResponseData>(context) {

    fun fetchByLatLng(lng: LatLng?) {

        // If the conversion yields null, fetch ignores it, so no request is sent.
        fetch(ViewUtils.toGeoPoint(lng))

    }

    /**
     * Request the location info for the specified geopoint
     */
    fun fetch(geopoint: Geopoint?) {

        // A null geopoint sends nothing, and no callback follows.
        geopoint?.let {

            val parameters = GetLocationInfoRequest.Parameters(geopoint)
            sendRequest(GetLocationInfoRequest(context, parameters, createListener()))

        }

    }

    /**
     * A new listener is created for each fetch; subclasses override this to change how responses
     * are handled.
     */
    protected open fun createListener(): GetLocationInfoRequest.Listener {

        return object : GetLocationInfoRequest.Listener() {

            override fun onSuccess(requestLocation: LatLng, responseData: GetLocationInfoRequest.ResponseData) {

                // When a partner is present, success is held back until the partner request
                // succeeds. Even then, the listener receives the original location response, not
                // the partner data.
                if (responseData.partner != null) {

                    // Load the partner before passing the result on
                    PartnerController(context, object : GetPartnerRequest.Listener() {

                        override fun onSuccess(data: GetPartnerRequest.ResponseData?) {

                            listener?.onSuccess(requestLocation, responseData)

                        }

                        override fun onFailure(e: NetworkException?): Boolean {

                            // If no listener is attached, the partner failure falls back to the
                            // default handling of the base listener.
                            return listener?.onFailure(e) ?: super.onFailure(e)

                        }

                    }).fetchPartner(responseData.partner)

                } else {

                    listener?.onSuccess(requestLocation, responseData)

                }

            }

            override fun onFailure(e: NetworkException?): Boolean {

                return listener?.onFailure(e) ?: super.onFailure(e)

            }

        }

    }

}
