/*
 * Asks SplytEndpoint.TOOLS_AddressAutocomplete for place predictions that match typed input and
 * passes them to a Listener. The input and a nullable Geopoint go out under input and location.
 * The reply's predictions list is parsed into ResponseData. The base request builds ResponseData
 * from getResponseDataType and calls onReceivedResponse or onReceivedException.
 */
package com.zalretro.passenger.controller.network.location

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.common.model.Geopoint
import com.zalretro.network.i.Response as HttpResponse
import com.zalretro.network.c.Message
import com.zalretro.network.c.Response
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.address.PlacePrediction
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

class AutocompleteAddressRequest(
	context: Context,
	parameters: Parameters,
	delegate: Listener
) : SplytBaseRequest<AutocompleteAddressRequest.Parameters, AutocompleteAddressRequest.ResponseData, AutocompleteAddressRequest.Listener>(
	context,
	SplytEndpoint.TOOLS_AddressAutocomplete,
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
		// onSuccess receives this request, so a listener can tell which query a reply belongs to.
		// It is only called when data is non-null.
		data?.let { delegate?.onSuccess(this, data) }
	}

	override fun onReceivedException(exception: NetworkException?): Boolean
	{
		return delegate?.onFailure(exception) ?: false
	}

	abstract class Listener : Message()
	{
		/**
		 * Declared with a nullable ResponseData, yet it is only ever called with non-null data.
		 * The predictions inside may still be null.
		 */
		abstract fun onSuccess(request: AutocompleteAddressRequest, data: ResponseData?)
		open fun onFailure(exception: NetworkException?): Boolean
		{
			return false
		}
	}

	class Parameters : com.zalretro.network.c.Parameters()
	{
		@SerializedName("input")
		var input: String? = null

		@SerializedName("location")
		var location: Geopoint? = null
	}

	class ResponseData : Response
	{
		@SerializedName("predictions")
		var predictions: List<PlacePrediction>? = null
	}
}
