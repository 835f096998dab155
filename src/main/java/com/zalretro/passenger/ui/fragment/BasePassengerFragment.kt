/*
 * Serves as the base for passenger screens. It gives shared read access to cached passenger and
 * journey state, plus opt-in hooks that subclasses turn on by overriding isEventBusEnabled,
 * shouldRegisterNetworking, handlesBackPressed and the permission callbacks. EventBus registration
 * is attempted at view creation and at start, with a guard against double registration. It is
 * removed at stop (unless a subclass opts out), at detach and at destroy. A single lazily built
 * pool-offer listener is registered at start when networking is wanted and is unregistered at
 * every stop. Permission results are fanned out over every Permission value.
 */
package com.zalretro.passenger.ui.fragment

import android.os.Bundle
import android.view.View
import com.zalretro.common.model.Permission
import com.zalretro.common.util.PermissionHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.util.shared.callback.GradientSelectListener
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.network.c.RequestListener
import com.zalretro.passenger.controller.network.SplytNetworking
import com.zalretro.passenger.controller.network.booking.listener.PoolOfferCreatedRequestListener
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.booking.estimate.Journey
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.ride.RideMatch
import com.zalretro.passenger.ride.RideOffer
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.activity.matching.pooling.PoolOfferReceivedActivity
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.RideHelper
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.sound.SoundPlayer
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

abstract class BasePassengerFragment : ScreenFragment() {
    /**
     * These getters read the caches on every access and hold no copy of their own.
     */
    companion object {
        val passenger
            get() = ApplicationStateCache.getPassenger()

        val currentJourney: Ride?
            get() = JourneyCache.get()

        val journeyProgress
            get() = JourneyCache.journeyProgress

        val activeJourneyPassengerGroup: Journey?
            get() = RideHelper.getActiveJourneyPassengerGroup()

        val isClassicJourney: Boolean
            get() = JourneyCache.isClassicJourney
    }

    private var poolOfferListener: PoolOfferCreatedRequestListener? = null

    /**
     * Receives pool-offer notifications from the networking layer, stamps the offer's created time
     * and hands the match and offer to deliverPoolOffer.
     */
    private val poolOfferCallback = object : RequestListener<PoolOfferCreatedRequestListener.Parameters>() {
        override fun onRequestReceived(o: PoolOfferCreatedRequestListener.Parameters) {
            handleOffer(o)
        }

        fun handleOffer(parameters: PoolOfferCreatedRequestListener.Parameters) {
            val offer = parameters.offer
            // If the offer is null, the stamping is skipped but delivery still goes ahead with the
            // null offer.
            offer?.updateCreatedTime()
	        deliverPoolOffer(parameters.match, parameters.offer)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onStart calls this again, and the isRegistered check in registerEventBus stops a second
        // registration.
        registerEventBus()
    }

    override fun onStart() {
        super.onStart()
        registerEventBus()
        // When shouldRegisterNetworking is false, this call unregisters the pool-offer listener
        // instead.
        registerNetworking()
    }

    override fun onPause() {
        super.onPause()
        ViewUtils.pauseView(onPositiveClicked.findFocus())
    }

    override fun onStop() {
        super.onStop()
        // A subclass can return false here to keep receiving events while stopped; detach and
        // destroy still unregister it.
        if (shouldUnregisterOnStop()) {
            unregisterEventBus()
        }
        // Runs on every stop, whatever shouldRegisterNetworking returns, so onStart must register
        // again.
        setNetworkRegistered(false)
    }

    override fun onDetach() {
        unregisterEventBus()
        super.onDetach()
    }

    open override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }

    override fun onBackPressed(safe: Boolean): Boolean {
        if (handlesBackPressed()) {
            // Action -1 goes to the host only if the host implements GradientSelectListener, yet
            // back is reported as consumed either way.
            requestHostAction(-1)

            return true
        }
        return super.onBackPressed(safe)
    }

    fun refreshScreen() {
        notifyDelegatesReady()
    }

    protected fun setNetworkRegistered(register: Boolean) {
        // A null instance means no registration change happens.
        val networking = SplytNetworking.getInstance()
        if (register) {
            // getPoolOfferListener returns the same instance each time, so register and unregister
            // act on one listener.
            networking?.register(getPoolOfferListener())
        } else {
            networking?.unregister(getPoolOfferListener())
        }
    }

    protected fun dismissLoading() {
        getHostActivity2()?.hideProgress()
    }

    protected fun showLoading() {
        getHostActivity2()?.showProgress()
    }

    fun registerNetworking() {
        setNetworkRegistered(shouldRegisterNetworking())
    }

    protected open fun shouldRegisterNetworking(): Boolean {
        return false
    }

    protected open fun openPoolOfferScreen(match: RideMatch?, offer: RideOffer?) {
        SoundPlayer.playSound(R.raw.sound_pool_offer_received)

        // The sound always plays, but the analytics event is sent only during a classic journey.
        if (isClassicJourney) {
            AnalyticsTracker.trackEvent(R.string.anl_event_pool_offer_received_in_a_journey)
        }

        PoolOfferReceivedActivity.startWith(getHostActivity2(), offer, match)
    }

    private fun deliverPoolOffer(match: RideMatch?, offer: RideOffer?) {
        // This is checked again at delivery time: if the subclass no longer wants networking, the
        // listener is dropped and no screen opens.
        if (shouldRegisterNetworking()) {
            openPoolOfferScreen(match, offer)
        } else {
            setNetworkRegistered(false)
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        Logger.log(this@BasePassengerFragment::class.java.toString() + " -> onSaveInstanceState -> [" + outState + "]")
    }

    public override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        Logger.logFormat(
            "%s -> onViewStateRestored -> [%s]",
            this@BasePassengerFragment::class.java,
            savedInstanceState,
        )
    }

    /* Event Bus */ private fun registerEventBus() {
        // Sticky registration also delivers the most recent sticky events right away, as
        // greenrobot EventBus does.
        if (isEventBusEnabled()) {
            if (!EventBus.getDefault().isRegistered(this)) {
                if (isEventBusSticky()) {
                    EventBus.getDefault().registerSticky(this)
                } else {
                    EventBus.getDefault().register(this)
                }
            }
        }
    }

    /* Event Bus */ private fun unregisterEventBus() {
        // The guard is needed because unregistration can be attempted up to three times per
        // lifecycle: stop, detach and destroy.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override val hostActivity: com.zalretro.common.view.base.BaseActivity? get() {
        return getHostActivity2()
    }

    /**
     * Returns null when the fragment is detached or the host is not this passenger BaseActivity.
     */
    public open fun getHostActivity2(): BaseActivity? {
        return activity as? BaseActivity
    }

    protected open fun isEventBusEnabled(): Boolean {
        return false
    }

    protected open fun isEventBusSticky(): Boolean {
        return false
    }

    protected open fun shouldUnregisterOnStop(): Boolean {
        return true
    }

    /**
     * Falls back to 0 when there is no host activity.
     */
    val passengerState: Int
        get() = getHostActivity2()?.getOverlayTopHeight() ?: 0

    protected fun requestHostAction(action: Int) {
        (activity as? GradientSelectListener)?.onSelected(this, action)
    }

    protected open fun handlesBackPressed(): Boolean {
        return false
    }

    private fun getPoolOfferListener(): PoolOfferCreatedRequestListener {
        // Built on first use and cached, so later calls reuse the same listener.
        return poolOfferListener
            ?: PoolOfferCreatedRequestListener(poolOfferCallback).also { poolOfferListener = it }
    }

    public fun requestPermission(permission: Permission, lambda: () -> Unit) {
        requestPermissionsIfNeeded(arrayOf(permission.perm), lambda)
    }

    private fun requestPermissionsIfNeeded(permissions: Array<String>, onGranted: () -> Unit) {
        // Only permissions that are still denied are requested. If none are denied, onGranted runs
        // at once; otherwise it is not kept, and the outcome arrives through onPermissionGranted
        // or onPermissionDenied.
        val deniedPermissions = PermissionHelper.getDeniedPermissions(permissions)
            if (deniedPermissions.isNotEmpty()) {
                PermissionHelper.requestPermissions(this, deniedPermissions)
            } else {
                onGranted()
            }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Each Permission value is checked against the same result arrays, so one request for two
        // permissions can trigger two callbacks.
        if (!skipPermissionResults()) {
            for (element in Permission.values()) {
                dispatchPermissionResult(element, requestCode, permissions, grantResults)
            }
        }
    }

    protected open fun skipPermissionResults() : Boolean {
        return false
    }

    private fun dispatchPermissionResult(
        permission: Permission,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        val perm = permission.perm
        // A permission that was granted goes to onPermissionGranted, one that was requested but
        // refused goes to onPermissionDenied, and one absent from the request is ignored.
        if (PermissionHelper.wasPermissionGranted(perm, permissions, grantResults)) {
            onPermissionGranted(permission, requestCode)
        } else if (PermissionHelper.wasPermissionRequested(perm, permissions, grantResults)) {
            onPermissionDenied(permission)
        }
    }

    protected open fun onPermissionGranted(permission: Permission, requestCode: Int) {
        // noop
    }

    protected open fun onPermissionDenied(permission: Permission) {
        // When the system will not show a rationale, the user is sent to the app settings screen
        // instead.
        if (!PermissionHelper.shouldShowRationale(this, permission.perm)) {
            PermissionHelper.openAppSettings(activity)
            permission.ordinal
        }
    }
}
