/*
 * Drives a login card page as the pager scrolls. Once bindViews has looked up the inflated views
 * and set their starting state, each backward transform turns the offset into one progress value.
 * That value rotates the phone layout, shrinks and moves the offer label, and slides the
 * background left. Subclasses supply the title and two dimension resources, and may call the intro
 * animation or the reverse label animation themselves. The views are lateinit, so bindViews must
 * run (through attach) before any transform or animation helper.
 */
package com.zalretro.passenger.ui.view.animation

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.util.animation.AppConfig
import fr.airweb.lestaxisbleus.R
import kotlin.LazyThreadSafetyMode.NONE
import me.grantland.widget.AutofitHelper

abstract class LoginCardTransformer(layoutRes: Int,
                                    offsetDistance: Int)
    : BasePageTransformer(layoutRes, offsetDistance) {

    // String resource of the card title
    abstract val titleText: Int

    // Dimension resource of the background offset
    abstract val phoneWidth: Int

    // Dimension resource of the minimum button scale factor
    abstract val cardWidth: Int

    /**
     * Loaded lazily without locking, so first access must stay on one thread; lazy also defers the
     * resource read until after construction.
     */
    protected val phoneHeight: Float by lazy(NONE) { ViewUtils.getDimen(R.dimen.login_phone_height) }

    protected val cardPadding: Float by lazy(NONE) { ViewUtils.getDimen(R.dimen.login_card_bottom_padding) }

    protected val overshootValue: Float by lazy(NONE) { ViewUtils.getDimenValue(R.dimen.login_overshoot_value) }

    protected val separatorLineWidth: Int by lazy(NONE) { ViewUtils.getDimenPixelSize(R.dimen.login_separator_width) }

    protected val btnScaleOffset: Float by lazy(NONE) { ViewUtils.getDimen(R.dimen.login_btn_scale_offset) }

    protected val maxButtonScaleFactor: Float by lazy(NONE) {
        ViewUtils.getDimenValue(R.dimen.login_max_button_scale_factor)
    }

    /**
     * Read from the cardWidth resource; lazy keeps the subclass's abstract value from being read
     * while the base constructor runs.
     */
    protected val minButtonScaleFactor: Float by lazy(NONE) { ViewUtils.getDimenValue(cardWidth) }

    protected val phoneDegree: Float by lazy(NONE) { ViewUtils.getDimenValue(R.dimen.login_phone_card_degree) }

    /**
     * Read from the phoneWidth resource and used as the distance the background slides left.
     */
    protected val backgroundOffset: Float by lazy(NONE) { ViewUtils.getDimen(phoneWidth) }

    protected lateinit var phoneLayout: RelativeLayout

    protected lateinit var offerLabel: TextView

    protected lateinit var titleCard: TextView

    protected lateinit var background: ImageView

    protected lateinit var lineView: View

    protected lateinit var emptyView: View

    /**
     * Created on first use in bindViews, after titleCard is set; earlier access would throw on the
     * unset lateinit field.
     */
    private val titleAutofitHelper: AutofitHelper by lazy(NONE) { AutofitHelper.create(titleCard) }

    private val oferLabelAutofitHelper: AutofitHelper by lazy(NONE) { AutofitHelper.create(offerLabel) }

    override fun bindViews(view: View) {
        phoneLayout = view.findViewById<View>(R.id.phone_layout) as RelativeLayout
        offerLabel = view.findViewById<View>(R.id.offer_label) as TextView
        background = view.findViewById<View>(R.id.background) as ImageView
        titleCard = view.findViewById<View>(R.id.title_card) as TextView
        lineView = view.findViewById<View>(R.id.separate_view) as View
        emptyView = view.findViewById<View>(R.id.empty_space) as View

        // Starts the phone layout shifted by the card padding.
        phoneLayout.translationY = cardPadding
        titleCard.setText(titleText)

        val minTextSize = ViewUtils.getDimenValue(R.dimen.login_card_title_min_text_size)
        titleAutofitHelper.setMinTextSize(minTextSize)
        oferLabelAutofitHelper.setMinTextSize(minTextSize)
    }

    override fun transformBackward(offset: Float, position: Int) {
        super.transformBackward(offset, position)
        // A multiplier of 2 finishes the motion in the first half of the swipe: offset 0.3 gives
        // progress 0.6, and any offset from 0.5 up gives 1.
        val progress = clampProgress(offset, 2f)
        animatePhoneLayout(progress)
        animateOfferLabelIn(progress)
        animateBackground(progress)
    }

    protected fun setLineWidth(width: Int) {
        // Reassigning layoutParams, not just changing the width, makes the view lay out again with
        // the new width.
        lineView.layoutParams = lineView.layoutParams.apply { this.width = width }
    }

    protected fun startIntroAnimation() {
        // Grows the separator from 0 to its full width while the background fades in; this set
        // bypasses playAnimators, so isEnabled stays unchanged.
        val valueAnimator = ValueAnimator.ofInt(0, separatorLineWidth)
        valueAnimator.addUpdateListener { animation -> setLineWidth(animation.animatedValue as Int) }

        val alphaAnimator = ObjectAnimator.ofFloat(background, View.ALPHA, 0f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(alphaAnimator, valueAnimator)
        animatorSet.duration = AppConfig.Defaults.animationDuration()
        animatorSet.startDelay = AppConfig.Defaults.animationStartDelay
        animatorSet.start()
    }

    protected fun animatePhoneLayout(progress: Float) {
        animateRotation(phoneLayout, progress, 0f, phoneDegree)
    }

    protected fun animateBackground(progress: Float) {
        animateTranslationX(background, progress, 0f, -backgroundOffset)
    }

    protected fun animateOfferLabelIn(progress: Float) {
        // At progress 0 the label is at the maximum scale and shifted by btnScaleOffset; at
        // progress 1 it is at the minimum scale and back in place.
        animateScaleX(offerLabel, progress, maxButtonScaleFactor, minButtonScaleFactor)
        animateScaleY(offerLabel, progress, maxButtonScaleFactor, minButtonScaleFactor)
        animateTranslationY(offerLabel, progress, btnScaleOffset, 0f)
    }

    protected fun animateOfferLabelOut(progress: Float) {
        // Exact reverse of animateOfferLabelIn for the same progress.
        animateScaleX(offerLabel, progress, minButtonScaleFactor, maxButtonScaleFactor)
        animateScaleY(offerLabel, progress, minButtonScaleFactor, maxButtonScaleFactor)
        animateTranslationY(offerLabel, progress, 0f, btnScaleOffset)
    }

}
