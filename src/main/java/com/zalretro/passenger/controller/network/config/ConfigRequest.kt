/*
 * Requests the app configuration from SplytEndpoint.PASSENGER_Config and hands the parsed
 * ResponseData to a Listener. The caller sends a hash in Parameters. The reply carries a config
 * object plus a hash under the same JSON key, and both are nullable. The base request builds
 * ResponseData from getResponseDataType and then calls onReceivedResponse or onReceivedException.
 */
package com.zalretro.passenger.controller.network.config

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.i.Response as HttpResponse
import com.zalretro.network.c.Message
import com.zalretro.network.c.Response
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.model.AppConfig
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

class ConfigRequest(
	context: Context,
	parameters: Parameters,
	delegate: Listener
) : SplytBaseRequest<ConfigRequest.Parameters, ConfigRequest.ResponseData, ConfigRequest.Listener>(
	context,
	SplytEndpoint.PASSENGER_Config,
	parameters,
	delegate
)
{

	override fun getResponseDataType(): Type
	{
		return object : TypeToken<ResponseData>() {}.type
	}

	override fun onReceivedResponse(response: HttpResponse?, data: ResponseData?)
	{
		// When the body parses to null, the listener gets no callback at all.
		data?.let {
			delegate?.onSuccess(data)
		}
	}

	override fun onReceivedException(exception: NetworkException?): Boolean
	{
		return delegate?.onFailure(exception) ?: false
	}

	abstract class Listener : Message()
	{
		abstract fun onSuccess(data: ResponseData)
		open fun onFailure(exception: NetworkException?): Boolean
		{
			return false
		}
	}

	class Parameters : com.zalretro.network.c.Parameters()
	{
		@SerializedName("hash")
		var hash: String? = null
	}

	class ResponseData : Response
	{
		@SerializedName("config")
		var config: AppConfig? = null

		@SerializedName("hash")
		var hash: String? = null
	}
}
