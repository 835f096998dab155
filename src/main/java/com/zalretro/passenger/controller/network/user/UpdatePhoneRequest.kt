/*
 * Sends a new PhoneNumber to the passenger phone-update endpoint. The whole PhoneNumber object is
 * serialised under the key phone, so its own fields form the nested JSON. The reply is an empty
 * ResponseData. Results and errors reach the Listener through the delegate callbacks, and a
 * missing delegate turns failures into false.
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
import com.zalretro.passenger.model.PhoneNumber
import java.lang.reflect.Type

class UpdatePhoneRequest(context: Context?,
                         parameters: Parameters?,
                         listener: UpdatePhoneRequest.Listener?) :
        SplytBaseRequest<UpdatePhoneRequest.Parameters, UpdatePhoneRequest.ResponseData, UpdatePhoneRequest.Listener>(context,
                SplytEndpoint.PASSENGER_Phone_Update, parameters, listener) {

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
        // Returns false when no delegate is set.
        return delegate?.onFailure(e) ?: false
    }

    class ResponseData : Response

    /**
     * Serialised as a nested object under the key phone.
     */
    class Parameters(@SerializedName("phone")
                     var phone: PhoneNumber? = null) : com.zalretro.network.c.Parameters()

    abstract class Listener : Message() {
        open fun onFailure(e: NetworkException?): Boolean {
            return false
        }

        abstract fun onSuccess(data: ResponseData?)
    }
}
