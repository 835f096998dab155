package com.zalretro.passenger.config

import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException

/**
 * Tells whether a failed request failed with a given server error.
 */
object ApiErrorMatcher {

    fun containsError(exception: NetworkException?, error: ApiError): Boolean =
        (exception as? ResponseErrorException)?.errorResponse?.getErrorNumber() == error.code
}
