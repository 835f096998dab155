package com.zalretro.passenger.ui.view.imageview

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.ImageView
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.config.AppSettings
import com.zalretro.passenger.model.Dimensions
import com.zalretro.passenger.util.UrlSigner
import com.zalretro.passenger.util.shared.ImageCache

/**
 * An ImageView that displays Bitmaps generated from the URL set on it.
 *
 *
 * When a new URL is set, a task is issued to replace the current Bitmap in the ImageView. The
 * [ImageCache] is internally used to manage the bitmap loading.
 *
 * @see ImageCache
 */
open class UrlImageView : ImageView,
    ImageCache.LoadListener {

    /**
     * Every assignment starts a new load, even when the URL is unchanged. Null clears the image
     * instead.
     */
    protected var mUrl: String? = null
        set(rawUrl) {
            field = rawUrl
            if (rawUrl == null) {
                setImageBitmap(null)
            } else {
                ImageCache.loadBitmap(context, rawUrl, this)
            }
        }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    /**
     * Initializes this view.
     */
    private fun init() {
        // Fit the image inside the view, centered
        scaleType = ScaleType.FIT_CENTER
    }

    /**
     * Sets the provided Bitmap in the ImageView.
     */
    open fun setBitmap(bitmap: Bitmap) {
        // Subclasses override this to wrap the bitmap before it is displayed.
        setImageBitmap(bitmap)
    }

    /**
     * Invoked when the image referenced by the URL have been loaded and its Bitmap
     * is ready to be shown.
     */
    override fun onLoaded(loadedUrl: String, bitmap: Bitmap) {
        // Loads finish asynchronously and may arrive after the URL has changed. Only the result
        // for the current URL is shown, and stale ones are dropped.
        if (bitmap != null && loadedUrl == mUrl) {
            setBitmap(bitmap)
        }
    }

    /**
     * Invoked when the image referenced by the URL could not be loaded.
     */
    override fun onError(loadedUrl: String) = Unit

    /**
     * Set a new remote URL for this image. This method transforms the provided remote
     * URL to generate a new URL, as defined in [UrlSigner].
     */
    fun setUrl(rawUrl: String?) {
        // The raw URL is signed with a height-only resize before loading. A null raw URL is handed
        // to the signer as is.
        mUrl = UrlSigner.sign(rawUrl, heightImageOptions)
    }

    /**
     * Set a new URL for this image that will be pointed directly instead of using
     * the url signing method provided in [UrlSigner].
     */
    fun setDirectUrl(rawUrl: String?) {
        mUrl = rawUrl
    }

    companion object {
        /**
         * The width and height profile photos are resized to.
         */
        @JvmStatic
        protected val size by lazy(LazyThreadSafetyMode.NONE) {
            val context = SplytApplication.instance
            AppSettings.profilePhotoSize(context )
        }

        /**
         * Options to generate URLs with a height resize.
         */
        private val heightImageOptions by lazy(LazyThreadSafetyMode.NONE) {
            // Only the height is constrained to the profile photo size; the width stays null.
            Dimensions(
                width = null, height = size
            )
        }
    }
}
