/*
 * Fetches the votings list and hands it to the caller's listener. fetchVotings registers activity
 * before sending, and the internal listener unregisters it on both success and failure. On success
 * the users are reordered in place by DriversLastComparator before the response is passed on. On
 * failure the caller's listener decides the result, with the base listener as fallback.
 */
package com.zalretro.passenger.controller.voting

import android.content.Context
import com.zalretro.common.model.User2
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.voting.GetVotingsRequest
import java.util.Collections

class GetVotingsController(context: Context?, val listener: GetVotingsRequest.Listener?) : BaseRequestController<GetVotingsRequest, GetVotingsRequest.ResponseData>(context) {
    private val internalListener = object : GetVotingsRequest.Listener() {
        public override fun onSuccess(responseData: GetVotingsRequest.ResponseData) {
            unregisterActivity()

            val users = responseData.votings
            // The sort is in place, so the listener sees the reordered list inside responseData
            // itself.
            Collections.sort<User2>(users!!, DriversLastComparator)
            this@GetVotingsController.listener?.onSuccess(responseData)
        }

        public override fun onFailure(e: NetworkException?): Boolean {
            unregisterActivity()
            return this@GetVotingsController.listener?.onFailure(e) ?: super.onFailure(e)
        }
    }

    /**
     * With no context, nothing is sent and no activity is registered, so no callback will follow.
     */
    internal fun fetchVotings() {
        val context = context
        if (context != null) {
            registerActivity()

            val parameters = GetVotingsRequest.Parameters()
            val request = GetVotingsRequest(context, parameters, internalListener)
            sendRequest(request)
        }
    }

    // Moves drivers behind the other users
    private object DriversLastComparator : Comparator<User2> {
        /**
         * A driver first returns 1 (after), two drivers return 0, and anything else returns -1.
         * Example: (passenger, driver) gives -1, so the passenger stays ahead.
         */
        override fun compare(first: User2?, second: User2?): Int = when {
            first?.userType == User2.UserType.DRIVER && second?.userType == User2.UserType.DRIVER -> 0
            first?.userType == User2.UserType.DRIVER -> 1
            else -> -1
        }
    }
}
