/*
 * Drives a location-permission page in a paged card flow. bindViews looks up the map background,
 * the dot layout and the button, styles the button from the current permission and scales the
 * dots' margins. Swipes fade the background, slide the dots and, only while isEnabled, fade and
 * scale the button. onPageSelected pops the button in. bindViews must run first, because every
 * view field is lateinit.
 */
package com.zalretro.passenger.ui.view.animation

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalretro.common.model.Permission
import com.zalretro.common.util.PermissionHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.util.animation.AppConfig
import fr.airweb.lestaxisbleus.R
import me.grantland.widget.AutofitHelper

class LocationCard(width: Int, height: Int) : BasePageTransformer(width, height) {
    private val dotParallaxOffset by lazy(LazyThreadSafetyMode.NONE) {
        ViewUtils.getDimen(R.dimen.login_classic_card_bg_parallax_offset)
    }

    private val locationViewScaleFactor by lazy(LazyThreadSafetyMode.NONE) {
        ViewUtils.getDimenValue(R.dimen.login_scale_location_dots_factory)
    }

    private val locationMapViewScaleFactor by lazy(LazyThreadSafetyMode.NONE) {
        ViewUtils.getDimenValue(R.dimen.login_scale_location_factory)
    }

    /**
     * Built from locationButton on first access, which is the setMinTextSize call made after
     * locationButton is assigned. Reading it earlier would throw, since the lateinit field would
     * still be unset.
     */
    private val titleAutofitHelper by lazy(LazyThreadSafetyMode.NONE) {
        AutofitHelper.create(locationButton)
    }

    private lateinit var background: ImageView
    private lateinit var dotLayout: RelativeLayout
    private lateinit var locationButton: TextView
    private lateinit var animatedView: View
    private lateinit var context: Context

    override fun bindViews(view: View) {
        context = view.context
        background = view.findViewById(R.id.map_location)
        dotLayout = view.findViewById(R.id.dot_layout)
        locationButton = view.findViewById(R.id.enable_location_button)

        // Style the location button
        styleLocationButton(locationButton, !hasLocationPermission())

        // Scale margins for dotLayout child views
        scaleDotMargins()

        // Configure autofit helper
        val minTextSize = ViewUtils.getDimenValue(R.dimen.login_card_title_min_text_size)
        titleAutofitHelper.setMinTextSize(minTextSize)
        // The button is also the view that transformForward and animateIn animate, so it is made
        // visible even when styled as inactive.
        animatedView = locationButton
        animatedView.visibility = View.VISIBLE
    }

    /**
     * bindViews passes the negated permission check, so the button is active only while location
     * permission is missing. When active it has an aqua fill and its click reaches callback's
     * onReset. Otherwise it turns grey and loses its listener. Inside apply, background is the
     * button's own drawable, not the card's map image.
     */
    private fun styleLocationButton(button: TextView, enabled: Boolean) {
        if (enabled) {
            button.apply {
                setTextColor(ViewUtils.getColor(R.color.white))
                setBackgroundResource(R.drawable.button_rounded_filled_aqua)
                setOnClickListener { notifyCallback() }
            }
        } else {
            button.apply {
                setTextColor(ViewUtils.getColor(R.color.greyish_brown_light))
                background = null
                setOnClickListener(null)
            }
        }
    }

    /**
     * Multiplies every child's margins by both factors, e.g. a 20 px margin with 0.8 and 1.5
     * becomes 24. The change is made in place, so a second bindViews compounds it. A child without
     * MarginLayoutParams makes the cast throw.
     */
    private fun scaleDotMargins() {
        for (i in 0 until dotLayout.childCount) {
            val view = dotLayout.getChildAt(i)
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            applyScaledMargins(params, locationViewScaleFactor * locationMapViewScaleFactor)
        }
    }

    private fun applyScaledMargins(params: ViewGroup.MarginLayoutParams, factor: Float) {
        // toInt truncates, so a 7 px margin at factor 0.5 becomes 3.
        params.setMargins(
            (params.leftMargin * factor).toInt(),
            (params.topMargin * factor).toInt(),
            (params.rightMargin * factor).toInt(),
            (params.bottomMargin * factor).toInt()
        )
    }

    override fun transformForward(position: Float, width: Int) {
        super.transformForward(position, width)

        val alphaPosition = clampProgress(position, 1f)

        animateAlpha(background, alphaPosition, 0f, 1f)
        // The dots' progress is clamped with 1.5 instead of the 1 used for the background and
        // button.
        animateTranslationX(dotLayout, clampProgress(position, 1.5f), dotParallaxOffset, 0f)

        if (isEnabled) {
            animateAlpha(animatedView, alphaPosition, 0f, 1f)
            animateScaleX(animatedView, alphaPosition, 0f, 1f)
            animateScaleY(animatedView, alphaPosition, 0f, 1f)
        } else {
            // While disabled, the button stays hidden throughout the swipe.
            animatedView.alpha = 0f
        }
    }

    override fun onPageSelected() {
        super.onPageSelected()
        animateIn(true)
    }

    /**
     * With animate false the button is only made visible, and its alpha and scale stay where
     * transformForward left them, possibly 0. With true, it grows from half size while fading in.
     */
    fun animateIn(animate: Boolean) {
        animatedView.visibility = View.VISIBLE

        if (animate) {
            val btnScaleX = ObjectAnimator.ofFloat(
                animatedView,
                View.SCALE_X,
                0.5f,
                1f
            )
            val btnScaleY = ObjectAnimator.ofFloat(
                animatedView,
                View.SCALE_Y,
                0.5f,
                1f
            )
            val alpha = ObjectAnimator.ofFloat(
                animatedView,
                View.ALPHA,
                0f,
                1f
            )

            playAnimators(
                AppConfig.Defaults.locationDuration(),
                btnScaleX,
                btnScaleY,
                alpha
            )
        }
    }

    fun notifyCallback() {
        // Does nothing when no callback is set.
        callback?.onReset()
    }

    private fun hasLocationPermission(): Boolean {
        return PermissionHelper.allPermissionsGranted(arrayOf(Permission.LOCATION))
    }
}
