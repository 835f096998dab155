/*
 * Runs the ride-matching screen. It builds a ride quote from the launch intent, a restored pool
 * lookup, a driver lookup or the booking config, and shows classic and pool match cards in a
 * recycler. It starts driver searches, pool offers, classic conversions, payment updates and
 * lookup cancellations through controllers. Boolean flags shared by those controller callbacks and
 * the lifecycle methods decide which request may go out next and what back navigation does. Each
 * time the profile loads, handleJourneyState reads the cached passenger's ride state to choose
 * between searching, opening an offer screen or moving to the booking or driver-search screen,
 * while child-screen results return through onActivityResult.
 */
package com.zalretro.passenger.ui.activity.matching

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.model.RideState
import com.zalretro.common.util.ContextCache
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.network.NetworkUtils
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.RequestTimeoutException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.network.c.RequestListener
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.controller.NotificationController as NotificationSuppressor
import com.zalretro.passenger.controller.journey.SearchDriverController
import com.zalretro.passenger.controller.pool.PoolLookupCancelController
import com.zalretro.passenger.controller.pool.PoolLookupConvertToClassicController
import com.zalretro.passenger.controller.pool.PoolLookupUpdateController
import com.zalretro.passenger.controller.pool.PoolOfferDetailsController
import com.zalretro.passenger.controller.pool.PoolOfferSendController
import com.zalretro.passenger.controller.address2.PickupLocationController
import com.zalretro.passenger.controller.network.SplytNetworking
import com.zalretro.passenger.controller.network.booking.SearchDriverRequest
import com.zalretro.passenger.controller.network.booking.calculations.JourneyEstimateRequest
import com.zalretro.passenger.controller.network.booking.listener.DriverLookupUpdatedRequestListener
import com.zalretro.passenger.controller.network.booking.listener.PoolOfferCreatedRequestListener
import com.zalretro.passenger.controller.network.booking.pool.PoolLookupCancelRequest
import com.zalretro.passenger.controller.network.booking.pool.PoolLookupConvertToClassicRequest
import com.zalretro.passenger.controller.network.booking.pool.PoolLookupUpdateRequest
import com.zalretro.passenger.controller.network.booking.pool.PoolOfferGetDetailsRequest
import com.zalretro.passenger.controller.network.booking.pool.PoolOfferSendRequest
import com.zalretro.passenger.controller.network.location.GetLocationInfoRequest
import com.zalretro.passenger.controller.network.remote.RemoteListenerInfo
import com.zalretro.passenger.controller.network.remote.StaticPushListeners
import com.zalretro.passenger.config.AppSettings as BookingConstants
import com.zalretro.passenger.config.ApiError as ErrorCode
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.ride.model.RideSelection as BookingConfig
import com.zalretro.passenger.model.RideType
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.booking.types.JourneyType
import com.zalretro.passenger.booking.types.PaymentType
import com.zalretro.passenger.booking.types.PricingType
import com.zalretro.passenger.booking.types.PricingType.Companion.isTaximeter
import com.zalretro.passenger.booking.types.isPayOnBoard
import com.zalretro.passenger.booking.estimate.Journey as JourneyGroup
import com.zalretro.passenger.booking.estimate.RideQuote
import com.zalretro.passenger.booking.RideBooking as DriverLookup
import com.zalretro.passenger.booking.TripRoute as PoolLookup
import com.zalretro.passenger.payment.PaymentConfig
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.ride.RideMatch
import com.zalretro.passenger.ride.RideOffer
import com.zalretro.passenger.session.UserSession
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.matching.future.PrebookAcceptActivity
import com.zalretro.passenger.ui.activity.matching.pooling.PoolOfferActivity
import com.zalretro.passenger.ui.activity.matching.pooling.PoolOfferReceivedActivity
import com.zalretro.passenger.ui.activity.matching.pooling.PoolOfferSentActivity
import com.zalretro.passenger.ui.activity.payment.PaymentAddActivity
import com.zalretro.passenger.ui.fragment.dialog.DialogFactory
import com.zalretro.passenger.ui.view.matching.MatchingIndicatorView
import com.zalretro.passenger.ui.view.matching.MatchingRecyclerView
import com.zalretro.passenger.ui.view.matching.MatchingTabView
import com.zalretro.passenger.ui.view.matching.adapter.MatchingViewHolder as MatchViewHolder
import com.zalretro.passenger.ui.view.matching.adapter.MatchingAdapter
import com.zalretro.passenger.ui.view.matching.callback.MatchCard
import com.zalretro.passenger.ui.view.matching.model.ClassicFutureMatch
import com.zalretro.passenger.ui.view.matching.model.ClassicMatch
import com.zalretro.passenger.ui.view.matching.model.MatchKind
import com.zalretro.passenger.ui.view.matching.model.PoolMatch as MatchingItemDataPool
import com.zalretro.passenger.ui.view.matching.model.PendingMatch
import com.zalretro.passenger.ui.view.matching.model.PoolMatchManager
import com.zalretro.passenger.ui.view.tutorial.TutorialController
import com.zalretro.passenger.ui.view.tutorial.TutorialOverlayView
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.AppLog
import com.zalretro.passenger.util.PaymentTypeUtil
import com.zalretro.passenger.util.RideHelper
import com.zalretro.passenger.config.AppSettings
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.sound.SoundPlayer
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

/**
 * Overrides the BaseActivity hooks initViews, exitOrPopBack(Boolean), getLayoutResId,
 * getScreenTitle and shouldShowUpButton; everything else is driven from the lifecycle callbacks
 * and controller listeners below.
 */
class MatchingActivity : BaseActivity() {

    /**
     * Assigned only in initViews; onPause and exitOrPopBack(Boolean) read it, so reaching them
     * before initViews would throw UninitializedPropertyAccessException.
     */
    private lateinit var tutorialHelper: TutorialController

    /**
     * Set when the user backs out while a SPLYT search is still in flight; cancelPendingLookup in
     * searchCallback checks it so the search result leads to an exit instead of being shown.
     */
    internal var searchPending: Boolean = false
    /**
     * True from the moment a pool search or a lookup cancel is sent until resetFlags clears it;
     * while set, searchDriver sends nothing and a back press waits for the search instead of
     * leaving.
     */
    internal var isPoolLookup: Boolean = false
    /**
     * Set while the driver-search screen is open or a classic conversion is running;
     * handleFutureTime skips the journey check while it is set, and showDriverSearch uses it to
     * launch that screen only once.
     */
    internal var isSearchingForDriver: Boolean = false
    /**
     * True once a pool lookup exists on the server (restored from UserSession or created by a
     * SPLYT search); back then cancels the lookup, and payment changes are pushed to it only while
     * this is set.
     */
    internal var isPoolLookupCreated: Boolean = false
    /**
     * Recomputed on every successful search; the SPLYT branch reads it inside the onJourneyReady
     * lambda, so it is evaluated after the profile load, not at the moment of success.
     */
    private var paymentMethodUpdated: Boolean = false
    /**
     * Passed to every search call. A declined payment method on a pool search sets it so the retry
     * goes out without a method, and updatePoolLookup sets it from whether the chosen method has
     * an id.
     */
    internal var hasNoPaymentId: Boolean = false
    /**
     * Card whose order waits on a payment step; handlePendingMatch consumes and clears it, while a
     * cancelled child screen or a failed lookup update drops it.
     */
    internal var pendingMatchHolder: MatchCard<*>? = null
    /**
     * This field and paymentChoice are filled by the PaymentChosen event and read only on a failed
     * lookup update, to roll the payment selection back; both are then set to null.
     */
    private var selectedPaymentMethod: PaymentMethod? = null
    private var paymentChoice: ChoiceConfiguration? = null
    /**
     * Allows one lookup update in flight at a time; both update callbacks clear it.
     */
    internal var isUpdatingPoolLookup: Boolean = false
    private var bookingConfig: BookingConfig? = null
    /**
     * The quote every search, conversion, estimate and lookup update uses. initViews keeps an
     * existing value over the intent's, and initBookingState builds one when neither exists.
     */
    internal var journeyRequest: RideQuote? = null

    /**
     * Id from the push-listener registration in onCreate, needed to unregister that listener in
     * onDestroy.
     */
    private var journeyListenerId: Int = 0

    /**
     * Evaluated once, when the activity object is constructed, so later changes to the cached
     * passenger are not seen. When true, the classic card, the pool tabs and the pool tutorial
     * step are all withheld.
     */
    internal val hasJourney: Boolean =
        ApplicationStateCache.passenger?.current?.journeyId != null
    /**
     * The method most recently chosen, while paymentMethodLast is the one last confirmed with the
     * pool lookup; syncPaymentMethod sends an update only when the two differ. Both survive
     * recreation through the saved state.
     */
    internal var paymentMethodSelected: PaymentConfig = PaymentConfig()
    private var paymentMethodLast: PaymentConfig = PaymentConfig()
    /**
     * One-shot guard so recreateCurrentActivity starts a new copy at most once, even if the
     * prebook timer and a settings result both fire.
     */
    private var shouldRedirect: Boolean = true

    // Recreates the screen once the prebooking delay has passed
    private var prebookTimer: Runnable = Runnable(this::recreateCurrentActivity)

    /**
     * Lazy because networkRequestListener is declared further down and is still null while the
     * earlier initializers run; the first access, in onCreate, happens after every property has
     * been set.
     */
    private val poolOfferListener by lazy(LazyThreadSafetyMode.NONE) {
        PoolOfferCreatedRequestListener(networkRequestListener)
    }
    /**
     * Lazy for the same ordering reason: driverLookupListener is initialized later in the
     * declaration order than this property.
     */
    private val driverLookupUpdatedRequestListener by lazy(LazyThreadSafetyMode.NONE) {
        DriverLookupUpdatedRequestListener(driverLookupListener)
    }
    /**
     * The view lookup runs on first access rather than at construction, when the activity has no
     * view hierarchy yet.
     */
    private val recycler by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.activity_matching_recycler) as MatchingRecyclerView
    }
    internal val tabs by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.activity_matching_tabs) as MatchingTabView
    }
    internal val indicator by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.activity_matching_indicator) as MatchingIndicatorView
    }

    /**
     * Both lookups are read once at construction. Later writes to UserSession, such as the cancel
     * callbacks nulling the pool lookup, do not change these fields.
     */
    private val poolLookup: PoolLookup? = UserSession.poolLookup
    private val driverLookup: DriverLookup? = UserSession.driverLookup
    private val driverLookupListener = DriverLookupListener()

    /**
     * One callback object shared by every SearchDriverController that searchDriver creates, for
     * both classic and pool searches.
     */
    private val searchCallback = object : SearchDriverController.SearchDriverCallback() {
        // A successful search clears isPoolLookup and marks the lookup as created only for SPLYT
        // quotes. This order matters: if the user had already backed out, cancelPendingLookup then
        // takes the cancel branch of exitOrPopBack for the lookup that was just created.
        override fun onSuccess(request: RideQuote?, responseData: SearchDriverRequest.ResponseData?) {
            isPoolLookup = false
            isPoolLookupCreated = request?.type == RideType.SPLYT
            if (!cancelPendingLookup()) {
                val paymentMethod = ChoiceConfiguration.paymentMethod
                val paymentMethodId = paymentMethod?.id
                paymentMethodUpdated = !hasNoPaymentId && paymentMethodId != null
                when (request?.type) {
                    // A classic result carrying a prebooked driver lookup leaves for the
                    // prebook-accept screen; any other classic result reloads the profile and
                    // re-reads the journey state.
                    RideType.CLASSIC -> if (responseData?.prebookDriverLookup != null) {
                        clearFutureTime()
                    } else {
                        onJourneyReady()
                    }
                    // After the profile reloads, the method the search used becomes the shown and
                    // confirmed choice, but only if it had an id and the search was not sent
                    // without one.
                    RideType.SPLYT -> onJourneyReady {
                        if (paymentMethodUpdated && paymentMethod != null) {
                            showPaymentChoice(toPaymentConfig(paymentMethod))
                        }
                    }
                    else -> {}
                }
            }
        }

        // Flags are reset first, so any retry below passes searchDriver's guard. Returns false for
        // prebook-conflict and outstanding-payment errors. Example: a pool search rejected for its
        // payment method sets hasNoPaymentId and calls searchDriver again, which resends the pool
        // search without a method and returns false.
        override fun onFailure(error: NetworkException?): Boolean {
            resetFlags()
            if (cancelPendingLookup()) {
                return false
            }
            if (error is ResponseErrorException) {
                val code = ErrorCode.from(error.errorResponse.errno)
                when (code) {
                    ErrorCode.PREBOOK_CONFLICT,
                    ErrorCode.OUTSTANDING_PAYMENT -> return false
                    ErrorCode.REJECTED_PAYMENT_METHOD,
                    ErrorCode.PAYMENT_METHOD_DECLINED -> if (journeyRequest?.isPool() == true) {
                        hasNoPaymentId = true
                        searchDriver()
                        return false
                    }
                    else -> {}
                }
            }
            // For SPLYT quotes only a timeout shows the network error; for any other type every
            // error reaching this point does.
            return if (journeyRequest?.type == RideType.SPLYT) {
                if (error is RequestTimeoutException) {
                    showNetworkError()
                    true
                } else {
                    false
                }
            } else {
                showNetworkError()
                true
            }
        }

        // Returns true when it took over navigation. After onSuccess the SPLYT lookup counts as
        // created, so exitOrPopBack cancels it on the server; after onFailure resetFlags has
        // cleared both flags, so exitOrPopBack goes straight to booking.
        private fun cancelPendingLookup(): Boolean {
            if (searchPending && journeyRequest?.type == RideType.SPLYT) {
                exitOrPopBack()
                return true
            }
            return false
        }
    }

    /**
     * Forwards each offer-created push from poolOfferListener to handleOfferCreated.
     */
    private val networkRequestListener = object : RequestListener<PoolOfferCreatedRequestListener.Parameters>() {
        override fun onRequestReceived(parameters: PoolOfferCreatedRequestListener.Parameters) {
            handleOfferCreated(parameters)
        }
    }

    /**
     * Stamps the offer's created time before opening the received-offer screen. The analytics
     * event fires only when the passenger already had a journey when this activity was
     * constructed.
     */
    private fun handleOfferCreated(params: PoolOfferCreatedRequestListener.Parameters) {
        SoundPlayer.playSound(R.raw.sound_pool_offer_received)
        params.offer?.updateCreatedTime()
        showPoolOfferReceived(params.offer, params.match)
        if (hasJourney) {
            AnalyticsTracker.trackEvent(R.string.anl_event_pool_offer_received_in_a_journey)
        }
    }

    /**
     * Restores the flags and payment configs saved by onSaveInstanceState, then requests an
     * estimate. It registers two listeners that onDestroy removes: the pool-offer listener and a
     * journey-updated push listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SplytApplication.setForeground(true)
        if (savedInstanceState != null) {
            isPoolLookup = savedInstanceState.getBoolean("KEY_IS_POOL_LOOKUP")
            isPoolLookupCreated = savedInstanceState.getBoolean("KEY_IS_POOL_LOOKUP_CREATED")
            isSearchingForDriver = savedInstanceState.getBoolean("KEY_IS_SEARCHING_FOR_DRIVER")
            // A missing or wrongly typed entry falls back to an empty PaymentConfig, so neither
            // field is ever null.
            paymentMethodLast = savedInstanceState.getSerializable("KEY_PAYMENT_METHOD_LAST") as? PaymentConfig ?: PaymentConfig()
            paymentMethodSelected = savedInstanceState.getSerializable("KEY_PAYMENT_METHOD_SELECTED") as? PaymentConfig ?: PaymentConfig()
        }
        calculateEstimate()
        SplytNetworking.getInstance()?.register(poolOfferListener)
        journeyListenerId = StaticPushListeners.register(RemoteListenerInfo.JOURNEY_UPDATED) { params: RemoteListenerInfo.JOURNEY_UPDATED.Params ->
            val journey = params.journey
            // Closes the screen once a pushed journey update reports the COMPLETED group state.
            if (journey != null && journey.isActiveGroupState(JourneyGroup.JourneyState.COMPLETED)) {
                finish()
            }
        }
    }

    /**
     * Notification suppression and the driver-lookup listener are active only between onStart and
     * onStop. handleFutureTime runs on every start, so returning from any child screen re-checks
     * the journey state.
     */
    override fun onStart() {
        super.onStart()
        NotificationSuppressor.suppress()
        SplytNetworking.getInstance()?.register(driverLookupUpdatedRequestListener)
        handleFutureTime()
    }

    /**
     * Reschedules the prebook timer, which onPause cancels.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_pool_matching)
        refreshPinnedCard()
    }

    /**
     * Cancels a scheduled or visible tutorial and the prebook timer so neither fires while the
     * screen is in the background.
     */
    override fun onPause() {
        super.onPause()
        tutorialHelper.cancelShow()
        tutorialHelper.hideOverlay()
        cancelTimeout()
    }

    override fun onStop() {
        super.onStop()
        SplytNetworking.getInstance()?.unregister(driverLookupUpdatedRequestListener)
        NotificationSuppressor.unsuppress()
    }

    /**
     * Undoes the registrations made in onCreate and reports that the app has left the foreground.
     */
    override fun onDestroy() {
        super.onDestroy()
        recycler.clearFirstItem()
        SplytNetworking.getInstance()?.unregister(poolOfferListener)
        SplytApplication.setForeground(false)
        StaticPushListeners.unregister(journeyListenerId)
    }

    /**
     * The keys must match those read in onCreate. searchPending, hasNoPaymentId,
     * pendingMatchHolder and the quote are not saved here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("KEY_IS_POOL_LOOKUP", isPoolLookup)
        outState.putBoolean("KEY_IS_POOL_LOOKUP_CREATED", isPoolLookupCreated)
        outState.putBoolean("KEY_IS_SEARCHING_FOR_DRIVER", isSearchingForDriver)
        outState.putSerializable("KEY_PAYMENT_METHOD_SELECTED", paymentMethodSelected)
        outState.putSerializable("KEY_PAYMENT_METHOD_LAST", paymentMethodLast)
    }

    /**
     * Skipped while a driver search runs. Otherwise the journey state is handled twice: once now
     * against the cached passenger, and again after the profile reload inside onJourneyReady.
     */
    private fun handleFutureTime() {
        if (!isSearchingForDriver) {
            onJourneyReady()
            handleJourneyState()
        }
    }

    /**
     * Acts only when the profile load reports success; on failure nothing runs, including onReady.
     * syncPaymentMethod runs before handleJourneyState so the ride options carry the quote's type
     * before any search starts.
     */
    private fun onJourneyReady(onReady: (() -> Unit)? = null) {
        loadProfile(true) { success, _ ->
            if (success) {
                syncPaymentMethod()
                handleJourneyState()
                onReady?.invoke()
            }
        }
    }

    private fun isClassicAllowed() = ChoiceConfiguration.isAllowClassic

    /**
     * Future rides are checked against the future-pool permission rather than the general pool
     * one.
     */
    private fun isPoolAllowed() = if (isFutureRide()) ChoiceConfiguration.isAllowBookingFuturePool else ChoiceConfiguration.isAllowPool

    /**
     * With no quote, PaymentTypeUtil receives null for the time.
     */
    private fun isFutureRide() = PaymentTypeUtil.isPrebooking(journeyRequest?.futureRideTime)

    /**
     * Pool tabs and the pool tutorial step need no existing journey and permission for both
     * classic and pool rides.
     */
    private fun hasPoolSelection(): Boolean =
        !hasJourney && isClassicAllowed() && isPoolAllowed()

    /**
     * Reads the booking config and quote from the extras. Then initBookingState must run before
     * updatePoolVisibility, because the pool check reads the quote's future time.
     */
    override fun initViews() {
        val b = getIntent().getExtras()
        if (b != null) {
            // Gives the bundle the app's class loader so the app's Parcelable classes can be
            // unmarshalled from the extras.
            b.setClassLoader(BookingConfig::class.java.getClassLoader())
            bookingConfig = b.getParcelable("KEY_BOOKING_CONFIG")
            journeyRequest = journeyRequest ?: b.getParcelable<RideQuote>("KEY_JOURNEY_REQUEST")
        }
        val errorCode = bookingConfig?.errorCode
        if (errorCode != null) {
            val isPoolError = when (errorCode) {
                ErrorCode.POOL_FIXED_PRICE_DISABLED,
                ErrorCode.POOL_FIXED_PRICE_OVERFLOW -> true
                else -> false
            }
            // For the two fixed-price pool errors, any non-taximeter pricing is switched to
            // taximeter before the explanation dialog is shown.
            if (isPoolError) {
                if (!AppConfig.getSelectedPricing().isTaximeter) {
                    AppConfig.setSelectedPricing(PricingType.taximeter)
                }
                val dialog = DialogFactory.createFixedPriceInaccessibleDialog(errorCode)
                dialog?.show(getFragmentManager(), null)
            }
        }
        initBookingState()
        super.initViews()
        recycler.setHasFixedSize(true)
        recycler.setClickable(false)
        recycler.listener = MatchingListener(this)
        updatePoolVisibility()
        // The start tab scrolls to the first card. The other tab scrolls one card on and logs an
        // analytics event when the first card is the special one.
        tabs.listener = object : MatchingTabView.OnTabSelectedListener {
            override fun onTabSelected(isStart: Boolean) {
                if (isStart) {
                    recycler.scrollToStart()
                } else {
                    recycler.scrollToNextItem()
                    if (recycler.isFirstItemSpecial) {
                        AnalyticsTracker.trackEvent(R.string.anl_event_classic_card_segment_menu_pool)
                    }
                }
            }
        }
        val sceneRoot = findViewById<View>(R.id.transition_root) as ViewGroup
        recycler.transitionSceneRoot = sceneRoot
        recycler.initialize()

        val rootView = window.getDecorView()
        // The anchor is resolved by resolveTutorialAnchor each time the controller needs it, not
        // here.
        tutorialHelper = TutorialController(rootView) { helper: TutorialOverlayView ->
            resolveTutorialAnchor(helper)
        }
        tutorialHelper.scheduleShow()
    }

    /**
     * Acts only when the first card is special and no card is active. It reads the persisted
     * tutorial step, sets the overlay's text and click action for that step, and advances the
     * stored step. Example: a stored step equal to DETAILS.step anchors on the card's overlay_more
     * view with a half offset. A POOL step without pool selection returns null and leaves the step
     * unchanged, as does any step past POOL.
     */
    private fun resolveTutorialAnchor(helper: TutorialOverlayView): View? {
        var anchor: View? = null
        if (recycler.isFirstItemSpecial && recycler.getAdapter().activeCard == null) {
            helper.reset()
            val holder = recycler.findViewHolderForAdapterPosition(0) as MatchViewHolder<*>
            val card = holder.card
            if (!card.isTransitioning) {
                val step = AppConfig.getTutorialMatchingStep()
                if (step == BookingStep.PAYMENT.step) {
                    helper.textId = R.string.tutorial_change_payment
                    helper.maxRoundCorners = false
                    AppConfig.incrementTutorialMatchingStep()
                    anchor = card.contentFrame.findViewById(R.id.payment_box)
                    helper.onAnchorClickListener = PerformClickAction(anchor!!)
                } else if (step == BookingStep.DETAILS.step) {
                    helper.textId = R.string.tutorial_ride_details
                    helper.offsetFraction = 0.5f
                    helper.onAnchorClickListener = UnfoldReference(card)
                    AppConfig.incrementTutorialMatchingStep()
                    anchor = card.contentFrame.findViewById(R.id.overlay_more)
                } else if (step == BookingStep.POOL.step) {
                    if (hasPoolSelection()) {
                        helper.textId = R.string.tutorial_pool_ride
                        helper.maxRoundCorners = false
                        helper.enlargeBy = ViewUtils.getDimenPixelSize(R.dimen.tutorial_matching_pool_frame_inset)
                        helper.onAnchorClickListener = ScrollToPoolReference(recycler)
                        AppConfig.incrementTutorialMatchingStep()
                        anchor = tabs.right
                    } else {
                        anchor = null
                    }
                }
            }
        }
        return anchor
    }

    /**
     * Returns Unit when an adapter was notified and null when none is attached, letting callers
     * tell the two cases apart.
     */
    fun refreshAdapter(): Unit? {
        val adapter = recycler.adapterIfAny
        return if (adapter != null) {
            adapter.notifyDataSetChanged()
            Unit
        } else {
            null
        }
    }

    /**
     * Adds at most one classic card, the future variant for a prebooking, and only when there is
     * no existing journey. refreshPinnedCard then schedules the prebook timer now that a future
     * card may exist.
     */
    internal fun addPaymentItem(adapter: MatchingAdapter) {
        if (isClassicAllowed() && !hasJourney && !adapter.hasPinnedItem()) {
            if (isFutureRide()) {
                adapter.addItem(ClassicFutureMatch(bookingConfig))
            } else {
                adapter.addItem(ClassicMatch(bookingConfig))
            }
            refreshPinnedCard()
        }
    }

    /**
     * Adds at most one placeholder pool card; the hasJourney value is passed to it.
     */
    internal fun addPoolItem(adapter: MatchingAdapter) {
        if (isPoolAllowed() && !adapter.hasPendingItem()) {
            adapter.addItem(PendingMatch(hasJourney))
        }
    }

    private fun updatePoolVisibility() {
        ViewUtils.setVisibleOrGone(tabs, hasPoolSelection())
    }

    /**
     * Cancels first so only one timer is ever pending. The delay is the requested time minus now
     * minus the minimum prebooking delay. Example: a ride 40 minutes ahead with a 30-minute
     * minimum fires in 10 minutes and recreates the screen.
     */
    internal fun refreshPinnedCard() {
        cancelTimeout()
        if (isFutureRide() || recycler.getAdapter().hasFutureItem()) {
            val requestedTime = journeyRequest?.futureRideTime ?: 0L
            val delay = requestedTime - System.currentTimeMillis() - BookingConstants.MIN_PREBOOKING_DELAY_MILLIS
            MainThreadHelper.postDelayed(delay, prebookTimer)
        }
    }

    private fun cancelTimeout() {
        MainThreadHelper.removeCallbacks(prebookTimer)
    }

    /**
     * Either dialog outcome unregisters this context. Accepting opens the add-payment screen with
     * request code 794, whose result onActivityResult handles.
     */
    private fun showPaymentGuaranteeDialog() {
        DialogFactory.createPaymentGuaranteeDialog({ result: Boolean ->
            ContextCache.unregisterContext(this)
            if (result) {
                PaymentAddActivity.start(this, 794)
            }
        }, {
            ContextCache.unregisterContext(this)
        }).show(getFragmentManager(), DialogFactory.DialogType.PAYMENT_REQUIRES_GUARANTEE.toString())
    }

    /**
     * Returns true when it opened the add-payment screen or the guarantee dialog. It returns false
     * only when pay-on-board is selected, supported and no payment method is required.
     */
    internal fun hasPaymentPermission(kind: JourneyType?): Boolean {
        var state = true
        if (ChoiceConfiguration.shouldAddPaymentMethod(kind)) {
            PaymentAddActivity.start(this, 794)
        } else {
            if (AppConfig.getPaymentType().isPayOnBoard
                && BookingConfig.isOnboardPaymentSupported()
                && !BookingConfig.isPaymentMethodRequired()) {
                state = false
            }
            if (state) {
                showPaymentGuaranteeDialog()
            }
        }
        return state
    }

    /**
     * Clears the pending card before dispatching so the card cannot be ordered twice. Classic
     * kinds order a classic ride, and the pool kind sends an offer for its match. Returns false
     * with no card or an unknown kind.
     */
    internal fun handlePendingMatch(): Boolean {
        val card = pendingMatchHolder
        if (card != null) {
            pendingMatchHolder = null
            val type = card.matchData?.kind
            if (type != null) {
                if (type == MatchKind.MATCH_KIND_CLASSIC_FUTURE || type == MatchKind.MATCH_KIND_CLASSIC) {
                    recycler.clearFirstItem()
                    return orderClassicRide()
                }
                if (type == MatchKind.MATCH_KIND_POOL) {
                    recycler.clearFirstItem()
                    val m = card.matchData as MatchingItemDataPool
                    sendPoolOffer(m.match)
                    return true
                }
            }
            return false
        }
        return false
    }

    private fun orderClassicRide(): Boolean {
        val event = if (PoolMatchManager.hasNoMatches)
            R.string.anl_event_order_classic_ride_no_matches
        else
            R.string.anl_event_order_classic_ride_exist_matches
        AnalyticsTracker.trackEvent(event)
        journeyRequest?.type = RideType.CLASSIC
        // With no cached passenger this is false, so the order goes to convertToClassic.
        val isIdle = ApplicationStateCache.passenger?.journeyState == RideState.IDLE
        // An idle passenger with no pool search in flight gets a new classic search; otherwise the
        // existing pool lookup is converted to classic.
        return if (isIdle && !isPoolLookup) {
            searchDriver()
        } else {
            convertToClassic()
        }
    }

    /**
     * Marks the quote SPLYT before sending. Success opens the sent-offer screen; failure only
     * returns true.
     */
    private fun sendPoolOffer(match: RideMatch?) {
        journeyRequest?.type = RideType.SPLYT

        val controller = PoolOfferSendController(this, object : PoolOfferSendController.OfferSendListener {
            override fun handleSuccess(match: RideMatch?, offer: RideOffer?, responseData: PoolOfferSendRequest.ResponseData) {
                showPoolOfferSent(offer, match)
            }

            override fun handleFailure(error: NetworkException?): Boolean {
                return true
            }
        })
        controller.sendOffer(match)
    }

    /**
     * The quote is built from the first source that exists: an existing quote, the restored pool
     * lookup, the driver lookup, then the booking config. Only the pool branch marks the lookup as
     * created. With none of these and no journey it returns to booking. initJourneyRequest then
     * clears a time that is not a prebooking.
     */
    private fun initBookingState() {
        if (journeyRequest != null) {
            initJourneyRequest()
        } else {
            val config = bookingConfig
            if (poolLookup != null) {
                isPoolLookupCreated = true
                val request = RideQuote()
                request.pickup = poolLookup.getPickup(null)
                request.dropoff = poolLookup.getDropoff(null)
                journeyRequest = request
            } else if (driverLookup != null) {
                val passenger = ApplicationStateCache.passenger
                val request = RideQuote()
                request.pickup = driverLookup.getPickup(passenger)
                request.dropoff = driverLookup.getDropoff(passenger)
                request.type = RideType.CLASSIC
                journeyRequest = request
            } else if (config != null) {
                val request = RideQuote()
                request.pickup = config.getPickup().geocode
                request.dropoff = config.getDropoff().geocode
                // A config without a time gives 0, which the prebooking check then treats as a
                // ride for now.
                request.futureRideTime = config.futureRideTime ?: 0L
                request.type = RideType.SPLYT
                journeyRequest = request
            } else if (!hasJourney) {
                AppLog.error("Why I'm here?")
                goBackToBooking()
            }
            initJourneyRequest()
        }
    }

    /**
     * When the time is not a prebooking, both the quote and the config lose it, so later
     * future-ride checks and the prebook timer stay off.
     */
    private fun initJourneyRequest() {
        if (!isFutureRide()) {
            journeyRequest?.futureRideTime = 0L
            bookingConfig?.futureRideTime = null
        }
    }

    /**
     * Back first closes a visible tutorial overlay or a card selection and stops there. Passengers
     * with an existing journey go straight to booking.
     */
    override fun exitOrPopBack(fromToolbar: Boolean) {
        if (tutorialHelper.hideOverlay() || recycler.hasSelection()) {
            return
        }
        if (hasJourney) {
            goBackToBooking()
        } else {
            exitOrPopBack()
        }
    }

    /**
     * Three cases. With no lookup and no search in flight it returns to booking. During a search
     * it sets searchPending and shows progress, and cancelPendingLookup finishes the job when the
     * search returns. With a created lookup it sets isPoolLookup to block new searches and sends a
     * cancel.
     */
    private fun exitOrPopBack() {
        if (!isPoolLookupCreated) {
            if (!isPoolLookup) {
                goBackToBooking()
            } else {
                searchPending = true
                showProgress()
            }
        } else {
            isPoolLookup = true
            isPoolLookupCreated = false
            AnalyticsTracker.trackEvent(R.string.anl_event_cancel_matching)
            PoolLookupCancelController(this, object : PoolLookupCancelRequest.Listener() {
                override fun onSuccess(responseData: PoolLookupCancelRequest.ResponseData) {
                    UserSession.poolLookup = null
                    hideProgress()
                    goBackToBooking()
                }

                // Clears the session's lookup even on failure. A timeout leaves the user on this
                // screen with result code 0 (RESULT_CANCELED); any other error returns to booking.
                override fun onFailure(error: NetworkException?): Boolean {
                    UserSession.poolLookup = null
                    hideProgress()
                    setResult(0)
                    var isTimeout: Boolean
                    if (error is RequestTimeoutException) {
                        isTimeout = true
                    } else {
                        isTimeout = false
                    }
                    if (!isTimeout) {
                        goBackToBooking()
                    }
                    return false
                }
            }).sendCancel()
        }
    }

    /**
     * Clears the stored tutorial progress, so the tutorial steps start over on the next visit.
     * This activity is not finished here.
     */
    private fun goBackToBooking() {
        AppConfig.clearTutorial()
        AnalyticsTracker.trackEvent(R.string.anl_event_classic_card_back_button)
        BookingActivity.startBookingWithRide(this, RideState.IDLE)
    }

    /**
     * Skips the fetch when partner info exists and the quote already has an estimate. On success
     * it recomputes the estimate, adds the classic and pool cards if they are missing, and updates
     * the tabs.
     */
    internal fun fetchLocationInfo() {
        if (BookingConfig.hasPartnerInfo()) {
            if (journeyRequest?.estimate != null) {
                return
            }
        }
        val controller = PickupLocationController(this, object : GetLocationInfoRequest.Listener() {
            override fun onSuccess(requestLocation: LatLng, responseData: GetLocationInfoRequest.ResponseData) {
                calculateEstimate()
                addPaymentItem(recycler.getAdapter())
                addPoolItem(recycler.getAdapter())
                updatePoolVisibility()
            }
        })
        controller.fetchWithEvents(journeyRequest?.pickup?.location, false)
    }

    /**
     * Does nothing without a quote. A successful estimate resizes the cards and redraws the list.
     */
    private fun calculateEstimate() {
        journeyRequest?.calculateJourneyEstimate(this, object : JourneyEstimateRequest.Listener() {
            override fun onSuccess(responseData: JourneyEstimateRequest.ResponseData) {
                recycler.updateItemSizes()
                refreshAdapter()
            }
        }, true)
    }

    /**
     * Returns true only when a search was sent. A null type is searched as classic. A SPLYT quote
     * with pool allowed records the current ride-options payment id, typed ONLINE, as the
     * confirmed method before sending. A SPLYT quote without pool permission sends nothing and
     * returns false. A restored pool lookup reloads the profile instead.
     */
    fun searchDriver(): Boolean {
        if (!isPoolLookupCreated && !isPoolLookup) {
            val request = journeyRequest
            if (request != null && poolLookup == null) {
                val controller = SearchDriverController(this, searchCallback)
                val type = request.type
                if (type == null) {
                    cancelTimeout()
                    controller.searchClassic(request, hasNoPaymentId)
                    AnalyticsTracker.trackEvent(R.string.anl_event_book_classic)
                    return true
                }
                if (type == RideType.SPLYT) {
                    if (isPoolAllowed() && !isPoolLookup) {
                        paymentMethodLast.id = ApplicationStateCache.rideOptions?.paymentMethodId
                        paymentMethodLast.type = PaymentType.ONLINE
                        isPoolLookup = true
                        controller.searchPool(request, hasNoPaymentId)
                        AnalyticsTracker.trackEvent(R.string.anl_event_book_pool)
                        return true
                    }
                } else {
                    cancelTimeout()
                    controller.searchClassic(request, hasNoPaymentId)
                    AnalyticsTracker.trackEvent(R.string.anl_event_book_classic)
                    return true
                }
            } else if (poolLookup != null) {
                onJourneyReady()
            }
        }
        return false
    }

    /**
     * Posts a Timeout event, clears the booking config and its time, then replaces this screen
     * with the prebook-accept screen.
     */
    private fun clearFutureTime() {
        EventBus.getDefault().post(RideEvents.Timeout())
        bookingConfig?.clear()
        bookingConfig?.futureRideTime = null
        PrebookAcceptActivity.start(this)
        finish()
    }

    /**
     * Flags are set before the request so no new search starts meanwhile; always returns true to
     * orderClassicRide.
     */
    private fun convertToClassic(): Boolean {
        isPoolLookupCreated = false
        isSearchingForDriver = true
        AnalyticsTracker.trackEvent(R.string.anl_event_convert_to_classic)
        val controller = PoolLookupConvertToClassicController(this, object : PoolLookupConvertToClassicRequest.Listener() {
            override fun onSuccess(responseData: PoolLookupConvertToClassicRequest.ResponseData) {
                isSearchingForDriver = false
                if (isFutureRide()) {
                    clearFutureTime()
                } else {
                    onJourneyReady()
                }
            }

            // Only timeouts count as handled, after the no-internet notice; other errors are
            // returned as unhandled.
            override fun onFailure(error: NetworkException?): Boolean {
                val handled = NetworkUtils.isTimeout(error)
                if (handled) {
                    SplytApplication.instance.notifyNoInternet()
                }
                return handled
            }

            // Before an error dialog, every search flag is cleared and the profile reloads, so the
            // journey state is evaluated again.
            override fun beforeExceptionDialogShown(error: ErrorCode): Boolean {
                resetFlags()
                onJourneyReady()
                return true
            }
        })
        controller.sendConvert(journeyRequest)
        return true
    }

    override fun shouldShowUpButton(): Boolean {
        return true
    }

    fun handlesBackPress(): Boolean {
        return true
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_matching
    }

    override fun getScreenTitle(): String {
        return getString(R.string.title_activity_matching)
    }

    /**
     * Result code 0 is RESULT_CANCELED: any cancelled child clears the search flag and the pending
     * card, and a cancelled add-payment screen puts the quote back to SPLYT.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 0) {
            isSearchingForDriver = false
            pendingMatchHolder = null
            if (requestCode == 794) {
                journeyRequest?.type = RideType.SPLYT
            }
            return
        }
        when (requestCode) {
            335 -> handleSettingsResult(resultCode)
            // Accepted offers go to the booking screen when the passenger is on board and reload
            // the profile otherwise; any other status, including a missing result, clears the
            // cached offer.
            551, 5592 -> {
                val result = SharedObjectHelper.getSharedObject(data) as PoolOfferActivity.PoolOfferResult?
                val status = result?.status
                if (status == RideOffer.OfferStatus.ACCEPTED) {
                    if (getJourneyState() == RideState.ON_BOARD) {
                        BookingActivity.startBookingWithRide(this, RideState.ON_BOARD)
                    } else {
                        onJourneyReady()
                    }
                } else {
                    clearPoolOffer()
                }
            }
            // A returned method is applied to the payment setup, along with the classic choice
            // when on-board payment is allowed, then handed to the recycler's listener.
            794 -> {
                val method = data?.getSerializableExtra("KEY_ADDED_METHOD") as? PaymentMethod
                if (method != null) {
                    if (isPaymentOnBoardAllowed) {
                        PaymentTypeUtil.applyPaymentItem(method)
                        val classicChoice = ChoiceConfiguration.getPaymentMethodForClassic(
                            ChoiceConfiguration.isAllowPaymentOnBoard,
                            ChoiceConfiguration.isAllowPaymentOnBoard
                        )
                        if (classicChoice != null && ChoiceConfiguration.isAllowPaymentOnBoard) {
                            PaymentTypeUtil.applyPaymentItem(classicChoice)
                        }
                    }
                    recycler.listener.onResultSelected(method)
                }
            }
            832 -> refreshAdapter()
            else -> {}
        }
    }

    /**
     * Builds a fresh configuration for a classic ride at the quote's booking time, with pricing
     * and car added, and checks whether ONLINE payment is permitted under it.
     */
    private val isPaymentOnBoardAllowed: Boolean
        get() {
            val allowed = ChoiceConfiguration()
            allowed.addToConfiguration(JourneyType.CLASSIC)
            allowed.addToConfiguration(PaymentTypeUtil.getBookingTimeForTime(journeyRequest?.futureRideTime))
            allowed.addPricingToConfiguration()
            allowed.addCarToConfiguration()
            return allowed.checkPermission(PaymentType.ONLINE)
        }

    private fun clearPoolOffer() {
        ApplicationStateCache.passenger?.current?.poolOffer = null
    }

    /**
     * Whatever the result, the search flag is cleared after the pool delay. Result 653 forces
     * SPLYT and recreates after a profile load, 789 reloads, and 890 recreates for SPLYT quotes or
     * searches otherwise. The recreate runs whether or not the load succeeded; the method always
     * returns false.
     */
    private fun handleSettingsResult(resultCode: Int): Boolean {
        MainThreadHelper.postDelayed(AppSettings.getPoolDelay()) { isSearchingForDriver = false }
        when (resultCode) {
            653 -> {
                journeyRequest?.type = RideType.SPLYT
                loadProfile { _, _ -> recreateCurrentActivity() }
            }
            789 -> onJourneyReady()
            890 -> if (journeyRequest?.type == RideType.SPLYT) {
                loadProfile { _, _ -> recreateCurrentActivity() }
            } else {
                searchDriver()
            }
        }
        return false
    }

    /**
     * Starts a new copy with the current config and quote through getIntent directly, so the type
     * and time rewrites in start() and its analytics do not apply.
     */
    private fun recreateCurrentActivity() {
        if (shouldRedirect) {
            shouldRedirect = false
            startActivity(MatchingActivity.getIntent(this, bookingConfig, journeyRequest))
            finish()
        }
    }

    private fun getJourneyState(): RideState? {
        return ApplicationStateCache.passenger?.journeyState
    }

    /**
     * Returns false when it opened the driver-search or offer flow, true otherwise, including when
     * no passenger is cached. The driver-not-found flag takes precedence over the ride state.
     */
    private fun handleJourneyState(): Boolean {
        val current = ApplicationStateCache.passenger
        if (current == null) {
            return true
        }
        val state = current.journeyState
        if (AppConfig.isDriverNotFound()) {
            showDriverSearch()
            return false
        }
        if (state == RideState.IDLE) {
            searchDriver()
        } else if (state == RideState.ON_BOARD_POOL_OFFER_RECEIVED || state == RideState.CONSIDERING_POOL_OFFER ||
                state == RideState.ON_BOARD_POOL_OFFER_SENT || state == RideState.WAITING_FOR_POOL_ANSWER) {
            val poolOffer = current.current.poolOffer
            handleOfferState(poolOffer?.id, state)
            return false
        } else if (state == RideState.WAITING_FOR_DRIVER) {
            val journey = JourneyCache.get()
            val isPoolJourney = journey != null && !journey.isClassic()
            // Stays here only when the passenger has a journey and the cached journey is missing
            // or classic; otherwise it moves to the booking screen in the waiting state.
            if (!(hasJourney && !isPoolJourney)) {
                BookingActivity.startBookingWithRide(this, RideState.WAITING_FOR_DRIVER)
            }
        } else if (state == RideState.SEARCHING_FOR_DRIVER) {
            showDriverSearch()
            return false
        }
        return true
    }

    /**
     * Launches the driver-search screen at most once per search flag and returns the session's
     * driver lookup.
     */
    private fun showDriverSearch(): DriverLookup? {
        val driver = UserSession.driverLookup
        if (!isSearchingForDriver) {
            isSearchingForDriver = true
            DriverSearchingActivity.launch(this, driver)
        }
        return driver
    }

    /**
     * Without an offer id, or when the details fetch fails, handleOfferFinal still runs with null
     * match and offer, so the offer screen may open without data.
     */
    private fun handleOfferState(id: String?, state: RideState?) {
        if (id == null) {
            handleOfferFinal(null, null, state)
        } else {
            PoolOfferDetailsController(this, object : PoolOfferGetDetailsRequest.Listener() {
                override fun onSuccess(responseData: PoolOfferGetDetailsRequest.ResponseData) {
                    handleOfferFinal(responseData.match, responseData.offer, state)
                }

                override fun onFailure(error: NetworkException?): Boolean {
                    handleOfferFinal(null, null, state)
                    return true
                }
            }).fetchDetails(id)
        }
    }

    /**
     * Runs only when a selected method has an id. It aligns the active ride options' type with the
     * quote type, SPLYT when the quote has none, then pushes the method to the lookup when it
     * differs from the confirmed one by !=, that is equals.
     */
    private fun syncPaymentMethod() {
        if (paymentMethodSelected.id != null) {
            val type = journeyRequest?.type ?: RideType.SPLYT
            val options = RideHelper.getActiveRideOptions()
            if (options?.rideType != type) {
                options?.rideType = type
                ApplicationStateCache.rideOptions = options
            }
            if (isPoolLookupCreated && paymentMethodLast != paymentMethodSelected) {
                updatePoolLookup(paymentMethodSelected)
            }
        }
    }

    /**
     * Both fields get their own clone of the same method, marking it as confirmed with the lookup.
     * The method id is stored in the ride options, and a waiting card is ordered once payment is
     * settled.
     */
    private fun showPaymentChoice(method: PaymentConfig) {
        recycler.updateItemSizes()
        paymentMethodUpdated = true
        paymentMethodSelected = method.clone()
        paymentMethodLast = method.clone()
        syncPaymentMethod()
        val options = RideHelper.getActiveRideOptions()
        options?.paymentMethodId = method.id
        ApplicationStateCache.rideOptions = options
        refreshAdapter()
        if (pendingMatchHolder != null) {
            handlePendingMatch()
        }
    }

    /**
     * hasNoPaymentId is updated even when no request goes out. Success confirms the method through
     * showPaymentChoice. Failure restores the confirmed method, reapplies the selection saved from
     * the PaymentChosen event and drops the pending card.
     */
    internal fun updatePoolLookup(method: PaymentConfig) {
        hasNoPaymentId = method.id == null
        if (isPoolLookupCreated && !isUpdatingPoolLookup) {
            isUpdatingPoolLookup = true
            PoolLookupUpdateController(this, object : PoolLookupUpdateController.PoolLookupUpdateListener {
                override fun handleSuccess(responseData: PoolLookupUpdateRequest.ResponseData) {
                    isUpdatingPoolLookup = false
                    showPaymentChoice(method)
                }

                override fun handleFailure(error: NetworkException?): Boolean {
                    isUpdatingPoolLookup = false
                    val choice = paymentChoice
                    if (choice != null) {
                        PaymentTypeUtil.resetPermissions(choice, emptyList())
                        paymentMethodSelected = paymentMethodLast
                        paymentChoice = null
                    }
                    val selected = selectedPaymentMethod
                    if (selected != null) {
                        PaymentTypeUtil.applyPaymentItem(selected)
                        selectedPaymentMethod = null
                    }
                    pendingMatchHolder = null
                    refreshAdapter()
                    return false
                }
            }).sendUpdate(journeyRequest, method.id)
        }
    }

    /**
     * Opens searchDriver's guard again; searchPending and isUpdatingPoolLookup are left as they
     * are.
     */
    private fun resetFlags() {
        isPoolLookup = false
        isPoolLookupCreated = false
        isSearchingForDriver = false
    }

    /**
     * Only the considering and waiting-for-answer states open a screen; the two on-board offer
     * states from handleJourneyState end here with nothing shown.
     */
    private fun handleOfferFinal(paramRideMatch: RideMatch?, paramRideOffer: RideOffer?, paramRideState: RideState?) {
        if (paramRideState == RideState.CONSIDERING_POOL_OFFER) {
            showPoolOfferReceived(paramRideOffer, paramRideMatch)
        } else if (paramRideState == RideState.WAITING_FOR_POOL_ANSWER) {
            showPoolOfferSent(paramRideOffer, paramRideMatch)
        }
    }

    private fun showPoolOfferReceived(offer: RideOffer?, match: RideMatch?) {
        SoundPlayer.playSound(R.raw.sound_pool_offer_received)
        PoolOfferReceivedActivity.startWith(this, offer, match)
    }

    private fun showPoolOfferSent(offer: RideOffer?, match: RideMatch?) {
        PoolOfferSentActivity.startWith(this, offer, match)
    }

    /**
     * Named onEvent, the method name greenrobot EventBus uses to deliver posted events to
     * registered subscribers; loaded ride options trigger a new estimate.
     */
    fun onEvent(event: RideEvents.RideOptionsLoaded) {
        calculateEstimate()
    }

    /**
     * Switches to taximeter only when the current pricing is GF, unlike initViews, which switches
     * from any non-taximeter pricing.
     */
    fun onEvent(event: RideEvents.ErrorReceived) {
        val code = ErrorCode.from(event.errorCode)
        if (code != null) {
            var isPoolError = false
            when (code) {
                ErrorCode.POOL_FIXED_PRICE_DISABLED,
                ErrorCode.POOL_FIXED_PRICE_OVERFLOW -> isPoolError = true
                else -> {}
            }
            if (isPoolError && AppConfig.getSelectedPricing() == PricingType.GF) {
                AppConfig.setSelectedPricing(PricingType.taximeter)
                recycler.updateItemSizes()
                val dialog = DialogFactory.createFixedPriceInaccessibleDialog(code)
                dialog?.show(getFragmentManager(), null)
            }
        }
    }

    /**
     * Recomputes the estimate and pushes the configured method to the lookup when it has both an
     * id and a type; updatePoolLookup sends nothing unless the lookup exists.
     */
    fun onEvent(event: RideEvents.Paused) {
        calculateEstimate()
        val method = toPaymentConfig(ChoiceConfiguration.paymentMethod)
        if (method.id != null && method.type != null) {
            updatePoolLookup(method)
        }
    }

    /**
     * Saved only for the rollback in updatePoolLookup's failure path.
     */
    fun onEvent(event: RideEvents.PaymentChosen) {
        selectedPaymentMethod = event.paymentMethod
        paymentChoice = event.choice
    }

    /**
     * A null method yields a config with null id and type; the type is mapped only when the method
     * has one.
     */
    internal fun toPaymentConfig(paymentMethod: PaymentMethod?): PaymentConfig {
        val config = PaymentConfig()
        config.id = paymentMethod?.id
        if (paymentMethod != null) {
            val type = paymentMethod.type
            if (type != null) {
                config.type = PaymentTypeUtil.mapPaymentType(type)
            }
        }
        return config
    }

    /**
     * Only unregisters this context from ContextCache.
     */
    internal fun showNetworkError() {
        ContextCache.unregisterContext(this)
    }

    /**
     * Values compared with the persisted tutorial step in resolveTutorialAnchor, in the order the
     * tutorial advances.
     */
    enum class BookingStep(val step: Int) {
        PAYMENT(0),
        DETAILS(1),
        POOL(2)
    }

    /**
     * Forces any quote to SPLYT and copies the config's time into it, 0 when none. Example: a
     * config with time T and quote Q leaves Q with type SPLYT and futureRideTime T. The prebook
     * analytics event fires only for a timed config without a quote.
     */
    companion object {
        fun start(context: Context, config: BookingConfig?, quote: RideQuote?) {
            quote?.type = RideType.SPLYT
            if (quote != null) {
                quote.futureRideTime = config?.futureRideTime ?: 0L
            }
            config?.isUserSawError = true
            if (config?.futureRideTime != null && quote == null) {
                AnalyticsTracker.trackEvent(R.string.anl_event_main_screen_prebook_time_selector)
            }
            context.startActivity(getIntent(context, config, quote))
        }

        /**
         * The extra keys must match the ones initViews reads.
         */
        private fun getIntent(context: Context, config: BookingConfig?, quote: RideQuote?): Intent {
            val intent = Intent(context, MatchingActivity::class.java)
            val b = Bundle()
            b.putParcelable("KEY_BOOKING_CONFIG", config as Parcelable?)
            b.putParcelable("KEY_JOURNEY_REQUEST", quote as Parcelable?)
            intent.putExtras(b)
            return intent
        }
    }
}
