/*
 * Fetches the passenger's recent saved places, sending an optional geopoint and returning the
 * parsed list through a Listener. The constructor passes the endpoint, Parameters built from the
 * location and the delegate to SplytBaseRequest. Replies are parsed into ResponseData via
 * getResponseDataType and forwarded by the two callbacks to the delegate.
 */
package com.zalretro.passenger.controller.network.location

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.common.model.Geopoint
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.Response
import com.zalretro.network.c.Message
import com.zalretro.network.c.Parameters as RequestParameters
import com.zalretro.network.c.Response as ResponsePayload
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.model.address.SavedPlace
import java.lang.reflect.Type

class RecentAddressListRequest(
    context: Context,
    location: Geopoint?,
    delegate: Listener
) : SplytBaseRequest<RecentAddressListRequest.Parameters, RecentAddressListRequest.ResponseData, RecentAddressListRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_Location_Recent_List,
    Parameters(location),
    delegate
) {
    override fun getResponseDataType(): Type {
        // The anonymous TypeToken subclass keeps the generic type at runtime so Gson can build a
        // ResponseData.
        return object : TypeToken<ResponseData>() {}.type
    }

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // A null payload skips the listener, so onSuccess is only called with non-null data, even
        // though its parameter is nullable.
        data?.let { delegate?.onSuccess(it) }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        // The listener's Boolean is returned unchanged; with no delegate the result is false.
        return delegate?.onFailure(exception) ?: false
    }

    class Parameters(
        @SerializedName("passenger_location")
        val location: Geopoint?
    ) : RequestParameters()

    class ResponseData : ResponsePayload {
        /**
         * Stays null when the reply has no "recent" key, so callers must handle null as well as an
         * empty list.
         */
        @SerializedName("recent")
        var recent: List<SavedPlace>? = null
    }

    abstract class Listener : Message() {
        abstract fun onSuccess(data: ResponseData?)
        open fun onFailure(exception: NetworkException?) = false
    }
}
