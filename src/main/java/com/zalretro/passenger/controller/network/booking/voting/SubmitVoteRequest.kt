/*
 * Sends one vote to SplytEndpoint.PASSENGER_Voting_Vote and reports the outcome to a Listener. The
 * vote is a voting id, a VoteType and a comment, all nullable, serialized under their
 * SerializedName keys. The reply's message is parsed into ResponseData. Unlike the voting list
 * request, both callbacks receive this request, so one listener can serve several submissions and
 * tell them apart.
 */
package com.zalretro.passenger.controller.network.booking.voting

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.i.Response as HttpResponse
import com.zalretro.network.c.Message
import com.zalretro.network.c.Response
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.model.Vote
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

class SubmitVoteRequest(
	context: Context,
	parameters: Parameters,
	delegate: Listener
) : SplytBaseRequest<SubmitVoteRequest.Parameters, SubmitVoteRequest.ResponseData, SubmitVoteRequest.Listener>(
	context,
	SplytEndpoint.PASSENGER_Voting_Vote,
	parameters,
	delegate
)
{

	override fun getResponseDataType(): Type
	{
		return object : TypeToken<ResponseData>() {}.type
	}

	override fun onReceivedResponse(response: HttpResponse, data: ResponseData?)
	{
		data?.let {
			delegate?.onSuccess(this, data)
		}
	}

	override fun onReceivedException(exception: NetworkException?): Boolean
	{
		// Returns what the listener's onFailure returns. With no listener, or one that keeps the
		// default onFailure, the result is false.
		return delegate?.onFailure(this, exception) ?: false
	}

	abstract class Listener : Message()
	{
		abstract fun onSuccess(request: SubmitVoteRequest, data: ResponseData)
		open fun onFailure(request: SubmitVoteRequest, exception: NetworkException?): Boolean
		{
			return false
		}
	}

	class Parameters : com.zalretro.network.c.Parameters()
	{
		@SerializedName("voting_id")
		var votingId: String? = null

		@SerializedName("comment")
		var comment: String? = null

		@SerializedName("vote")
		var vote: Vote.VoteType? = null
	}

	class ResponseData : Response
	{
		@SerializedName("message")
		var message: String? = null
	}
}
