/*
 * Drives the small card on a login card page along two paths. Selecting the page slides the phone
 * layout up with an overshoot. Once the slide passes 80%, a one-shot reveal turns and shifts the
 * small card and enlarges and lowers the offer label. transformBackward instead ties the small
 * card's rotation and translation to the swipe progress. Both paths use smallCardView, so
 * bindViews must run first.
 */
package com.zalretro.passenger.ui.view.animation

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.util.animation.AppConfig.Defaults as AnimationDefaults
import fr.airweb.lestaxisbleus.R

/**
 * Animates the small card of the login card stack.
 */
open class SmallCardAnimator(phoneWidth: Int, cardWidth: Int) : LoginCardTransformer(phoneWidth, cardWidth) {
    /**
     * Read from resources on first access and cached afterwards. NONE mode does no locking, so the
     * first reads belong on one thread.
     */
    private val smallCardWidth: Float by lazy(LazyThreadSafetyMode.NONE) { ViewUtils.getDimen(R.dimen.login_small_card_width) }
    private val smallCardPadding: Float by lazy(LazyThreadSafetyMode.NONE) { ViewUtils.getDimen(R.dimen.login_small_card_padding) }
    private val smallCardDegree: Float by lazy(LazyThreadSafetyMode.NONE) { ViewUtils.getDimenValue(R.dimen.login_small_card_degree) }

    /**
     * Assigned in bindViews; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var smallCardView: View

    private var poolParallaxOffset: Int = R.dimen.login_pool_card_bg_parallax_offset
    private var poolMinButtonScale: Int = R.dimen.login_min_pool_button_scale_factor
    private var poolOptionsLabel: Int = R.string.booking_ride_options_pool

    override val phoneWidth: Int get() = poolParallaxOffset

    override val cardWidth: Int get() = poolMinButtonScale

    override val titleText: Int get() = poolOptionsLabel

    override fun bindViews(view: View) {
        super.bindViews(view)
        smallCardView = view.findViewById(R.id.card_second)
    }

    override fun onPageSelected() {
        super.onPageSelected()
        isEnabled = true
        animateSlideIn()
        startIntroAnimation()
    }

    /**
     * Slides the phone layout up into place and starts the card reveal near the end of the slide.
     */
    private fun animateSlideIn() {
        // Ensure start position
        phoneLayout.translationY = phoneHeight + cardPadding

        // The target is the start minus phoneHeight. With phoneHeight 1000 and cardPadding 20, the
        // layout moves from 1020 to 20, passing beyond 20 during the overshoot before it settles.
        val slideInAnimator = ObjectAnimator.ofFloat(phoneLayout, View.TRANSLATION_Y,
                phoneLayout.translationY - phoneHeight)
        slideInAnimator.duration = AnimationDefaults.slideInDuration
        slideInAnimator.interpolator = OvershootInterpolator(overshootValue)
        slideInAnimator.startDelay = AnimationDefaults.slideInDelay
        slideInAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            private var previous = 0.0f
            private var startedCardAnimation = false

            override fun onAnimationUpdate(animation: ValueAnimator) {
                val progress = animation.animatedFraction

                // previous holds the highest fraction seen so far. Any frame below that peak, as
                // when the overshoot falls back, clears emptyView's background.
                if (progress < previous) {
                    emptyView.setBackgroundColor(Color.TRANSPARENT)
                }
                previous = Math.max(previous, progress)

                // The reveal starts on the first frame past 0.8, so it overlaps the last fifth of
                // the slide. The flag keeps later frames from starting it again.
                if (progress > 0.8f && !startedCardAnimation) {
                    animateCardReveal()
                    startedCardAnimation = true
                }
            }
        })
        slideInAnimator.start()
    }

    /**
     * Rotates the small card and moves it aside, then scales and moves the offer button.
     */
    private fun animateCardReveal() {
        val rotateAnimator = ObjectAnimator.ofFloat(smallCardView, View.ROTATION, 0.0f, smallCardDegree)
        // The card moves right by its width plus padding and down by the padding while it turns to
        // smallCardDegree. Only the downward move decelerates.
        val translateXAnimator = ObjectAnimator.ofFloat(smallCardView, View.TRANSLATION_X, 0.0f, smallCardWidth + smallCardPadding)
        val translateYAnimator = ObjectAnimator.ofFloat(smallCardView, View.TRANSLATION_Y, 0.0f, smallCardPadding)
        translateYAnimator.interpolator = DecelerateInterpolator()

        val offerButtonXAnimator = ObjectAnimator.ofFloat(offerLabel, View.SCALE_X, 1.0f, maxButtonScaleFactor)
        val offerButtonYAnimator = ObjectAnimator.ofFloat(offerLabel, View.SCALE_Y, 1.0f, maxButtonScaleFactor)
        val offerButtonTranslationYAnimator = ObjectAnimator.ofFloat(offerLabel, View.TRANSLATION_Y, 0.0f, btnScaleOffset)

        // The offer label's three animators share revealDelay, so its scaling and drop begin
        // together.
        offerButtonXAnimator.startDelay = AnimationDefaults.revealDelay
        offerButtonYAnimator.startDelay = AnimationDefaults.revealDelay
        offerButtonTranslationYAnimator.startDelay = AnimationDefaults.revealDelay

        playAnimators(AnimationDefaults.revealDuration, rotateAnimator, translateXAnimator, translateYAnimator,
                offerButtonXAnimator, offerButtonYAnimator, offerButtonTranslationYAnimator)
    }

    override fun transformBackward(progress: Float, position: Int) {
        super.transformBackward(progress, position)
        // Progress goes through clampProgress with 2.0 before it moves the card. The separator
        // width and the transparent background are reapplied on every call.
        updateSmallCard(clampProgress(progress, 2.0f))
        setLineWidth(separatorLineWidth)
        emptyView.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Moves the small card along with the swipe progress.
     */
    protected fun updateSmallCard(progress: Float) {
        // Animate forward and backward: rotation, translationX and translationY
        animateRotation(smallCardView, progress, smallCardDegree, 0.0f)
        animateTranslationX(smallCardView, progress, smallCardWidth + smallCardPadding, 0.0f)
        // The end values run from the reveal's targets back to 0. Only the vertical move routes
        // progress through interpolate.
        animateTranslationY(smallCardView, interpolate(progress), smallCardPadding, 0.0f)
    }
}
