/*
 * Walks the passenger through a list of users to rate, one fragment each, with index pointing at
 * the current one. Each submitted vote is stored against that user's id. closeVoting then advances
 * the index. After the last user it sends every collected vote in one call, or simply closes if
 * none were given. The screen finishes whether sending succeeds or fails.
 */
package com.zalretro.passenger.ui.activity.booking

import android.content.Intent
import android.os.Bundle
import com.zalretro.common.model.User2
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.controller.voting.SubmitVotesController
import com.zalretro.passenger.model.Vote
import com.zalretro.passenger.ui.activity.about.FeedbackActivity
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.rating.RateUserFragment
import fr.airweb.lestaxisbleus.R

/**
 * Rating after a ride: one [RateUserFragment] per voting (the driver or a co-rider, whose id is the
 * voting id), then the votes are sent and the screen closes.
 */
class VotingActivity : BaseActivity(), SubmitVotesController.VoteSubmissionListener {

    private var votings: List<User2> = emptyList()
    private var index = 0
    private val votes = ArrayList<Vote>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The list is read before super.onCreate, so createMainFragment, which reads it, already
        // sees it if the base class calls it there. A missing result gives an empty list, so no
        // fragment is made.
        votings = getResult<List<User2>>() ?: emptyList()
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutResId(): Int = R.layout.activity_generic_fragment_transparent_toolbar

    override fun getScreenTitle(): String = getString(R.string.voting_title)

    override fun createMainFragment(savedInstanceState: Bundle?): ScreenFragment? = createRateFragment()

    private fun createRateFragment(): RateUserFragment? {
        // Returns null once index has passed the last voting. closeVoting treats that null as the
        // end of the list.
        val user = votings.getOrNull(index) ?: return null
        return RateUserFragment().apply { putSharedArgument(RateUserFragment.DataHolder().also { it.user = user }) }
    }

    fun submitVote(voteType: Vote.VoteType) {
        // A user without an id records no vote. The same happens when index is out of range.
        votings.getOrNull(index)?.id?.let { votes.add(Vote(it, voteType)) }
    }

    fun openCommentScreen() {
        startActivity(Intent(this, FeedbackActivity::class.java))
    }

    /** Moves on to the next voting, or sends the votes after the last one. */
    fun closeVoting() {
        // Example with two votings: the first close moves index to 1 and shows the second
        // fragment. The next close moves it to 2, which has no fragment, so the screen either
        // finishes with no votes or sends them.
        index++
        val next = createRateFragment()
        when {
            next != null -> showFragmentWith(next)
            votes.isEmpty() -> finish()
            else -> SubmitVotesController(this, this).submitVotes(votes)
        }
    }

    /**
     * Success and failure both just close the screen. Votes that fail to send are not kept.
     */
    override fun onSubmitSucceeded(controller: SubmitVotesController) = finish()

    override fun onSubmitFailed(controller: SubmitVotesController) = finish()

    companion object {
        fun start(activity: BaseActivity, votings: List<User2>?) {
            activity.startActivity(activity.createIntent(activity, VotingActivity::class.java, votings))
        }
    }
}
