/*
 * The drawer header that shows the passenger's photo and name, inflated from its own layout into a
 * MenuItemView2. The click listener is set from outside and the passenger can be set again at any
 * time to refresh both views.
 */
package com.zalretro.passenger.ui.view.menu

import android.content.Context
import android.view.View
import android.widget.TextView
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView
import fr.airweb.lestaxisbleus.R

/**
 * Drawer menu header: the passenger's photo and name; a click opens the profile.
 */
class MenuHeaderView(context: Context) : MenuItemView2(context) {

    private val photo: UserPhotoImageView
    private val name: TextView

    init {
        // The layout is inflated into this view before the lookups below, which would otherwise
        // find nothing.
        View.inflate(context, R.layout.view_menu_header, this)
        photo = findViewById(R.id.menu_header_photo)
        name = findViewById(R.id.menu_header_name)
    }

    fun setListener(listener: View.OnClickListener) {
        setOnClickListener(listener)
    }

    fun setPassenger(passenger: Passenger?) {
        // A null passenger clears the name; the photo view gets the same null.
        name.text = passenger?.fullName
        photo.setUser(passenger)
    }
}
