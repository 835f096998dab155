/*
 * Fetches the passenger's own profile from the passenger me endpoint. The request sends a hash,
 * and the reply returns a Passenger together with a hash. The code here only carries these values
 * and never compares or stores them. Success data and exceptions reach the Listener through the
 * delegate, and a missing delegate turns failures into false.
 */
package com.zalretro.passenger.controller.network.user

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.Message
import com.zalretro.network.c.Response
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.model2.Passenger
import java.lang.reflect.Type

class RetrieveProfileRequest(context: Context?,
                             parameters: Parameters?,
                             listener: RetrieveProfileRequest.Listener?) :
    SplytBaseRequest<RetrieveProfileRequest.Parameters, RetrieveProfileRequest.ResponseData, RetrieveProfileRequest.Listener>(context,
        SplytEndpoint.PASSENGER_Me, parameters, listener) {

    override fun getResponseDataType(): Type {
        // The anonymous TypeToken subclass keeps ResponseData as a runtime Type.
        return object : TypeToken<ResponseData>() {

        }.type
    }

    override fun onReceivedResponse(response: com.zalretro.network.i.Response?,
                                    data: ResponseData?
    ) {
        // Nothing is delivered when delegate is null.
        delegate?.onSuccess(data)
    }

    override fun onReceivedException(e: NetworkException?): Boolean {
        return delegate?.onFailure(e) ?: false
    }

    class Parameters : com.zalretro.network.c.Parameters() {

        /**
         * Starts as null, and nothing in this class requires it to be set.
         */
        @SerializedName("hash")
        var hash: String? = null
    }

    class ResponseData : Response {

        /**
         * Decoded from the JSON key user; it stays null when the reply lacks that key.
         */
        @SerializedName("user")
        var user: Passenger? = null

        /**
         * A separate hash returned with the profile, independent of the one sent in Parameters.
         */
        @SerializedName("hash")
        var hash: String? = null
    }

    abstract class Listener : Message() {
        open fun onFailure(e: NetworkException?): Boolean {
            return false
        }

        abstract fun onSuccess(data: ResponseData?)
    }
}
