/*
 * Subclasses fill a fixed layout only through overridable hooks: unregisterEventBus gives the
 * title and getPoolOfferListener the message, while other hooks give button labels, visibility,
 * the icon and the click actions. notifyDelegatesInit binds the views and click listeners, and
 * notifyDelegatesReady, which has to run after it, copies the hook values into them. Analytics
 * screen ids are sent on resume and on back press only when a subclass sets them, with -1 meaning
 * none.
 */
package com.zalretro.passenger.ui.fragment.notifier

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.common.util.getDimenPixelSize
import com.zalretro.common.util.setVisibleOrGone
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView
import com.zalretro.passenger.util.PriceFormatter
import com.zalretro.passenger.util.RideHelper
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

// NotifierFragment: fragment that shows a notifier with an icon, a title, a message and confirm/cancel buttons
abstract class NotifierFragment : BasePassengerFragment() {

    /**
     * Every text hook returns this by default, so a subclass that leaves one of them unchanged
     * shows this literal on screen.
     */
    private val placeholder = "Need to input"

    private var cancelView: TextView? = null
    private var titleView: TextView? = null
    private var confirmButton: Button? = null
    private var contentView: TextView? = null
    /**
     * Both icon views are lateinit and only set in notifyDelegatesInit; reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var imageIcon: ImageView
    private lateinit var iconViewContainer: ViewGroup

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)
        cancelView = findTextView(R.id.fragment_notifier_cancel)
        titleView = findTextView(R.id.fragment_notifier_title)
        confirmButton = findButton(R.id.fragment_notifier_confirm)
        contentView = findTextView(R.id.fragment_notifier_content)
        // The as? cast followed by !! throws NullPointerException if the layout has no view with
        // this id or the view is not an ImageView.
        imageIcon = (onPositiveClicked.findViewById<View>(R.id.image_cancel_icon) as? ImageView)!!
        iconViewContainer = (onPositiveClicked.findViewById<View>(R.id.view_icon_container) as? ViewGroup)!!
        cancelView?.setOnClickListener { onCancelClicked() }
        confirmButton?.setOnClickListener { onConfirmClicked() }
        cancelView?.apply { paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG }
    }

    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()

        contentView?.text = getPoolOfferListener()
        titleView?.text = unregisterEventBus()
        // Visibility and label come from the same hook, and the label is set only when the button
        // is shown.
        confirmButton?.setVisibleOrGone(shouldShowConfirmButton())
        if (shouldShowConfirmButton()) {
            confirmButton?.text = getConfirmText()
        }

        cancelView?.setVisibleOrGone(shouldShowCancelButton())
        if (shouldShowCancelButton()) {
            cancelView?.text = getCancelText()
        }

        val drawableRes = getIconResId()
        // Any positive id counts as a drawable, so the default -1 (and 0) falls through to the
        // custom view branch.
        if (drawableRes > 0) {
            imageIcon.setImageResource(drawableRes)
        } else {
            // Without a drawable, an optional custom icon view is shown instead
            ensureArguments()?.let { iconViewContainer.addView(it) }
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_notifier

    protected open fun onCancelClicked() {}

    protected open fun onConfirmClicked() {}

    open fun shouldShowCancelButton(): Boolean = false

    open fun shouldShowConfirmButton(): Boolean = true

    open fun getIconResId(): Int = -1

    protected open fun getScreenEventId(): Int = -1

    protected open fun getRetryEventId(): Int = -1

    open fun ensureArguments(): View? {
        return null
    }

    open fun unregisterEventBus(): String {
        return placeholder
    }

    open fun getPoolOfferListener(): String {
        return placeholder
    }

    open fun getConfirmText(): String {
        return placeholder
    }

    open fun getCancelText(): String {
        return placeholder
    }

    /**
     * Builds a square passenger photo whose side length comes from a dimension resource, with
     * FrameLayout params, so it can serve as the custom view that ensureArguments returns.
     */
    protected fun createUserPhoto(dimensionRes: Int, passenger: Passenger?): View {
        val photo = UserPhotoImageView(activity)
        val size = getDimenPixelSize(dimensionRes)
        photo.setUser(passenger)
        photo.layoutParams = FrameLayout.LayoutParams(size, size)
        return photo
    }

    protected fun formatAmount(amount: Int, currencyCode: String?): String {
        // Uses the currency matching currencyCode, or the current currency when
        // getCurrencyWithCode returns null.
        val currency = RideHelper.getCurrencyWithCode(currencyCode) ?: RideHelper.getCurrentCurrency()
        return PriceFormatter.formatAmount(amount, currency)
    }

    override fun onResume() {
        super.onResume()
        // -1 is the hook's default and means this screen is not tracked.
        if (getScreenEventId() != -1) {
            AnalyticsTracker.trackScreen(getScreenEventId())
        }
    }

    override fun onBackPressed(hasToast: Boolean): Boolean {
        if (getRetryEventId() != -1) {
            AnalyticsTracker.trackScreen(getRetryEventId())
        }
        return super.onBackPressed(hasToast)
    }
}
