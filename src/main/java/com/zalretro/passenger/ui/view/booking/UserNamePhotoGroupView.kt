/*
 * Shows a group of up to two user photo and name views inside one of three layouts. The layout
 * style and avatar size come from XML attributes read in the constructor. Inflation then looks up
 * the A, B and other-member subviews. The other-member view is always hidden. Callers fill only
 * the A view, either with a user directly or from a journey's first passenger.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.zalretro.common.model.User2
import fr.airweb.lestaxisbleus.R.styleable as StyleableAttrs
import com.zalretro.passenger.booking.estimate.Journey
import com.zalretro.passenger.booking.estimate.JourneyPassenger
import fr.airweb.lestaxisbleus.R

/**
 * View that shows a group of up to two users with their photo and name.
 */
class UserNamePhotoGroupView : LinearLayout {
    private var userAView: UserNamePhotoView? = null
    private var userBView: UserNamePhotoView? = null
    private var otherMemberView: View? = null


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        applyAttributes(attrs)
    }


    private fun applyAttributes(attrs: AttributeSet?) {
        if (!isInEditMode) {
            // The UserNamePhotoView styleable is read by position: index 0 is the layout style
            // (default 0) and index 1 is the avatar size in pixels (default -1).
            val themedAttrs = context.theme.obtainStyledAttributes(attrs, StyleableAttrs.UserNamePhotoView, 0, 0)

            val layoutStyle = themedAttrs.getInt(0, 0)
            val avatarSize = themedAttrs.getDimensionPixelSize(1, -1)

            // The typed array is recycled right after reading, before inflation.
            themedAttrs.recycle()

            // Edit mode skips attribute reading and uses the same defaults, -1 and 0.
            inflateLayout(avatarSize, layoutStyle)
        }
        else {
            // edit mode
            inflateLayout(-1, 0)
        }
    }


    /**
     * Use the supplied layout style to inflate the proper layout and get references to subviews
     */
    private fun inflateLayout(photoSize: Int, layoutStyle: Int) {
        View.inflate(context, layoutForStyle(layoutStyle), this)

        // These casts fail if the chosen layout lacks these ids or uses another view type, so all
        // three layouts must provide them.
        userAView = findViewById(R.id.view_namephoto_A) as UserNamePhotoView
        userBView = findViewById(R.id.view_namephoto_B) as UserNamePhotoView
        otherMemberView = findViewById(R.id.view_member_other)

        // Only a positive size overrides the photo size, so the -1 default leaves the layout's own
        // size.
        if (photoSize > 0) {
            userAView?.setPhotoSize(photoSize)
            userBView?.setPhotoSize(photoSize)
        }

        // always hide this
        otherMemberView?.visibility = GONE
    }


    /**
     * Return resource for given style
     */
    private fun layoutForStyle(style: Int): Int {
        // For example, style 1 selects the mini layout and 2 selects the full layout. Any other
        // value, including the default 0, selects view_journey_group.
        return when (style) {
            1 -> R.layout.view_journey_group_mini

            2 -> R.layout.view_journey_group_full

            // default layout
            else -> R.layout.view_journey_group
        }
    }


    fun setUserA(user: User2?) {
        userAView?.user = user
    }


    fun setPassengerGroup(group: Journey?) {
        val passengers: List<JourneyPassenger>? = group?.passengers

        // A null group, null passengers or an empty list clears user A; otherwise user A becomes
        // the first passenger's passenger.
        setUserA(if (passengers != null && passengers.isNotEmpty()) passengers[0].passenger else null)
    }
}
