/*
 * Signs the passenger out through the sign-out endpoint with empty parameters and an empty reply.
 * Three base-request hooks are overridden: getShouldIgnoreUnauthorizedException always answers
 * true, prepare raises the PassengerSession signing-out flag, and onPreCallback lowers it again.
 * The flag therefore stays raised from preparation until the callback stage. Other code reading
 * PassengerSession in between can tell that a sign-out is in progress.
 */
package com.zalretro.passenger.controller.network.signin

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.c.Response as BaseResponse
import com.zalretro.network.c.Message as RequestListener
import com.zalretro.network.c.Parameters as RequestParameters
import com.zalretro.network.i.Response
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.model.PassengerSession
import java.lang.reflect.Type

class SignoutRequest(
    context: Context?,
    parameters: Parameters?,
    listener: Listener?
) : SplytBaseRequest<SignoutRequest.Parameters, SignoutRequest.ResponseData, SignoutRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_SignOut,
    parameters,
    listener
) {
    /**
     * Fixed at true and never reassigned, so the override below returns true for every instance.
     */
    private val shouldIgnoreUnauthorized = true

    class Parameters : RequestParameters()

    class ResponseData : BaseResponse

    abstract class Listener : RequestListener() {

        abstract fun onSuccess(data: ResponseData?)

        open fun onFailure(exception: NetworkException?): Boolean = false
    }

    override fun getResponseDataType(): Type = object : TypeToken<ResponseData>() {}.type

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        delegate?.onSuccess(data)
    }

    override fun onReceivedException(exception: NetworkException?): Boolean =
        delegate?.onFailure(exception) ?: false

    /**
     * Unauthorized exceptions are ignored for this request.
     */
    override fun getShouldIgnoreUnauthorizedException() = shouldIgnoreUnauthorized

    /**
     * Marks the session as signing out.
     */
    override fun prepare() {
        super.prepare()
        // Set after super.prepare(), so the flag is raised only once the base preparation has run
        // without throwing.
        PassengerSession.setIsSigningOut(true)
    }

    /**
     * Clears the signing-out flag before the delegate is called back.
     */
    override fun onPreCallback() {
        super.onPreCallback()
        PassengerSession.setIsSigningOut(false)
    }
}
