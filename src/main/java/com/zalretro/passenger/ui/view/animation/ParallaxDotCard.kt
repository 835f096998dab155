/*
 * Layers parallax motion of a phone image, background and two dots over LoginCardTransformer. On
 * first selection (offsetDistance 0) the dots are hidden and the phone slides up with an
 * overshoot. Near the end of that slide, the offer label scales up and the dots fade back in.
 * Later selections only replay the label animation. Forward swipes are ignored while
 * offsetDistance is 0.
 */
package com.zalretro.passenger.ui.view.animation

import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.util.animation.AppConfig
import fr.airweb.lestaxisbleus.R
import kotlin.math.max

class ParallaxDotCard(width: Int, height: Int) : LoginCardTransformer(width, height) {

    private val dotParallaxOffset by lazy(LazyThreadSafetyMode.NONE) {
        ViewUtils.getDimen(R.dimen.login_classic_card_dot_parallax_offset)
    }
    private val minDotScale by lazy(LazyThreadSafetyMode.NONE) {
        ViewUtils.getDimenValue(R.dimen.login_classic_card_dot_scale_min)
    }

    private lateinit var dotLeft: ImageView
    private lateinit var dotRightBottom: ImageView
    private lateinit var dotLayout: View

    /**
     * These overrides hold resource identifiers, not pixel sizes or text, for the base class.
     */
    override var phoneWidth: Int = R.dimen.login_classic_card_bg_parallax_offset
    override var cardWidth: Int = R.dimen.login_min_classic_button_scale_factor
    override var titleText: Int = R.string.booking_ride_options_classic

    override fun bindViews(view: View) {
        super.bindViews(view)
        dotLeft = view.findViewById(R.id.dot_left)
        dotRightBottom = view.findViewById(R.id.dot_right_bottom)
        dotLayout = view.findViewById<RelativeLayout>(R.id.dot_layout)
    }

    /**
     * Does not call super, so forward motion is only what follows. Only dotLeft scales here, while
     * transformBackward scales both dots.
     */
    override fun transformForward(position: Float, width: Int) {
        // Nothing moves while the card has no offset distance
        if (offsetDistance == 0) return

        val clampedPosition = clampProgress(position, 1.5f)

        animateTranslationX(dotLayout, clampedPosition, dotParallaxOffset, 0f)
        animateTranslationX(background, clampedPosition, dotParallaxOffset, 0f)
        animateRotation(phoneLayout, clampedPosition, phoneDegree, 0f)
        animateScaleX(dotLeft, clampedPosition, minDotScale, 1f)
        animateScaleY(dotLeft, clampedPosition, minDotScale, 1f)

        // The offer label follows the swipe only when enabled
        if (isEnabled) {
            animateOfferLabelOut(clampedPosition)
        } else {
            // A disabled label rests at minimum scale with no lift, the same state animateButtons
            // starts from.
            offerLabel.scaleX = minButtonScaleFactor
            offerLabel.scaleY = minButtonScaleFactor
            offerLabel.translationY = 0f
        }
    }

    override fun onPageSelected() {
        super.onPageSelected()

        // offsetDistance 0 marks the first showing. The card is enabled before the intro
        // animations begin.
        if (offsetDistance == 0) {
            hideDots()
            isEnabled = true
            animateTranslationIn()
            startIntroAnimation()
        } else {
            animateButtons()
        }
    }

    private fun hideDots() {
        background.alpha = 0f
        dotLayout.alpha = 0f

        // Assigning layoutParams back, instead of only editing width, makes the view request
        // layout so the zero width takes effect.
        val layoutParams = lineView.layoutParams
        layoutParams.width = 0
        lineView.layoutParams = layoutParams
    }

    override fun transformBackward(position: Float, width: Int) {
        super.transformBackward(position, width)

        val clampedPosition = clampProgress(position, 2f)

        animateTranslationX(dotLayout, clampedPosition, 0f, -dotParallaxOffset)

        arrayOf(dotLeft, dotRightBottom).forEach { dots ->
            animateScaleX(dots, clampedPosition, 1f, minDotScale)
            animateScaleY(dots, clampedPosition, 1f, minDotScale)
        }
    }

    private fun animateTranslationIn() {
        // The phone starts one phoneHeight plus cardPadding below its place and moves up by
        // phoneHeight. For example, height 400 and padding 24 start it at 424 and end it at 24.
        phoneLayout.translationY = phoneHeight + cardPadding

        var lastFraction = 0f
        var hasTriggeredCallback = false

        ObjectAnimator.ofFloat(
            phoneLayout,
            View.TRANSLATION_Y,
            phoneLayout.translationY - phoneHeight
        ).apply {
            duration = AppConfig.Defaults.translationDuration()
            interpolator = OvershootInterpolator(overshootValue)
            startDelay = AppConfig.Defaults.startDelay()

            // animatedFraction is the interpolated value, so the overshoot carries it past 1 and
            // back. lastFraction keeps the highest value seen, so any fraction below it means the
            // swing-back has started. From then on, every frame sets the empty view transparent.
            addUpdateListener { animation ->
                val fraction = animation.animatedFraction

                // A smaller fraction means the overshoot is swinging back
                if (fraction < lastFraction) {
                    emptyView.setBackgroundColor(Color.TRANSPARENT)
                }

                // The fraction stays above 0.95 over several frames, so the flag makes the label
                // and dot animations start once, just before the slide settles.
                if (fraction > 0.95f && !hasTriggeredCallback) {
                    hasTriggeredCallback = true
                    animateButtons()
                    fadeInDotLayout()
                }
                lastFraction = max(lastFraction, fraction)
            }
            start()
        }
    }

    private fun animateButtons() {
        // Scales the offer label from its minimum to maximum factor while lifting it by
        // btnScaleOffset, all three over the buttons duration.
        val btnScaleX = ObjectAnimator.ofFloat(
            offerLabel,
            View.SCALE_X,
            minButtonScaleFactor,
            maxButtonScaleFactor
        )
        val btnScaleY = ObjectAnimator.ofFloat(
            offerLabel,
            View.SCALE_Y,
            minButtonScaleFactor,
            maxButtonScaleFactor
        )
        val translateY = ObjectAnimator.ofFloat(
            offerLabel,
            View.TRANSLATION_Y,
            0f,
            btnScaleOffset
        )

        playAnimators(
            AppConfig.Defaults.buttonsDuration(),
            btnScaleX,
            btnScaleY,
            translateY
        )
    }

    private fun fadeInDotLayout() {
        // A ViewPropertyAnimator starts on its own, so no start call is needed.
        dotLayout.animate()
            .alpha(1f)
            .setDuration(AppConfig.Defaults.fadeDuration())
            .setStartDelay(AppConfig.Defaults.startDelay())
    }
}
