/*
 * Looks up information about one map point at SplytEndpoint.PASSENGER_Location_Info: a geocode, a
 * ppl entry, a partner and the area's features. The request's Geopoint is sent under location. On
 * success the same point is converted to a Google Maps LatLng and handed to the Listener together
 * with the parsed ResponseData. The base request builds ResponseData from getResponseDataType and
 * calls onReceivedResponse, or onReceivedException on a network error.
 */
package com.zalretro.passenger.controller.network.location

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.common.model.Geocode
import com.zalretro.common.model.Geopoint
import com.zalretro.network.i.Response as HttpResponse
import com.zalretro.network.c.Message
import com.zalretro.network.c.Response
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.model.AreaFeatures
import com.zalretro.passenger.model.location.PplLocation
import com.zalretro.passenger.model.partner.Partner
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

class GetLocationInfoRequest(
	context: Context?,
	parameters: Parameters?,
	listener: Listener?
) : SplytBaseRequest<GetLocationInfoRequest.Parameters, GetLocationInfoRequest.ResponseData, GetLocationInfoRequest.Listener>(
	context,
	SplytEndpoint.PASSENGER_Location_Info,
	parameters,
	listener
)
{

	override fun getResponseDataType(): Type?
	{
		return object : TypeToken<ResponseData>() {}.type
	}

	override fun onReceivedResponse(response: HttpResponse?, data: ResponseData?)
	{
		data?.let {
			// The requested location is reported along with the info
			val latLng = getRequestParameters()
				.location
				.run {
					// Latitude and longitude are copied unchanged, so a Geopoint of 52.52, 13.40
					// becomes LatLng(52.52, 13.40). The point comes from the parameters that were
					// sent, not from the reply.
					LatLng(this.latitude, this.longitude)
				}
			delegate?.onSuccess(latLng, data)
		}
	}

	override fun onReceivedException(exception: NetworkException?): Boolean
	{
		return delegate?.onFailure(exception) ?: false
	}

	abstract class Listener : Message()
	{
		abstract fun onSuccess(location: LatLng, data: ResponseData)
		open fun onFailure(exception: NetworkException?): Boolean
		{
			return false
		}
	}

	class Parameters(@SerializedName("location") val location: Geopoint) : com.zalretro.network.c.Parameters()

	/**
	 * The setters are private, so only Gson, which writes fields by reflection, fills these
	 * values. Other code can only read them.
	 */
	class ResponseData : Response
	{
		@SerializedName("geocode")
		var geocode: Geocode? = null
			private set

		@SerializedName("ppl")
		var ppl: PplLocation? = null
			private set

		@SerializedName("partner")
		var partner: Partner? = null
			private set

		@SerializedName("features")
		var featureInfo: AreaFeatures? = null
			private set
	}
}
