package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalretro.passenger.model2.PassengerBase
import fr.airweb.lestaxisbleus.R

/**
 * Base view to display user rating
 */
abstract class UserRatingView<T : PassengerBase> : RelativeLayout {
    protected lateinit var rating: TextView private set
    var user: T? = null
        set(user) {
            field = user
            refresh()
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : this(context, null)

    /**
     * This runs before any subclass property initializers, so layoutRes and initViews overrides
     * must not depend on subclass fields.
     */
    init {
        initViews()
    }

    protected open fun initViews() {
        inflate(context, layoutRes, this)
        rating = findViewById(R.id.rating) as TextView
    }

    protected abstract val layoutRes: Int

    /**
     * Update the rating view to display the correct rating of the current user.
     */
    protected open fun bindRating() {
        // The caller must ensure user is non-null. refresh only calls this when a user is set.
        rating.text = user!!.ratingStr
    }

    protected open fun showPreview() {
        rating.text = "146%"
    }

    /**
     * Refresh the view with the current user
     */
    fun refresh() {
        // In edit mode, placeholder values are shown whether or not a user is set.
        if (isInEditMode) {
            showPreview()
        } else if (user != null) {
            bindRating()
        }
    }
}
