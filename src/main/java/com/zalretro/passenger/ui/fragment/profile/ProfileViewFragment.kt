/*
 * Read-only profile screen that fills labels and a photo from the Passenger held by its hosting
 * ProfileActivity. Views are looked up once in notifyDelegatesInit, which must run before
 * notifyDelegatesReady touches the lateinit fields. notifyDelegatesReady then refreshes the
 * display, and onResume calls it again so data changed elsewhere shows up. The edit menu item and
 * the Facebook link button both hand control back to the activity.
 */
package com.zalretro.passenger.ui.fragment.profile

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.zalretro.common.util.setVisibleOrGone
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.ui.activity.profile.ProfileActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.SplytButton
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView
import fr.airweb.lestaxisbleus.R

class ProfileViewFragment : BasePassengerFragment() {

    private lateinit var labelName: TextView
    private lateinit var labelEmail: TextView
    private lateinit var labelPhone: TextView
    private lateinit var labelRating: TextView
    private lateinit var photoImageView: UserPhotoImageView
    private lateinit var buttonLinkFacebook: SplytButton

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        labelName = rootView.findViewById<TextView>(R.id.text_name)!!
        labelEmail = rootView.findViewById<TextView>(R.id.text_email)!!
        labelPhone = rootView.findViewById<TextView>(R.id.text_phone_number)!!
        labelRating = rootView.findViewById<TextView>(R.id.profile_label_share_again)!!
        // If the view is of another type, the safe cast gives null and the !! throws instead of
        // continuing with a wrong view.
        photoImageView = (rootView.findViewById<View>(R.id.image_profile_photo) as? UserPhotoImageView)!!
        buttonLinkFacebook = (rootView.findViewById<View>(R.id.button_link_facebook) as? SplytButton)!!

        buttonLinkFacebook.setOnClickListener { profileActivity?.setupNavigation() }

        setHasOptionsMenu(true)
        notifyDelegatesReady()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_profile_view, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Selecting edit only sets the activity's mode property, and ProfileActivity decides
            // what that change triggers.
            R.id.menu_profile_edit -> profileActivity?.callback = ProfileActivity.ProfileMode.EDIT
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Re-runs the refresh so profile data updated while the fragment was paused is shown.
        notifyDelegatesReady()
    }

    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()

        // With no ProfileActivity host or no deferred passenger, the labels keep whatever text
        // they already had.
        val profile = getProfileData()
        profile?.let {
            photoImageView.setUser(it)
            labelName.text = it.fullName
            labelEmail.text = it.email
            labelRating.text = it.ratingStr
            labelPhone.text = it.primaryPhone.fullNumber
        }

        // The button is shown only for a known passenger not yet linked with Facebook. With no
        // profile, setVisibleOrGone receives null rather than a Boolean.
        buttonLinkFacebook.setVisibleOrGone(profile?.let { !it.isLinkedWithFacebook })
    }

    override val layoutId: Int get() = R.layout.fragment_profile_view

    override val title: String get() = getString(R.string.title_activity_profile)

    private fun getProfileData(): Passenger? {
        return profileActivity?.deferred
    }

    /**
     * Null when the fragment is detached or hosted by another activity, which makes every call
     * made through it a no-op.
     */
    private val profileActivity get() = activity as? ProfileActivity
}
