/*
 * Drives a matching card: it fills the header, the price and time row and the payment box, and
 * lets the user switch payment method, car type and pricing from dialogs. Every selection builds a
 * fresh ChoiceConfiguration from the booking type and the listener's settings, then checks
 * permission. If the choice is permitted, it is applied through AppConfig or PaymentTypeUtil and
 * refresh() redraws the card; if not, a permission dialog is shown and its result either refreshes
 * or posts a PaymentChosen event with no configuration. refresh() redraws the payment view, then
 * pricing, then car, and then posts a Paused event on the default EventBus. HeaderHolder and
 * PriceTimeHolder own the sub-views, and PriceTimeHolder shrinks the price text once the row width
 * is known.
 */
package com.zalretro.passenger.ui.view.matching.action

import android.app.Activity
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.zalretro.common.model.User2 as User
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.ride.events.RideEvents as MatchingEvents
import com.zalretro.passenger.model.partner.CarType as CarOption
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.booking.types.CarType as FeatureCarType
import com.zalretro.passenger.booking.types.PricingType as FeaturePricingType
import com.zalretro.passenger.booking.types.JourneyType
import com.zalretro.passenger.booking.types.PaymentType
import com.zalretro.passenger.booking.types.TypeKind
import com.zalretro.passenger.booking.types.TypedName
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.ui.activity.payment.PaymentAddActivity
import com.zalretro.passenger.ui.fragment.dialog.PaymentPermissionChangeDialog as PaymentMethodPicker
import com.zalretro.passenger.ui.fragment.dialog.DialogFactory
import com.zalretro.passenger.ui.fragment.dialog.choice.CarTypeDialog
import com.zalretro.passenger.ui.fragment.dialog.choice.ChoiceDialog
import com.zalretro.passenger.ui.fragment.dialog.choice.PaymentTypeDialog
import com.zalretro.passenger.ui.fragment.dialog.choice.PricingTypeDialog
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView
import com.zalretro.passenger.ui.view.matching.ChoiceSelectorView
import com.zalretro.passenger.ui.view.matching.callback.MatchCard
import com.zalretro.passenger.ui.view.matching.model.Match
import com.zalretro.passenger.ui.view.matching.model.MatchKind
import com.zalretro.passenger.ui.view.payment.PaymentMethodViewHolder
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.PaymentTypeUtil
import com.zalretro.passenger.util.StringResolver
import com.zalretro.passenger.util.DateFormats
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R
import java.util.Date
import java.util.Locale
import kotlin.LazyThreadSafetyMode

/**
 * showActionButton selects between two modes. When it is true, the action button runs
 * onClickAction directly and the close button, notifications button and choice selectors are left
 * unbound. When it is false, the click goes through card.fold and the selectors are wired and
 * refreshed on bind.
 */
abstract class AbstractMatchingCard<T : Match, C : MatchCard<T>>(
    frame: View, card: C, val showActionButton: Boolean
) : MatchActionHolder<T, C>(frame, card), PaymentMethodPicker.PaymentMethodListener {

    protected val header: HeaderHolder = HeaderHolder(frame.findViewById(R.id.header))
    /**
     * createPriceTimeHolder is open and is called while this constructor runs, so an override
     * executes before the subclass's own property initializers have run.
     */
    protected val priceTimeHolder = createPriceTimeHolder(frame.findViewById(R.id.price_time_frame))
    private val paymentBox: View = frame.findViewById<View>(R.id.payment_box)
    private val paymentView = PaymentMethodViewHolder(paymentBox)
    /**
     * LazyThreadSafetyMode.NONE does no locking, so this value is built on its first read in
     * isActionButtonShown and must be read from one thread.
     */
    private val actionButtonState = lazy(LazyThreadSafetyMode.NONE) { FoldedButtonFlag() }
    protected val confirmButton = frame.findViewById<TextView>(R.id.matching_card_confirm).apply {
        setText(R.string.booking_splyt_match_offer)
        setOnClickListener(B2Closure(card))
    }
    private val pricingSelector = frame.findViewById<View>(R.id.matching_choice_selector_pricing) as? ChoiceSelectorView
    private val carSelector = frame.findViewById<View>(R.id.matching_choice_selector_car) as? ChoiceSelectorView
    /**
     * The action button listener reads this property at click time, so updateFacebookButton can
     * swap the action later without rebinding the listener.
     */
    protected var onClickAction: () -> Unit = NoOpAction
    private val onDefaultAction: () -> Unit = { card.matchAdapter.recycler.listener.onItemSelected(card) }
    /**
     * Both permission dialogs share this callback. A granted result redraws the card. A refused
     * one posts PaymentChosen with a null method and a null configuration.
     */
    private val onPermissionResult: (Boolean) -> Unit = {
        if (it) {
            refresh()
        } else {
            postConfigurationEvent(null)
        }
    }
    private val onFacebookLinkAction: () -> Unit = FacebookLinkAction(card)
    private val onFacebookShareAction: () -> Unit = ShareAction(card)
    private var closeButton: View? = null
    private var notificationsButton: View? = null

    /**
     * The close button, notifications button and selectors are bound only in the mode without the
     * action button. In the other mode those fields stay null.
     */
    init {
        if (!showActionButton) {
            closeButton = frame.findViewById(R.id.close)
            closeButton?.setOnClickListener(B2Closure2(card))
            notificationsButton = frame.findViewById(R.id.notifications)
            notificationsButton?.setOnClickListener(B2Closure3)
            bindChoiceClicks(card)
        }
        actionButton.setOnClickListener {
            if (showActionButton) {
                onClickAction()
            } else {
                card.fold(onClickAction)
            }
        }
        // With no selected payment method, the click goes straight to the add-payment screen. A
        // null pick inside the dialog does the same. Picking the method that is already selected
        // is ignored by this listener and does not dismiss the dialog.
        paymentBox.setOnClickListener {
            AnalyticsTracker.trackEvent(R.string.anl_event_classic_card_open_payment)
            val selected = getSelectedPayment()
            if (selected == null) {
                openPaymentAdd()
            } else {
                val dialog = PaymentTypeDialog()
                dialog.setListener(object : ChoiceDialog.Listener<PaymentMethod> {
                    override fun onSelected(thing: PaymentMethod?) {
                        if (thing == null) {
                            openPaymentAdd()
                        } else if (thing != getSelectedPayment()) {
                            dialog.dismiss()
                            selectChoiceFor(thing)
                            AnalyticsTracker.trackEvent(R.string.anl_event_classic_card_open_payment_select)
                        }
                    }
                })
                // This flag is true only when payment on board is allowed and the match kind is
                // classic. It is passed to the dialog together with the current method id.
                val uberStyle = ChoiceConfiguration.isAllowPaymentOnBoard &&
                        MatchKind.isClassic(card.matchData?.kind)
                dialog.showPaymentChoices(card.activity as AppCompatActivity, uberStyle, getPaymentMethodId())
            }
        }
    }

    private fun openPaymentAdd() {
        // 794 is the request code for the add-payment screen
        PaymentAddActivity.start(card.activity as Activity, 794)
    }

    private fun bindChoiceClicks(card: C) {
        carSelector?.visibility = View.VISIBLE
        pricingSelector?.visibility = View.VISIBLE
        carSelector?.setOnClickListener { showCarSelection(card) }
        pricingSelector?.setOnClickListener { showPricingSelection(card) }
    }

    /**
     * Payment and pricing are added before getAllowedCar, so the listed cars are the ones allowed
     * for the current payment and pricing. A null pick, or a car with no type, returns before the
     * analytics event. Picking the current car is still tracked. showChoices receives a second,
     * fresh configuration without those additions.
     */
    private fun showCarSelection(card: C) {
        val configuration = getSelectedConfiguration()
        configuration.addPaymentToConfiguration()
        configuration.addPricingToConfiguration()
        val carDialog = CarTypeDialog.forCars(configuration.getAllowedCar())
        carDialog.setListener(object : ChoiceDialog.Listener<CarOption> {
            override fun onSelected(thing: CarOption?) {
                val type = thing?.type ?: return
                if (type != configuration.selectedCar) {
                    selectChoice(type)
                }
                AnalyticsTracker.trackEvent(R.string.anl_event_classic_card_open_car_select)
            }
        })
        carDialog.showChoices(card.activity as AppCompatActivity, getSelectedConfiguration())
    }

    /**
     * Unlike the car picker, a null pick here still records the analytics event. Only a non-null
     * pricing that differs from the selected one goes through selectChoice.
     */
    private fun showPricingSelection(card: C) {
        val configuration = getSelectedConfiguration()
        configuration.addPaymentToConfiguration()
        val dialog = PricingTypeDialog.forPricing(configuration.selectedPricing)
        dialog.setListener(object : ChoiceDialog.Listener<FeaturePricingType> {
            override fun onSelected(thing: FeaturePricingType?) {
                if (thing != null && thing != configuration.selectedPricing) {
                    selectChoice(thing)
                }
                AnalyticsTracker.trackEvent(R.string.anl_event_classic_card_open_pricing_select)
            }
        })
        dialog.showChoices(card.activity as AppCompatActivity, getSelectedConfiguration())
    }

    protected open fun getSelectedPayment(): PaymentMethod? {
        return ChoiceConfiguration.paymentMethod
    }

    protected open fun getPaymentMethodType(): PaymentType? {
        return ChoiceConfiguration.getPaymentMethodType()
    }

    protected open fun getPaymentMethodId(): String? = getSelectedPayment()?.id

    private fun isActionButtonShown() = actionButtonState.value

    /**
     * Returns true and hides the action button only when the lazy flag is false, the card shows
     * the action button, and the listener reports loading. In every other case it leaves the
     * button untouched and returns false.
     */
    protected fun hideFacebookCard(): Boolean {
        if (!isActionButtonShown() && showActionButton && card.matchAdapter.recycler.listener.isLoading()) {
            actionButton.visibility = View.GONE
            return true
        } else {
            return false
        }
    }

    /**
     * The displayed method is replaced unless three things all hold: there is no selected method,
     * the type is ONLINE, and the booking is not POOL. In that case the previous display stays.
     * The box stays clickable only while no search runs. The method always returns true.
     */
    fun refreshPaymentView(): Boolean {
        val paymentMethod = getSelectedPayment()
        if (paymentMethod != null || getPaymentMethodType() != PaymentType.ONLINE ||
            getBookingType() == JourneyType.POOL) {
            paymentView.setPaymentMethod(paymentMethod)
        }
        setPaymentClickable(!isPricingDisabled())
        return true
    }

    /**
     * The triangle and line views follow clickability. The nullable lookups let layouts without
     * these views skip the step.
     */
    private fun setPaymentClickable(clickable: Boolean) {
        paymentBox.isClickable = clickable
        paymentBox.findViewById<View?>(R.id.matching_inner_frame_payment_triangle)?.apply {
            ViewUtils.setVisibleOrGone(this, clickable)
        }
        paymentBox.findViewById<View?>(R.id.matching_inner_frame_payment_line)?.apply {
            ViewUtils.setVisibleOrGone(this, clickable)
        }
    }

    /**
     * A missing passenger counts as not linked, so the card then shows the link text with the long
     * text size.
     */
    protected fun updateFacebookButton() {
        val linked = ApplicationStateCache.passenger?.isLinkedWithFacebook ?: false
        if (linked) {
            actionButton.setText(R.string.matching_fb_share)
            setButtonTextSize(textSize)
            onClickAction = onFacebookShareAction
        } else {
            actionButton.setText(R.string.matching_fb_link)
            setButtonTextSize(longTextSize)
            onClickAction = onFacebookLinkAction
        }
    }

    /**
     * When there is no allowed car, or it has no i18n entry, the STANDARD name and icon are used.
     * The selector is selectable only when no search is running and there is more than one
     * available car. For example, a single available car makes it read-only.
     */
    protected open fun updateCarChoice() {
        val configuration = getSelectedConfiguration()
        configuration.addPaymentToConfiguration()
        configuration.addPricingToConfiguration()
        val car = configuration.getAllowedCar()
        val carName = car?.i18n?.name ?: FeatureCarType.STANDARD.innerName
        val carIconRes = car?.type?.icon ?: FeatureCarType.STANDARD.icon
        carSelector?.setItem(carName, carIconRes)
        carSelector?.setSelectable(!isPricingDisabled() && configuration.availableCars.size > 1)
    }

    /**
     * When no pricing resolves, the method returns before touching the selector, so the selector
     * keeps its previous item.
     */
    protected fun updatePricingChoice() {
        val configuration = getSelectedConfiguration()
        configuration.addPaymentToConfiguration()
        val pricing = getSelectedPricing() ?: return
        pricingSelector?.setItemFromResource(pricing.titleRes, pricing.iconRes)
        pricingSelector?.setSelectable(!isPricingDisabled() && configuration.allowedPricing.size > 1)
    }

    protected fun getSelectedPricing(): FeaturePricingType? {
        val configuration = getSelectedConfiguration()
        configuration.addPaymentToConfiguration()
        return configuration.selectedPricing
    }

    /**
     * Searching disables the pricing selector, the car selector and the payment box alike.
     */
    protected fun isPricingDisabled(): Boolean = card.matchAdapter.recycler.listener.isSearching()

    /**
     * The current payment, pricing and car are loaded, and ONLINE is removed from the choice
     * before the permission check. PaymentChosen is posted before the new method is applied, so it
     * carries the previously selected method. If the payment type is permitted, payment
     * permissions are reset and the item is applied, and then the listener is notified and the
     * card redraws. Otherwise the dialog reports back through onPermissionResult.
     */
    private fun selectChoiceFor(paymentMethod: PaymentMethod) {
        val configuration = getSelectedConfiguration()
        configuration.addToConfiguration(configuration.selectedPayment)
        configuration.addToConfiguration(configuration.selectedPricing)
        configuration.addToConfiguration(configuration.selectedCar)
        configuration.removeTypeFromChoiceIfPresent(PaymentType.ONLINE)
        val paymentType = ChoiceConfiguration.getFeaturePaymentTypeFromPaymentMethod(paymentMethod)
        postConfigurationEvent(configuration)
        if (configuration.checkPermission(paymentType)) {
            PaymentTypeUtil.resetPermissions(configuration, listOf(TypeKind.PAYMENT))
            PaymentTypeUtil.applyPaymentItem(paymentMethod)
            onPaymentMethodSelected(paymentMethod)
            refresh()
        } else {
            val dialog = DialogFactory.createPaymentMethodDialog(configuration.choice, paymentMethod,
                paymentType, onPermissionResult)
            dialog.show(card.activity.fragmentManager,
                DialogFactory.DialogType.PERMISSION.toString())
        }
    }

    /**
     * A null configuration always posts a null method, whatever is currently selected.
     */
    private fun postConfigurationEvent(configuration: ChoiceConfiguration?) {
        val method: PaymentMethod? = if (configuration != null) getSelectedPayment() else null
        EventBus.getDefault().post(MatchingEvents.PaymentChosen(method, configuration))
    }

    /**
     * The current payment type is added, together with the selection for the other dimension:
     * pricing for a car pick, car for a pricing pick. Kinds other than CAR or PRICING return
     * without any effect. On refusal, the requested choice is added before the bit-set dialog is
     * built, so the dialog sees the attempted combination.
     */
    private fun selectChoice(choice: TypedName) {
        val configuration = getSelectedConfiguration()
        configuration.addToConfiguration(getPaymentMethodType())
        when (choice.innerType) {
            TypeKind.CAR -> configuration.addToConfiguration(configuration.selectedPricing)
            TypeKind.PRICING -> configuration.addToConfiguration(configuration.selectedCar)

            else -> return
        }
        if (configuration.checkPermission(choice)) {
            PaymentTypeUtil.resetPermissions(configuration, listOf(choice.innerType))
            when (choice.innerType) {
                TypeKind.CAR -> AppConfig.setSelectedCar(choice as FeatureCarType)
                TypeKind.PRICING -> AppConfig.setSelectedPricing(
                    choice as FeaturePricingType
                )

                else -> return
            }
            refresh()
        } else {
            configuration.addToConfiguration(choice)
            val dialog = DialogFactory.createBitSetDialog(configuration.choice, choice, onPermissionResult)
            dialog.show(card.activity.fragmentManager,
                DialogFactory.DialogType.PERMISSION.toString())
        }
    }

    /**
     * A new object is built on every call, so the additions one caller makes never leak into
     * another caller's configuration. The booking type is added before the listener's settings.
     */
    protected fun getSelectedConfiguration(): ChoiceConfiguration {
        val configuration = ChoiceConfiguration()
        configuration.addToConfiguration(getBookingType())
        configuration.addToConfiguration(card.matchAdapter.recycler.listener.getSettings())
        return configuration
    }

    /**
     * The payment view is redrawn first, so the pricing and car selectors read the same searching
     * state right after it. Subclasses that override this and skip the super call also skip the
     * Paused event.
     */
    protected open fun refresh() {
        refreshPaymentView()
        updatePricingChoice()
        updateCarChoice()
        postRefreshEvent()
    }

    private fun postRefreshEvent() {
        EventBus.getDefault().post(MatchingEvents.Paused())
    }

    protected open fun getBookingType(): JourneyType = JourneyType.CLASSIC

    /**
     * The data argument is not read here. Only the mode without the action button refreshes the
     * selectors.
     */
    override fun bind(data: T) {
        if (!showActionButton) {
            updatePricingChoice()
            updateCarChoice()
        }
    }

    protected open fun createPriceTimeHolder(frame: View): PriceTimeHolder {
        return PriceTimeHolder(frame, showActionButton)
    }

    override fun onPaymentMethodSelected(method: PaymentMethod) {
        card.matchAdapter.recycler.listener.onResultSelected(method)
    }

    protected inner class HeaderHolder(private val frame: View) {
        private val avatarView = frame.findViewById<UserPhotoImageView>(R.id.header_avatar)
        private val nameView = frame.findViewById<TextView>(R.id.header_name)
        private val ratingFrame = frame.findViewById<View>(R.id.rating_frame)
        private val ratingText = ratingFrame.findViewById<TextView>(R.id.header_rating_value)

        fun bindUser(user: User) {
            setName(user.firstName)
            avatarView.setUser(user)
            // The stored rating is scaled by 5. For example, 0.9 gives 4.5. A null rating becomes
            // 0, which hides the rating frame.
            setRating((user.rating?.toFloat() ?: 0.0f) * 5)
        }

        fun setName(name: String?) {
            nameView.text = name ?: "…"
        }

        fun setAvatarUrl(url: String?) {
            if (url == null) {
                avatarView.setImageResource(R.drawable.profile_other_283)
            } else {
                avatarView.setUrl(url)
            }
        }

        /**
         * Locale.US forces a dot as the decimal separator whatever the device locale is. For
         * example, 4.56 is shown as "4.6".
         */
        fun setRating(rating: Float) {
            ViewUtils.setVisibleOrGone(ratingFrame, rating != 0.0f)
            if (rating != 0.0f) {
                val ratingNote = String.format(Locale.US, "%.1f", rating)
                ratingText.setText(ratingNote)
            }
        }

        fun setFrameVisible(visible: Boolean) {
            ViewUtils.setVisibleOrHidden(frame, visible)
        }
    }

    /**
     * unfolded receives showActionButton from createPriceTimeHolder. It turns off price resizing
     * and switches arrival display to the inline text.
     */
    protected open class PriceTimeHolder(frame: View, private val unfolded: Boolean) {

        private val root = frame
        private val arrivalFrame = root.findViewById<View>(R.id.arrival_frame)
        private val arrivalText = arrivalFrame.findViewById<TextView>(R.id.arrival)
        private val travelFrame = root.findViewById<View>(R.id.travel_frame)
        private val travelText = travelFrame.findViewById<TextView>(R.id.travel)
        private val priceDividerLeft = root.findViewById<View>(R.id.price_divider_left)
        private val priceDividerRight = root.findViewById<View>(R.id.price_divider_right)
        private val priceText = root.findViewById<TextView>(R.id.price)
        private val scheduleFrame = root.findViewById<View>(R.id.schedule_frame)
        private val scheduledDate = scheduleFrame.findViewById<TextView>(R.id.scheduled_date)
        private val scheduledTime = scheduleFrame.findViewById<TextView>(R.id.scheduled_time)
        private val arrivalInline = root.findViewById<TextView>(R.id.arrival_inline)
        /**
         * -1 means the available width has not been computed yet, and whenMeasured tests for
         * exactly this value.
         */
        private var maxPriceWidth = -1
        /**
         * This stays false unless a subclass overrides it, so setTime then always takes the
         * inline-time branch.
         */
        protected open val isScheduled: Boolean = false
        /**
         * The initial text differs from any real price, so the first setPrice call always writes
         * the text.
         */
        private var lastPrice = "MEASURE ME"
        /**
         * Once this is true, canAdjustPriceText blocks further resizing, so later prices keep the
         * size chosen for the first measured one.
         */
        private var measured = false
        private val minPriceTextSizeLazy = lazy(LazyThreadSafetyMode.NONE) {
            ViewUtils.getDimen(root.context, R.dimen.matching_price_min_text_size)
        }
        private val minPriceTextSize: Float get() = minPriceTextSizeLazy.value

        private fun canAdjustPriceText(): Boolean = !unfolded && !measured

        // Runs the action once the available price width is known
        private fun whenMeasured(onReady: () -> Unit) {
            if (maxPriceWidth != -1) {
                onReady()
            } else {
                // The width left for the price is the root width minus two side widths. For
                // example, a root of 1080 px with 200 px sides leaves 680 px. The result is
                // cached, so later calls run the action at once.
                ViewUtils.waitForSize(root) { w, _ ->
                    maxPriceWidth = w - ViewUtils.getDimensionPixelSize(root.context,
                        R.dimen.matching_price_min_side_width) * 2
                    onReady()
                    true
                }
            }
        }

        /**
         * The text is measured with no width limit, so measuredWidth is its natural width. The
         * size then drops 0.5 px per pass until the text fits or reaches the minimum. Starting at
         * 40 px with a 30 px minimum gives at most 20 passes.
         */
        private fun adjustPriceTextSize() {
            ViewUtils.measureUnspecified(priceText)
            var currentTextSize = ViewUtils.getDimen(root.context, R.dimen.textsize_match_price)
            while (currentTextSize > minPriceTextSize && priceText.measuredWidth > maxPriceWidth) {
                currentTextSize -= .5f
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize)
                ViewUtils.measureUnspecified(priceText)
            }
            measured = true
        }

        /**
         * A price equal to the last one returns early, so repeated binds do not trigger measuring
         * again.
         */
        fun setPrice(price: String) {
            if (price != lastPrice) {
                priceText.text = price
                lastPrice = price
                if (canAdjustPriceText()) {
                    whenMeasured(::adjustPriceTextSize)
                }
            }
        }

        private fun setArrivalVisibilityAll(visible: Boolean) {
            ViewUtils.setVisibleOrGone(arrivalFrame, visible)
            ViewUtils.setVisibleOrGone(travelFrame, visible)
            ViewUtils.setVisibleOrGone(priceDividerLeft, visible)
            ViewUtils.setVisibleOrGone(priceDividerRight, visible)
        }

        /**
         * This hides the arrival and travel frames and both dividers. A scheduled ride shows day
         * and hour in the schedule frame. Otherwise the formatted time goes to the inline text.
         */
        fun setTime(timeMillis: Long) {
            setArrivalVisibilityAll(false)
            val date = Date(timeMillis)
            if (isScheduled) {
                scheduleFrame.visibility = View.VISIBLE
                arrivalInline.visibility = View.GONE
                scheduledDate.text = DateFormats.dayFormat().format(date)
                scheduledTime.text = DateFormats.hourFormat().format(date)
            } else {
                scheduleFrame.visibility = View.GONE
                arrivalInline.visibility = View.VISIBLE
                arrivalInline.text = DateFormats.inlineTimeFormat().format(date)
            }
        }

        /**
         * When unfolded, the frames are hidden and the inline text appears only for a positive
         * arrival time, formatted in minutes. When folded, the frames are shown and filled with
         * styled durations. In both modes the schedule frame is hidden.
         */
        fun setArrivalAndTravel(arrivalSec: Int, travelSec: Int) {
            setArrivalVisibilityAll(!unfolded)
            ViewUtils.setVisibleOrGone(arrivalInline, unfolded && arrivalSec > 0)
            scheduleFrame.visibility = View.GONE
            if (unfolded) {
                arrivalInline.text =
                    root.context.getString(R.string.matching_arrival_inline,
                        StringResolver.formatDuration(arrivalSec, StringResolver.TimeUnit.MINS))
            } else {
                setArrivalText(arrivalText, arrivalSec)
                setArrivalText(travelText, travelSec)
            }
        }

        /**
         * Zero or negative seconds show "--" instead of a duration.
         */
        private fun setArrivalText(view: TextView, arrivalSec: Int) {
            if (arrivalSec > 0) {
                view.text = StringResolver.formatStyledDuration(arrivalSec, StringResolver.TimeUnit.MINS,
                    R.dimen.textsize_match_arrival_unfolded,
                    R.dimen.textsize_match_arrival_units)
            } else {
                view.text = "--"
            }
        }
    }
}
