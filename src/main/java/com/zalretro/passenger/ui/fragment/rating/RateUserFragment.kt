package com.zalretro.passenger.ui.fragment.rating

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.c.e
import com.c.f
import com.c.i
import com.c.j
import com.c.k
import com.c.m
import com.zalretro.common.model.User2
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.passenger.model2.Driver
import com.zalretro.passenger.model.Vote.VoteType
import com.zalretro.passenger.ui.activity.booking.VotingActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.animation.AppConfig
import fr.airweb.lestaxisbleus.R

class RateUserFragment : BasePassengerFragment() {

    private var isTransitioning = false

    private var voteUpView: View? = null
    private var voteDownView: View? = null
    private var voteUpContainer: View? = null
    private var voteDownContainer: View? = null
    private var rideAgainQuestionText: TextView? = null
    // Only present once the down-vote response scene has been entered
    private var leaveCommentButton: View? = null
    private var actionButton: View? = null
    private var sceneRoot: ViewGroup? = null

    private lateinit var sceneVoteUp: i
    private lateinit var sceneDefault: i
    private lateinit var sceneVoteDown: i
    private var sceneVoteDownDriver: i? = null

    private var dataHolder = DataHolder()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Data Holder
        val defaultData = DataHolder::class.java.newInstance()
        var data: Any? = SharedObjectHelper.getSharedObjectFromBundle(arguments) ?: defaultData

        if (data == null) {
            Logger.logHolder.warn("Data was null")
            // Finish activity
            finishActivity()

            data = DataHolder::class.java.newInstance()
        }
        dataHolder = data as DataHolder

        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_rate_user
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)
        bindViews()

        val questionText = getString(R.string.booking_rate_ride_again_question)
        val formattedText = String.format(
                questionText,
                dataHolder.user?.firstName
                        ?: getString(R.string.generic_unknown))
        rideAgainQuestionText?.text = formattedText

        voteUpContainer?.setOnClickListener(voteClickListener)
        voteDownContainer?.setOnClickListener(voteClickListener)
    }

    private fun bindViews() {
        voteUpView = rootView.findViewById(R.id.view_vote_up) as? View
        voteDownView = rootView.findViewById(R.id.view_vote_down) as? View
        voteUpContainer = rootView.findViewById(R.id.view_vote_up_container) as? View
        voteDownContainer = rootView.findViewById(R.id.view_vote_down_container) as? View
        rideAgainQuestionText = findView(R.id.text_ride_again_question)

        sceneRoot = rootView.findViewById(R.id.scene_root) as? ViewGroup
        sceneDefault = i(sceneRoot, rootView.findViewById(R.id.layout_view_rate_user_choice) as? ViewGroup)
        sceneVoteUp = i.a(sceneRoot, R.layout.view_rate_user_response_up, getActivity())
        sceneVoteDown = i.a(sceneRoot, R.layout.view_rate_user_response_down, getActivity())
        sceneVoteDownDriver = i.a(sceneRoot, R.layout.view_rate_user_response_down_driver, getActivity())
    }

    fun showDefaultScene() {
        if (isTransitioning) {
            isTransitioning = false
            k.a(sceneDefault, buildTransitionSet())
        }
    }

    private val voteClickListener = View.OnClickListener { v ->
        val voteType = if (v == voteDownContainer) VoteType.DOWN else VoteType.UP

        val isDownVote = voteType == VoteType.DOWN
        val isToDriver = dataHolder.user == null || dataHolder.user is Driver
        val transitionScene = if (isDownVote) {
            if (isToDriver) sceneVoteDownDriver else sceneVoteDown
        } else {
            sceneVoteUp
        }

        transitionScene?.a(Runnable {
            val view = if (isDownVote) voteDownView else voteUpView
            view?.visibility = View.GONE
        })

        transitionScene?.b(Runnable {
            val view = if (isDownVote) voteDownView else voteUpView
            view?.visibility = View.VISIBLE
        })

        val transition = buildTransitionSet()
        transition.a(object : j.c() {
            override fun a(j3: j) {
                if (isDownVote && isToDriver) {
                    leaveCommentButton = rootView.findViewById(R.id.button_leave_comment) as? View
                    leaveCommentButton?.setOnClickListener {
                        val votingActivity = activity as? VotingActivity
                        votingActivity?.openCommentScreen()
                    }

                    actionButton = rootView.findViewById(R.id.button_action) as? View
                    actionButton?.setOnClickListener {
                        val votingActivity = activity as? VotingActivity
                        votingActivity?.closeVoting()
                    }

                    isTransitioning = true
                }
            }
        })

        k.a(transitionScene, transition)

        // Pass result to activity
        applyVote(
                !(isToDriver && isDownVote),
                voteType)
    }

    private fun applyVote(isLast: Boolean, voteType: VoteType) {
        val votingActivity = activity as? VotingActivity
        if (!isClosing() && votingActivity != null) {
            votingActivity.submitVote(voteType)
        }

        if (isLast) {
            MainThreadHelper.postDelayed(AppConfig.Defaults.voteCloseDelay()) {
                votingActivity?.closeVoting()
            }
        }
    }

    private fun buildTransitionSet(): j {
        val transitionSet = m()
        transitionSet.b(f(2))
        transitionSet.b(e())
        transitionSet.b(com.c.b_2())
        transitionSet.b(f(1))
        transitionSet.a(0)
        return transitionSet
    }

    class DataHolder {
        var user: User2? = null
    }
}
