/*
 * Extends the rating view with a ride count and a mutual-friends count, inflating the passenger
 * stats layout. The base class's refresh calls bindRating or showPreview, and these overrides add
 * the extra fields after the rating. Setting forceShowMutual calls refresh again so the
 * mutual-friends row updates.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.zalretro.passenger.model2.PassengerBase
import fr.airweb.lestaxisbleus.R

/**
 * Base view to display user statistics
 */
abstract class UserStatsView<T : PassengerBase> : UserRatingView<T> {
    /**
     * The lazy lookups run on first use, which comes after the base class has inflated the layout.
     */
    private val rides: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.rides) as TextView
    }
    private val mutual: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.mutual) as TextView
    }
    private val mutualLabel: View by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.mutual_label)
    }

    var forceShowMutual = false
        set(showMutual) {
            field = showMutual
            refresh()
        }

    /**
     * The base class reads this while it is still being constructed, so it must stay a plain
     * getter that depends on no subclass field.
     */
    override val layoutRes: Int
        get() = R.layout.view_user_stats_passenger

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun showPreview() {
        super.showPreview()
        rides.text = "1024"
        mutual.text = "99"
    }

    /**
     * Update the rating view to display the correct rating of the current user.
     */
    override fun bindRating() {
        super.bindRating()
        rides.text = if (user != null) user!!.getNumberOfPoolRides().toString() else null
        //If user is linked to Facebook show mutual friends
        val shouldShowMutual = forceShowMutual || (user?.isLinkedWithFacebook ?: false)
        mutual.visibility = if (shouldShowMutual) View.VISIBLE else View.GONE
        mutualLabel.visibility = if (shouldShowMutual) View.VISIBLE else View.GONE
        if (shouldShowMutual) {
            // The text is set only while the row is shown. If mutualFriends is null, the text
            // becomes null.
            mutual.text = user?.mutualFriends?.let { it.total.toString() }
        }
    }
}
