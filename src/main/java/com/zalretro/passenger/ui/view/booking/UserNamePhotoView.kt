/*
 * Compound view that shows a user's first name and photo in one of three layouts. Init reads a
 * variant and a size from the view's attributes and inflates the matching layout, but skips this
 * in the editor. Setting user binds the name and photo right away. When the user equals the cached
 * passenger, the generic "you" string is shown instead of the first name.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.common.model.User2
import fr.airweb.lestaxisbleus.R.styleable as StyleableAttrs
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView
import fr.airweb.lestaxisbleus.R

/**
 * View that displays the user name and photo.
 */
class UserNamePhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * The child views are looked up lazily, after inflation. The text view uses a nullable cast,
     * so a layout without text_name is tolerated, while the photo view is cast as required.
     */
    private val profileImageView: UserPhotoImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.image_profile) as UserPhotoImageView
    }
    private val textName: TextView? by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.text_name) as? TextView
    }

    /**
     * Assigning a user rebinds at once. Assigning null leaves the previous name and photo on
     * screen.
     */
    var user: User2? = null
        set(user) {
            field = user
            bindUser()
        }

    init {
        readAttributes(attrs)
    }

    /**
     * Bind user to the view fields.
     */
    private fun bindUser() {
        val u = user
        if (u != null) {
            textName?.text = if (u == ApplicationStateCache.getPassenger()) resources.getString(R.string.generic_you) else u.firstName
            profileImageView.setUser(u)
        }
    }

    private fun readAttributes(attrs: AttributeSet?) {
        if (!isInEditMode) {
            val arr = context.theme.obtainStyledAttributes(attrs, StyleableAttrs.UserNamePhotoView, 0, 0)
            // Index 0 selects the layout variant, and index 1 is the photo size, where the default
            // of -1 keeps the layout's own size.
            val variant = arr.getInt(0, 0)
            val size = arr.getDimensionPixelSize(1, -1)
            arr.recycle()
            inflateLayout(size, variant)
        }
    }

    private fun inflateLayout(size: Int, variant: Int) {
        inflate(context, layoutResFor(variant), this)
        // Only a positive size overrides the photo's layout width and height. For example, 0 or -1
        // leaves the inflated dimensions as they are.
        if (size > 0) {
            profileImageView.layoutParams.width = size
            profileImageView.layoutParams.height = size
        }
    }

    /**
     * Variant 1 maps to the mini layout and 2 to the full one. Any other value, including the
     * default 0, uses the standard layout.
     */
    private fun layoutResFor(variant: Int) = when (variant) {
        1 -> R.layout.view_journey_user_profile_photoname_mini
        2 -> R.layout.view_journey_user_profile_photoname_full
        else -> R.layout.view_journey_user_profile_photoname
    }

    /**
     * Unlike inflateLayout, this applies any size without checking that it is positive.
     */
    fun setPhotoSize(size: Int) {
        profileImageView.layoutParams.height = size
        profileImageView.layoutParams.width = size
    }
}
