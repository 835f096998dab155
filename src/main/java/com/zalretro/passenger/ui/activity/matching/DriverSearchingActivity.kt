/*
 * Runs the wait-for-driver screen. It shows the searching fragment only while the session holds a
 * lookup and no earlier lookup failed; otherwise it goes straight to the no-driver notifier. Push
 * notifications through onEvent, network listeners registered in onCreate and a 20-second profile
 * poll all feed applyState, onNoDriverFound or finishWithResult. The finished flag lets only the
 * first result through. The driver-not-found flag saved in AppConfig is shared state that later
 * decides whether launchIfLookupNeeded reopens this screen.
 */
package com.zalretro.passenger.ui.activity.matching

import android.content.Intent
import android.os.Bundle
import com.zalretro.common.model.RideState
import com.zalretro.common.view.base.BaseActivity as CommonActivity
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.c.RequestListener
import com.zalretro.passenger.controller.NotificationController
import com.zalretro.passenger.controller.network.SplytNetworking
import com.zalretro.passenger.controller.network.booking.CancelDriverLookupRequest
import com.zalretro.passenger.controller.network.booking.listener.DriverLookupUpdatedRequestListener
import com.zalretro.passenger.controller.network.booking.listener.NewJourneyListener
import com.zalretro.passenger.controller.journey.CancelDriverLookupController
import com.zalretro.passenger.model.RideType
import com.zalretro.passenger.booking.RideBooking
import com.zalretro.passenger.booking.estimate.DriverResponse
import com.zalretro.passenger.notification.NotificationType
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.session.UserSession
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment as BaseFragment
import com.zalretro.passenger.ui.fragment.searching.SearchingDriverFragment
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.sound.SoundPlayer
import fr.airweb.lestaxisbleus.R
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 *  Driver Lookup Screen.
 * - checks every 20 seconds, while the lookup fragment is shown, whether the ride is still searching for a driver
 * - allow classic ride cancellation
 */
class DriverSearchingActivity : BaseActivity() {
    /**
     * Carries the ride back to the caller inside the result intent built by setRideResult.
     */
    class LookupResult {
        var ride: RideBooking? = null
    }

    class LookupArgs @JvmOverloads constructor(val ride: RideBooking? = null) : NotifierUserActivity.FragmentArgs() {
        val rideMode: RideMode
            get() = when (ride?.getRideType()) {
                // A missing ride, or a ride with no type, gives UNKNOWN. SPLYT gives POOL, and
                // every other type gives CLASSIC.
                null -> RideMode.UNKNOWN
                RideType.SPLYT -> RideMode.POOL
                else -> RideMode.CLASSIC
            }
    }
    enum class RideMode {
        CLASSIC, POOL, UNKNOWN
    }

    /**
     * Set by createMainFragment. True means the searching fragment was not shown, so onCreate
     * opens the notifier at once.
     */
    private var lookupEnabled: Boolean = false

    private var lookupArgs: LookupArgs? = null
    /**
     * Null means no poll is scheduled. startLookupTimer schedules only in that case, so a second
     * call cannot create a second poll.
     */
    private var lookupTimer: ScheduledFuture<*>? = null
    /**
     * Becomes true on the first finishWithResult. Later results, and poll callbacks that arrive
     * after it, are ignored.
     */
    private var finished: Boolean = false
    private val lookupExecutor = Executors.newSingleThreadScheduledExecutor()

    /**
     * Taken when the activity is constructed. driverLookupListener uses it to drop lookup updates
     * that arrive in the first second.
     */
    private val startTimeMillis: Long = Date().time

    override fun createMainFragment(args: Bundle?): BaseFragment? {
        // Example: the session holds a lookup but AppConfig says the driver was not found.
        // displayLookup is false, no fragment is created and lookupEnabled becomes true.
        val displayLookup = UserSession.driverLookup != null && !AppConfig.isDriverNotFound()

        this.lookupEnabled = !displayLookup

        return if (displayLookup) SearchingDriverFragment.newInstance(lookupArgs) else null
    }

    override fun getLayoutResId(): Int
        = R.layout.activity_generic_fragment_blue_toolbar

    override fun usesStatusBarColor(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // lookupArgs is read before super.onCreate because createMainFragment hands it to the
        // fragment. onCreate reads lookupEnabled only after super.onCreate returns, so it relies
        // on that method having run by then.
        lookupArgs = getResult<LookupArgs>()

        super.onCreate(savedInstanceState)

        registerListeners()
        NotificationController.suppress()
        // The poll starts even when no fragment is shown. Its task does nothing unless the
        // searching fragment is in the container.
        startLookupTimer()

        if (lookupEnabled) {
            showNotifier()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        unregisterListeners()
        stopLookupTimer()
        NotificationController.unsuppress()
    }

    override fun exitOrPopBack(finishing: Boolean) {
        // Only classic rides send a cancel request. For POOL or UNKNOWN rides this override
        // neither cancels nor finishes. A successful or failed cancel both finish with 653.
        if (lookupArgs?.rideMode == RideMode.CLASSIC) {
            CancelDriverLookupController(this, cancelLookupListener).execute()

            AnalyticsTracker.trackEvent(R.string.anl_event_searching_driver_cancel)
        }
    }

    private fun startLookupTimer() {
        if (lookupTimer == null) {
            // The first run comes 20000 ms after start, then again every 20000 ms. The task runs
            // on the executor thread, not on the main thread.
            lookupTimer = lookupExecutor.scheduleAtFixedRate(
                {
                    if (isLookupFragmentShown()) {
                        startNotifier()
                    }
                },
                SERVER_LOOKUP_TIMEOUT,
                SERVER_LOOKUP_TIMEOUT,
                TimeUnit.MILLISECONDS
            )
        }
    }

    private fun stopLookupTimer() {
        // cancel(true) may interrupt a run in progress. Resetting to null lets startLookupTimer
        // schedule again.
        lookupTimer?.cancel(true)
        lookupTimer = null
    }

    /**
     * Requests the passenger state and handles a missing driver once the ride is no longer searching for one.
     */
    private fun startNotifier() {
        // The result is used only if the load succeeded, nothing has finished and the fragment is
        // still shown. Any state other than SEARCHING_FOR_DRIVER, including a null passenger,
        // counts as no driver found.
        loadProfile(true) { success: Boolean, passenger: Passenger? ->
            if (success && !finished && isLookupFragmentShown()) {
                if (passenger?.journeyState != RideState.SEARCHING_FOR_DRIVER) {
                    stopLookupTimer()
                    onNoDriverFound()
                }
            }
        }
    }

    private fun applyState(name: DriverResponse?) {
        // ACCEPTED finishes with 789. DRIVER_NOT_FOUND plays the sound and opens the notifier. Any
        // other value, null included, plays the sound and finishes with 653.
        if (name == DriverResponse.ACCEPTED) {
            finishWithResult(789)
        } else {
            SoundPlayer.playSound(R.raw.sound_no_driver_found)

            if (name == DriverResponse.DRIVER_NOT_FOUND) {
                stopLookupTimer()
                onNoDriverFound()
            } else {
                finishWithResult(653)
            }
        }
    }

    private fun onNoDriverFound() {
        // Saving the flag makes the next createMainFragment skip the searching fragment, and makes
        // launchIfLookupNeeded return true.
        AppConfig.setDriverNotFound(true)

        showNotifier()
    }

    private fun showNotifier() {
        startActivityForResult(NotifierUserActivity.createNoDriverIntent(this, lookupArgs), 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // 653 passes the cancel back to the caller, and 890 returns the ride. Any other result
            // code leaves this activity open.
            100 -> when (resultCode) {
                653 -> finishWithResult(653)
                890 -> setRideResult()
            }
        }
    }

    fun setRideResult() {
        val result = LookupResult()
        result.ride = lookupArgs?.ride

        // Finishes with 890, carrying the ride from the launch arguments; that ride may be null.
        finishWithResult(890, createResultIntent(result))
    }

    fun onEvent(event: NotificationController.NotificationEvent) {
        val notification = event.notification

        // Only these two notification types change state; all others are ignored.
        when (notification.type) {
            NotificationType.CAR_ON_WAY -> applyState(DriverResponse.ACCEPTED)
            NotificationType.NO_DRIVERS_AVAILABLE -> applyState(DriverResponse.DRIVER_NOT_FOUND)
            else -> {}
        }
    }

    private val driverLookupListener = object : RequestListener<DriverLookupUpdatedRequestListener.Parameters>() {
        override fun onRequestReceived(parameters: DriverLookupUpdatedRequestListener.Parameters) {
            // updates received within the first second after opening are ignored
            if (Date().time - startTimeMillis > 1000) {
                applyState(parameters.status)
            }
        }
    }

    /**
     * Created on first use in registerListeners. unregisterListeners gets the same instance, so it
     * removes exactly what was registered.
     */
    private val driverLookupUpdatedRequestListener: DriverLookupUpdatedRequestListener by lazy(LazyThreadSafetyMode.NONE) {
        DriverLookupUpdatedRequestListener(driverLookupListener)
    }

    private val cancelLookupListener = object : CancelDriverLookupRequest.Listener() {
        override fun onSuccess(responseData: CancelDriverLookupRequest.ResponseData) {
            finishWithResult(653)
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            finishWithResult(653)
            return true
        }
    }

    private val newJourneyListener: NewJourneyListener by lazy(LazyThreadSafetyMode.NONE) {
        NewJourneyListener(journeyListener)
    }

    private val journeyListener = object : RequestListener<NewJourneyListener.Parameters>() {
        override fun onRequestReceived(parameters: NewJourneyListener.Parameters) {
            // Any new journey counts as a driver accepting, and the screen finishes with 789.
            applyState(DriverResponse.ACCEPTED)
        }
    }

    private fun registerListeners() {
        // When SplytNetworking has no instance, nothing is registered, and only notifications and
        // the poll can move the screen on.
        SplytNetworking.instance?.register(
            driverLookupUpdatedRequestListener,
            newJourneyListener
        )
    }

    private fun unregisterListeners() {
        SplytNetworking.instance?.unregister(
            driverLookupUpdatedRequestListener,
            newJourneyListener
        )
    }

    fun finishWithResult(resultCode: Int, data: Intent? = null) {
        // The first call wins. A cancel response that arrives after an accepted notification, for
        // example, is ignored.
        if (!finished) {
            finished = true

            setResult(resultCode, data)
            finish()
        }
    }

    private fun isLookupFragmentShown(): Boolean {
        // The lookup counts as shown only while the fragment in the common container is a
        // SearchingDriverFragment.
        return fragmentManager.findFragmentById(com.zalretro.common.R.id.fragment_container) is SearchingDriverFragment
    }

    companion object {
        private const val SERVER_LOOKUP_TIMEOUT = 20000L

        /**
         * Relaunches the driver lookup screen when no driver was found.
         *
         * @return True if the driver lookup screen has been launched
         */
        fun launchIfLookupNeeded(activity: CommonActivity): Boolean {
            // The screen reopens with a null ride. rideMode is then UNKNOWN, so back does not
            // cancel, and the saved flag sends the new instance straight to the notifier.
            val shouldLookup = AppConfig.isDriverNotFound()

            if (shouldLookup) {
                launch(activity, null)
            }

            return shouldLookup
        }

        fun launch(activity: CommonActivity, ride: RideBooking?) {
            // Request code 335 identifies this screen's result to the calling activity.
            activity.startActivityForResult(
                activity.createIntent(activity, DriverSearchingActivity::class.java, LookupArgs(ride)),
                335
            )
        }
    }

}
