package com.zalretro.passenger.ui.view.imageview

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import com.zalretro.common.model.User2 as User
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.model.Dimensions
import com.zalretro.passenger.model2.Driver
import com.zalretro.passenger.util.DrawableUtils
import com.zalretro.passenger.util.UrlSigner
import fr.airweb.lestaxisbleus.R

/**
 * An ImageView for Users that automatically generates URLs for profile photos.
 *
 *
 *
 * This view defines the behavior to load User images by requesting signed URLs.
 *
 *
 *
 * This view has attributes that can be defined through XML or that can be programmatically
 * controlled. Please see the *UserPhotoImageView* styleable attributes.
 */
class UserPhotoImageView : UrlImageView {

    /**
     * This holds a color resource id, not a color value. CircleDrawable resolves it when a bitmap
     * is wrapped.
     */
    var borderColor = R.color.gray
        set(borderColor) {
            field = borderColor
        }

    /**
     * This holds a dimension resource id, resolved to pixels when a bitmap is wrapped.
     */
    var borderWidth = R.dimen.profile_avatar_border_width
        set(borderWidth) {
            field = borderWidth
        }

    var resDriver = R.drawable.profile_driver_283
        set(resDriver) {
            field = resDriver
        }

    var resOther = R.drawable.profile_other_283
        set(resOther) {
            field = resOther
        }

    var resMale = R.drawable.profile_man_283
        set(resMale) {
            field = resMale
        }

    var resFemale = R.drawable.profile_woman_283
        set(resFemale) {
            field = resFemale
        }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        //retrieving attributes from the given attrs
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        // In the layout editor the defaults are kept and no default image is set.
        if (isInEditMode)
            return

        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.UserPhotoImageView,
            0,
            0
        )
        // Indices follow the attribute order of the UserPhotoImageView styleable. Each one falls
        // back to the current value when the attribute is absent.
        borderColor = typedArray.getResourceId(0, borderColor)
        borderWidth = typedArray.getResourceId(1, borderWidth)

        resDriver = typedArray.getResourceId(2, resDriver)
        resOther = typedArray.getResourceId(3, resOther)
        resMale = typedArray.getResourceId(4, resMale)
        resFemale = typedArray.getResourceId(5, resFemale)
        typedArray.recycle()

        //after setting the attributes, we can proceed to set the default image.
        setDefaultUserImage(null)
    }

    /**
     * Every loaded bitmap is shown as a circle with the configured border.
     */
    override fun setBitmap(bitmap: Bitmap) {
        val drawable = CircleDrawable(bitmap, borderColor, ViewUtils.getDimen(borderWidth))
        setImageDrawable(drawable)
    }

    /**
     * Sets the default image for the receiving ImageView based on the user type.
     *
     * @param user
     * The user from which to extract the type.
     */
    private fun setDefaultUserImage(user: User?) {
        // Driver is checked before gender, so a driver always gets the driver image. A null user
        // or one with no matching gender gets resOther.
        val drawableId: Int = when {
            user is Driver -> resDriver
            user?.gender == User.Gender.MALE -> resMale
            user?.gender == User.Gender.FEMALE -> resFemale
            else -> resOther
        }

        val drawable = DrawableUtils.loadDrawable(drawableId)
        setImageDrawable(drawable)
    }

    //backup reference for the last user for checks along the job
    private var user: User? = null

    /**
     * Set the user as the owner of the image and set the corresponding URL
     * for this image based on the provided user.
     *
     * @param user
     * The user as the owner of this image.
     */
    fun setUser(user: User?) {
        // If there is no current user, set a default image until a new image is loaded
        if (this.user == null) {
            this.setDefaultUserImage(user)
        }

        val url = user?.profilePhotoURL
        // When the URL matches the stored user's, nothing reloads and this.user keeps the earlier
        // object.
        when {
            //we have no profile photo url
            url == null -> {
                // Setting mUrl to null clears the image, so the default has to be set after it.
                mUrl = null
                this.setDefaultUserImage(user)
            }

            //different profile photo urls
            url != this.user?.profilePhotoURL -> {
                // The default goes up first so the previous user's photo is not shown while the
                // new one loads.
                setDefaultUserImage(user)
                mUrl = UrlSigner.sign(url, squareImageOptions)
            }

            //same profile photo url, skip
            else -> return
        }
        //sets the new user
        this.user = user
    }

    override fun onError(url: String) {
        // Forgetting the user makes the next setUser call with the same photo URL load it again
        // instead of being skipped.
        if (user?.profilePhotoURL?.equals(url) == true) {
            user = null
        }
    }

    companion object {
        /**
         * Options for square thumbnails.
         */
        private val squareImageOptions by lazy(LazyThreadSafetyMode.NONE) {
            // Both sides use the profile photo size.
            Dimensions(size = UrlImageView.size)
        }
    }
}
