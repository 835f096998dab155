/*
 * Lets the user pick one of four gender options during registration. All four option views share
 * one click listener, which sets a busy flag so only the first accepted tap acts. Male, female and
 * other are sent through ProfileUpdateController. The no-comment option only writes UNKNOWN into
 * the cached passenger. The success callback and the no-comment path both call goToNextStep, and
 * only a network failure clears the busy flag.
 */
package com.zalretro.passenger.ui.fragment.old

import android.os.Bundle
import android.view.View
import com.zalretro.common.model.User2
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.account.ProfileUpdateController
import com.zalretro.passenger.controller.network.user.UpdateProfileRequest
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.ui.activity.old.OldRegistrationActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

class RegistrationGenderFragment : BasePassengerFragment() {

    /**
     * Set on the first accepted tap and cleared only in onFailure; after success or the no-comment
     * path it stays true, so later taps are ignored.
     */
    private var isUpdating = false

    private lateinit var viewMale: View
    private lateinit var viewFemale: View
    private lateinit var viewOther: View
    private lateinit var viewNoComment: View

    override fun notifyDelegatesInit(savedState: Bundle?) {
        super.notifyDelegatesInit(savedState)

        viewMale = rootView.findViewById<View>(R.id.view_male)!!
        viewFemale = rootView.findViewById<View>(R.id.view_female)!!
        viewOther = rootView.findViewById<View>(R.id.view_other)!!
        viewNoComment = rootView.findViewById<View>(R.id.view_no_comment)!!

        viewMale.setOnClickListener(genderClickListener)
        viewFemale.setOnClickListener(genderClickListener)
        viewOther.setOnClickListener(genderClickListener)
        viewNoComment.setOnClickListener(genderClickListener)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_register_gender)
    }

    override val title: String get() = getString(R.string.registration_gender_title).orEmpty()

    override val layoutId: Int get() = R.layout.old_fragment_registration_gender

    /**
     * When the step is not skipped and the host is OldRegistrationActivity, this calls
     * getSensorManager on it and returns true so the press counts as handled; any other case goes
     * to the base class.
     */
    override fun onBackPressed(skipStepBack: Boolean): Boolean {
        if (!skipStepBack) {
            if (activity is OldRegistrationActivity) {
                (activity as OldRegistrationActivity).getSensorManager()
                return true
            }
        }
        return super.onBackPressed(skipStepBack)
    }

    private val updateListener = object : UpdateProfileRequest.Listener() {
        // If update is successful go to next registration step.
        override fun onSuccess(request: UpdateProfileRequest, data: UpdateProfileRequest.ResponseData?) {
            goToNextStep()
        }

        // Clearing the flag lets the user tap an option again after a failed request.
        override fun onFailure(e: NetworkException?): Boolean {
            isUpdating = false
            return super.onFailure(e)
        }
    }

    /**
     * Click listener for gender selection button. Update gender in user settings.
     */
    private val genderClickListener = View.OnClickListener { view ->
        if (!isUpdating) {
            isUpdating = true

            // Views are matched by equality; only viewNoComment reaches the else branch, since no
            // other view gets this listener.
            when (view) {
                viewMale -> setGender(User2.Gender.MALE)
                viewFemale -> setGender(User2.Gender.FEMALE)
                viewOther -> setGender(User2.Gender.OTHER)
                else -> {
                    // No request is made here: the cached passenger gets UNKNOWN and is written
                    // back, and a null passenger is written back as null.
                    val passenger = ApplicationStateCache.passenger
                    passenger?.gender = User2.Gender.UNKNOWN
                    ApplicationStateCache.passenger = passenger
                    goToNextStep()
                }
            }
        }
    }

    /**
     * Update gender in user settings.
     */
    private fun setGender(gender: User2.Gender) {
        val parameters = UpdateProfileRequest.Parameters(gender = gender)
        ProfileUpdateController(activity, updateListener).updateProfile(parameters)
    }

    /**
     * Request next registration step.
     */
    private fun goToNextStep() {
        // With any other host activity nothing happens, and the user stays on this step.
        if (activity is OldRegistrationActivity) {
            (activity as OldRegistrationActivity).showSplytDialog()
        }
    }

}
