/*
 * Submits a batch of votes as one request per vote, all sent at once. Two maps track the batch:
 * requests records whether each request has finished, and results records whether it succeeded.
 * Every response goes through the synchronized recordResult. Once no request is pending, it
 * unregisters activity and reports once to the VoteSubmissionListener, with failure if any single
 * vote failed.
 */
package com.zalretro.passenger.controller.voting

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.ApiRequest
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.voting.SubmitVoteRequest
import com.zalretro.passenger.model.Vote
import java.util.HashMap

class SubmitVotesController(context: Context, private val votingsController: VoteSubmissionListener?) : BaseRequestController<SubmitVoteRequest, SubmitVoteRequest.ResponseData>(context) {
    /**
     * Keyed by request instance, so each vote's request gets its own entry.
     */
    private val requests = HashMap<ApiRequest<*, *, *>, Boolean>()
    private val results = HashMap<ApiRequest<*, *, *>, Boolean>()

    private val submitListener = object : SubmitVoteRequest.Listener() {
        public override fun onSuccess(request: SubmitVoteRequest, responseData: SubmitVoteRequest.ResponseData) {
            this@SubmitVotesController.recordResult(request, true)
        }

        public override fun onFailure(request: SubmitVoteRequest, e: NetworkException?): Boolean {
            this@SubmitVotesController.recordResult(request, false)

            return true
        }
    }

    internal fun submitVotes(voteResultList: List<Vote>) {
        val context = context
        // A batch starts only while requests is empty; entries are never removed here, so after
        // one non-empty batch, later calls send nothing. An empty list registers activity but
        // sends no request, so no completion report follows.
        if (requests.size <= 0 && context != null) {
            registerActivity()

            for (voteResult in voteResultList) {
                val params = SubmitVoteRequest.Parameters()

                params.votingId = voteResult.votingId
                params.vote = voteResult.vote
                params.comment = voteResult.comment

                val request = SubmitVoteRequest(context, params, submitListener)
                // The entry is added before sending, so an early response finds its request
                // already counted.
                requests[request] = false

                sendRequest(request)
            }
        }
    }

    /**
     * Synchronized because responses may arrive from different threads; the completion check and
     * the report happen under the same lock. Example: with three votes where the second fails, the
     * third result completes the batch and hasFailures returns true, so onSubmitFailed runs.
     */
    @Synchronized
    private fun recordResult(request: SubmitVoteRequest, succeeded: Boolean) {
        requests[request] = true
        results[request] = succeeded

        if (allRequestsCompleted()) {
            unregisterActivity()

            if (hasFailures()) {
                votingsController?.onSubmitFailed(this)
            } else {
                votingsController?.onSubmitSucceeded(this)
            }
        }
    }

    @Synchronized
    private fun allRequestsCompleted(): Boolean {
        for (completed in requests.values) {
            if (!completed) return false
        }
        return true
    }

    @Synchronized
    private fun hasFailures(): Boolean {
        for (succeeded in results.values) {
            if (!succeeded) return true
        }
        return false
    }

    interface VoteSubmissionListener {
        fun onSubmitSucceeded(controller: SubmitVotesController)
        fun onSubmitFailed(controller: SubmitVotesController)
    }
}
