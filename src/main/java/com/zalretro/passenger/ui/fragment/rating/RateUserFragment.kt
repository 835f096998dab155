/*
 * A rating screen in which a click on one of two vote containers animates the scene root into a
 * response scene and submits the vote to the hosting VotingActivity. For most votes, voting then
 * closes after a delay. The DataHolder is read from the arguments in onCreate, and
 * notifyDelegatesInit binds the views and builds the scenes before attaching the click listeners.
 * A down vote aimed at a driver, or at no known user, stays open instead. When its transition
 * ends, the comment and action buttons are wired and isTransitioning is set, which lets
 * showDefaultScene animate back to the choice layout.
 */
package com.zalretro.passenger.ui.fragment.rating

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.transitionseverywhere.ChangeBounds
import com.transitionseverywhere.ChangeTransform
import com.transitionseverywhere.Fade
import com.transitionseverywhere.Scene
import com.transitionseverywhere.Transition
import com.transitionseverywhere.TransitionManager
import com.transitionseverywhere.TransitionSet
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

    /**
     * Set only after the driver down-vote scene has finished entering. showDefaultScene clears it,
     * so a second call does nothing.
     */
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

    /**
     * Assigned in bindViews, so showDefaultScene and the click listener must not run before
     * notifyDelegatesInit.
     */
    private lateinit var sceneVoteUp: Scene
    private lateinit var sceneDefault: Scene
    private lateinit var sceneVoteDown: Scene
    private var sceneVoteDownDriver: Scene? = null

    private var dataHolder = DataHolder()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Data Holder
        val defaultData = DataHolder::class.java.newInstance()
        // Falls back to an empty DataHolder when the arguments carry no shared object; user is
        // then null and votes are handled as votes on a driver.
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

    override val layoutId: Int get() {
        return R.layout.fragment_rate_user
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)
        bindViews()

        // Formats the question with the user's first name, or with the generic unknown string when
        // there is no user or no first name.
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
        voteUpView = onPositiveClicked.findViewById(R.id.view_vote_up) as? View
        voteDownView = onPositiveClicked.findViewById(R.id.view_vote_down) as? View
        voteUpContainer = onPositiveClicked.findViewById(R.id.view_vote_up_container) as? View
        voteDownContainer = onPositiveClicked.findViewById(R.id.view_vote_down_container) as? View
        rideAgainQuestionText = findTextView(R.id.text_ride_again_question)

        sceneRoot = onPositiveClicked.findViewById(R.id.scene_root) as? ViewGroup
        sceneDefault = Scene(sceneRoot, onPositiveClicked.findViewById(R.id.layout_view_rate_user_choice) as? ViewGroup)
        // The three response scenes are inflated from layouts into the same sceneRoot, while the
        // default scene wraps the choice layout already in the view.
        sceneVoteUp = Scene.getSceneForLayout(sceneRoot, R.layout.view_rate_user_response_up, getActivity())
        sceneVoteDown = Scene.getSceneForLayout(sceneRoot, R.layout.view_rate_user_response_down, getActivity())
        sceneVoteDownDriver = Scene.getSceneForLayout(sceneRoot, R.layout.view_rate_user_response_down_driver, getActivity())
    }

    fun showDefaultScene() {
        if (isTransitioning) {
            isTransitioning = false
            TransitionManager.go(sceneDefault, buildTransitionSet())
        }
    }

    /**
     * Example: a down vote on a Driver picks sceneVoteDownDriver and passes isLast false, so
     * nothing closes on a timer. An up vote picks sceneVoteUp and passes isLast true, which
     * schedules closeVoting.
     */
    private val voteClickListener = View.OnClickListener { v ->
        val voteType = if (v == voteDownContainer) VoteType.DOWN else VoteType.UP

        val isDownVote = voteType == VoteType.DOWN
        val isToDriver = dataHolder.user == null || dataHolder.user is Driver
        val transitionScene = if (isDownVote) {
            if (isToDriver) sceneVoteDownDriver else sceneVoteDown
        } else {
            sceneVoteUp
        }

        // Entering the scene hides the icon that was picked; the exit action shows it again when
        // the scene is left, for example through showDefaultScene.
        transitionScene?.setEnterAction(Runnable {
            val view = if (isDownVote) voteDownView else voteUpView
            view?.visibility = View.GONE
        })

        transitionScene?.setExitAction(Runnable {
            val view = if (isDownVote) voteDownView else voteUpView
            view?.visibility = View.VISIBLE
        })

        // A fresh set is built per click, so the end listener added here does not carry over to
        // the set that showDefaultScene builds.
        val transition = buildTransitionSet()
        transition.addListener(object : Transition.TransitionListenerAdapter() {
            override fun onTransitionEnd(j3: Transition) {
                if (isDownVote && isToDriver) {
                    // These buttons belong to the driver down-vote layout, so they are looked up
                    // only once the transition has put that layout in place.
                    leaveCommentButton = onPositiveClicked.findViewById(R.id.button_leave_comment) as? View
                    leaveCommentButton?.setOnClickListener {
                        val votingActivity = activity as? VotingActivity
                        votingActivity?.openCommentScreen()
                    }

                    actionButton = onPositiveClicked.findViewById(R.id.button_action) as? View
                    actionButton?.setOnClickListener {
                        val votingActivity = activity as? VotingActivity
                        votingActivity?.closeVoting()
                    }

                    isTransitioning = true
                }
            }
        })

        TransitionManager.go(transitionScene, transition)

        // Pass result to activity
        applyVote(
                !(isToDriver && isDownVote),
                voteType)
    }

    /**
     * The vote is sent only while the fragment is not being removed and the host is a
     * VotingActivity. The delayed close uses the host found at this point and does nothing if it
     * was not one.
     */
    private fun applyVote(isLast: Boolean, voteType: VoteType) {
        val votingActivity = activity as? VotingActivity
        if (!isRemoving && votingActivity != null) {
            votingActivity.submitVote(voteType)
        }

        if (isLast) {
            MainThreadHelper.postDelayed(AppConfig.Defaults.voteCloseDelay()) {
                votingActivity?.closeVoting()
            }
        }
    }

    private fun buildTransitionSet(): Transition {
        val transitionSet = TransitionSet()
        transitionSet.addTransition(Fade(2))
        transitionSet.addTransition(ChangeTransform())
        transitionSet.addTransition(ChangeBounds())
        transitionSet.addTransition(Fade(1))
        transitionSet.setOrdering(0)
        return transitionSet
    }

    /**
     * user stays null when nothing was shared, and the click listener treats null like a Driver.
     */
    class DataHolder {
        var user: User2? = null
    }
}
