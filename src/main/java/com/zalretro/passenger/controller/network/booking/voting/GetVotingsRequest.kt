/*
 * Fetches votings from SplytEndpoint.PASSENGER_Voting_Get and passes them to a Listener. The base
 * request receives the endpoint, the parameters and the listener. It uses getResponseDataType to
 * parse the reply into ResponseData. It then calls onReceivedResponse on success or
 * onReceivedException on a network error. Parameters adds no fields of its own.
 */
package com.zalretro.passenger.controller.network.booking.voting

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.common.model.User2
import com.zalretro.network.i.Response as HttpResponse
import com.zalretro.network.c.Message
import com.zalretro.network.c.Response
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

class GetVotingsRequest(
	context: Context,
	parameters: Parameters,
	delegate: Listener
) : SplytBaseRequest<GetVotingsRequest.Parameters, GetVotingsRequest.ResponseData, GetVotingsRequest.Listener>(
	context,
	SplytEndpoint.PASSENGER_Voting_Get,
	parameters,
	delegate
)
{

	override fun getResponseDataType(): Type
	{
		// The anonymous TypeToken subclass keeps the generic type at runtime, which Gson needs to
		// build ResponseData.
		return object : TypeToken<ResponseData>() {}.type
	}

	override fun onReceivedResponse(response: HttpResponse, data: ResponseData?)
	{
		// If the body parses to null, the method returns without calling the listener, so neither
		// onSuccess nor onFailure fires.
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

	class ResponseData : Response
	{
		@SerializedName("votings")
		var votings: List<User2>? = null
	}
}
