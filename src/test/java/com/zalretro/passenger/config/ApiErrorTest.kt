/*
 * Checks the mapping from errno to ApiError, including which entries show an error, and how
 * ApiErrorMatcher compares a failed request's errno with an ApiError.
 */
package com.zalretro.passenger.config

import com.zalretro.network.ErrorResponse
import com.zalretro.network.exception.RequestTimeoutException
import com.zalretro.network.exception.ResponseErrorException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The server's errno decides which error the app shows, and whether it shows one. */
class ApiErrorTest {

    /**
     * Builds a response failure carrying the given errno, with errgr fixed at 400.
     */
    private fun failure(errno: Int) = ResponseErrorException(ErrorResponse().apply { this.errno = errno; errgr = 400 })

    @Test
    fun errnoGivesTheErrorAndItsMessage() {
        assertEquals(ApiError.INVALID_LOCATION_PICKUP, ApiError.from(4001))
        assertEquals(ApiError.POOL_FIXED_PRICE_OVERFLOW, ApiError.from(4021))
        assertTrue(ApiError.from(6002)!!.showError)
        // Errno 0 maps to an entry, unlike 1008 and null below, but that entry shows no error.
        assertFalse(ApiError.from(0)!!.showError)
        assertFalse(ApiError.from(ApiError.RESOURCE_NOT_FOUND.code)!!.showError)
        assertNull(ApiError.from(1008))
        assertNull(ApiError.from(null))
    }

    @Test
    fun matcherComparesTheFailedRequestsErrno() {
        assertTrue(ApiErrorMatcher.containsError(failure(6004), ApiError.PAYMENT_METHOD_USED_IN_FUTURE_RIDE))
        assertFalse(ApiErrorMatcher.containsError(failure(6002), ApiError.PAYMENT_METHOD_USED_IN_FUTURE_RIDE))
        // Only a response failure carries an errno: a timeout or null matches no error, not even
        // NO_ERROR.
        assertFalse(ApiErrorMatcher.containsError(RequestTimeoutException(), ApiError.NO_ERROR))
        assertFalse(ApiErrorMatcher.containsError(null, ApiError.NO_ERROR))
    }
}
