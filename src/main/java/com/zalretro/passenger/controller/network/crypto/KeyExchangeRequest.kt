/*
 * Sends a curve name and a local public key to SplytEndpoint.PASSENGER_Crypto_EcdhExchange and
 * delivers the server's public key to a Listener. Parameters are set through the constructor and
 * sent under curve_name and public_key. The reply's public_key is stored in remotePublicKey. The
 * base request builds ResponseData from getResponseDataType and then calls onReceivedResponse, or
 * onReceivedException on a network error.
 */
package com.zalretro.passenger.controller.network.crypto

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.i.Response as HttpResponse
import com.zalretro.network.c.Message
import com.zalretro.network.c.Response
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

class KeyExchangeRequest(
	context: Context?,
	parameters: Parameters?,
	listener: Listener?
) : SplytBaseRequest<KeyExchangeRequest.Parameters, KeyExchangeRequest.ResponseData, KeyExchangeRequest.Listener>(
	context,
	SplytEndpoint.PASSENGER_Crypto_EcdhExchange,
	parameters,
	listener
)
{

	override fun getResponseDataType(): Type
	{
		return object : TypeToken<ResponseData>() {}.type
	}

	override fun onReceivedResponse(response: HttpResponse?, data: ResponseData?)
	{
		// The listener also gets a missing response body
		delegate?.onSuccess(data)
	}

	override fun onReceivedException(exception: NetworkException?): Boolean
	{
		return delegate?.onFailure(exception) ?: false
	}

	class Parameters(

		@SerializedName("curve_name")
		var curveName: String?,

		@SerializedName("public_key")
		var publicKey: String?

	) : com.zalretro.network.c.Parameters()

	class ResponseData : Response
	{
		@SerializedName("public_key")
		var remotePublicKey: String? = null
	}

	abstract class Listener : Message()
	{
		/**
		 * Takes a nullable ResponseData because onReceivedResponse forwards it unchecked, so
		 * implementations must test both data and remotePublicKey for null.
		 */
		abstract fun onSuccess(data: ResponseData?)
		open fun onFailure(exception: NetworkException?): Boolean
		{
			return false
		}
	}
}
