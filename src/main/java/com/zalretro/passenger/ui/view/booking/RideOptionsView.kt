package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ViewFlipper
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.ride.events.PassengerEvents
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.model.RideOptions
import com.zalretro.passenger.model.RideType
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.booking.estimate.RideQuote
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.ride.model.RideState
import com.zalretro.passenger.rideoptions.BaseRideOptionsPresenter
import com.zalretro.passenger.rideoptions.DualGroupRideOptionsPresenter
import com.zalretro.passenger.rideoptions.FareEstimateRideOptionsPresenter
import com.zalretro.passenger.rideoptions.FareUpdateRideOptionsPresenter
import com.zalretro.passenger.rideoptions.PassengerGroupRideOptionsPresenter
import com.zalretro.passenger.rideoptions.PaymentMessageRideOptionsPresenter
import com.zalretro.passenger.rideoptions.SharedRideOptionsPresenter
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

/**
 * View that represents ride options.
 */
class RideOptionsView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : LinearLayout(context, attrs, defStyle) {
    /**
     * Setting the delegate resolves the state. Without a delegate no state or handler is chosen.
     */
    var delegate: RideOptionsDelegate? = null
        set(value) {
            field = value
            refreshState()
        }

    private var rideOptions: RideOptions? = null
    private var currentState: RideOptionsState? = null

    private lateinit var viewFlipper: ViewFlipper

    private var currentHandler: BaseRideOptionsPresenter? = null


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Runs after the property initialisers above. The delegate is still null here, so the refresh
     * in init() does nothing until one is set.
     */
    init {
        init()
    }


    /**
     * Enumeration of all possible ride options states, can be mapped to an associated subview
     */
    enum class RideOptionsState(val viewId: Int) {
        NO_OPTIONS(R.id.layout_ride_options_none),

        CLASSIC_PREBOOK(R.id.layout_ride_options_classic_prebook),
        CLASSIC_BOOKED(R.id.layout_ride_options_classic_booked),

        SPLYT_PREBOOK(R.id.layout_ride_options_splyt_prebook),
        SPLYT_BOOKED_PICK_UP(R.id.layout_ride_options_splyt_booked_pickup),
        SPLYT_BOOKED_ON_BOARD(R.id.layout_ride_options_splyt_booked_onboard)
    }


    /**
     * Interface to provide data necessary for setting up ride options.
     */
    interface RideOptionsDelegate {
        /**
         * Return the requestType used to resolve the correct ride options state
         */
        fun getRequestType(): RideState?


        /**
         * Return the journey request, if any
         */
        fun getJourneyRequest2(): RideQuote?
    }



    private fun init() {
        inflate(context, R.layout.view_ride_options, this)

        // This must be assigned before any setState, because showView uses it.
        viewFlipper = findViewById(R.id.view_flipper) as ViewFlipper

        // establish current ridetype and display based on app state
        rideOptions = getRideOptions()
        refreshState()
    }




    /**
     * Refresh view by resolving to correct state, if necessary -- delegate should not be null (else do nothing)
     */
    private fun refreshState() {
        delegate?.let {
            // The journey is read from the cache on every refresh. The options are the ones cached
            // or last received by event.
            setState(resolveState(it.getRequestType(), rideOptions, JourneyCache.get()))

            // update the handler's ride options
            currentHandler?.setRideOptions()
        }
    }


    /**
     * Begin handling events
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with unregister in onDetachedFromWindow. The onEvent methods only receive while
        // the view is attached.
        EventBus.getDefault().register(this)

        // Starts the handler again after a detach tore it down.
        currentHandler?.start()
    }


    /**
     * Stop handling events
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)

        currentHandler?.tearDown()
    }


    /**
     * Get the passenger belonging to the currently active application, or null if in edit mode
     */
     fun getCurrentUser(): Passenger? {
        // In the layout preview the application caches are not read.
        return if (isInEditMode) null else ApplicationStateCache.getPassenger()
    }


    /**
     * Return the ride options most recently cached, or null if in edit mode
     */
    fun getRideOptions(): RideOptions? {
        return if (isInEditMode) null else ApplicationStateCache.getRideOptions()
    }


    val journeyRequest: RideQuote?
        /**
         * Return delegate journey request, or null if there is no delegate
         */

        get() = delegate?.getJourneyRequest2()



    /**
     * Resolve the ride options state for the given request type, ride options and journey
     */
    private fun resolveState(rideType: RideState?, rideOptions: RideOptions?, journey: Ride?): RideOptionsState {
        return when (rideType) {
            // With no user, or a user without payment methods, the result is NO_OPTIONS whatever
            // the ride type. Otherwise CLASSIC gives the classic prebook state and any other
            // non-null type gives the splyt prebook state.
            RideState.ADDRESS ->
                // no payment methods gets basic ride options
                if (getCurrentUser()?.hasPaymentMethods() != true) RideOptionsState.NO_OPTIONS

                // prebook ride options
                else if (rideOptions?.rideType != null)
                    if (rideOptions.rideType == RideType.CLASSIC) RideOptionsState.CLASSIC_PREBOOK else RideOptionsState.SPLYT_PREBOOK

                // no ride type gets fall-through ride options
                else RideOptionsState.NO_OPTIONS

            RideState.DRIVER_EN_ROUTE -> // active Classic journeys display things differently than non-Classic journeys
                if (journey?.getType() == RideType.CLASSIC) RideOptionsState.CLASSIC_BOOKED
                else RideOptionsState.SPLYT_BOOKED_PICK_UP

            RideState.IN_RIDE -> // active Classic journeys display things differently than non-Classic journeys
                when {
                    journey?.getType() == RideType.CLASSIC -> RideOptionsState.CLASSIC_BOOKED

                    // The pickup view stays until every passenger group is aboard. A null journey
                    // also gives pickup.
                    journey?.areAllPassengerGroupsOnBoard() == true -> RideOptionsState.SPLYT_BOOKED_ON_BOARD

                    else -> RideOptionsState.SPLYT_BOOKED_PICK_UP
                }

            else ->
                // any other request type shows no options
                RideOptionsState.NO_OPTIONS
        }
    }



    /**
     * Set the current ride options state, switching handler and view when the state changes
     * @param newState New state to transition to
     */
    @Synchronized
    private fun setState(newState: RideOptionsState) {
        // An unchanged state keeps the running handler, and it is not restarted.
        if (newState == currentState) return  // when same we never need to do anything

        currentState = newState

        // Configure the state
        val stateContainer = findStateView(newState)
        val handler = createHandler(newState, stateContainer)

        // The old handler is torn down before the new one starts, so two handlers never run at
        // once.
        currentHandler?.tearDown()
        currentHandler = handler
        currentHandler?.start()

        // The state view must be a direct child of the flipper for indexOfChild to find it.
        showView(stateContainer)
    }


    /**
     * Makes passed view visible by setting the view flipper to the index of view
     */
    private fun showView(view: View) {
        viewFlipper.displayedChild = viewFlipper.indexOfChild(view)
    }



    /**
     * Creates an appropriate handler for given state and state view
     */
    private fun createHandler(state: RideOptionsState, view: View): BaseRideOptionsPresenter {
        return when (state) {
            RideOptionsState.NO_OPTIONS -> PaymentMessageRideOptionsPresenter(this, view)

            RideOptionsState.CLASSIC_PREBOOK -> FareEstimateRideOptionsPresenter(this, view)

            RideOptionsState.CLASSIC_BOOKED -> PassengerGroupRideOptionsPresenter(this, view)

            RideOptionsState.SPLYT_PREBOOK -> FareUpdateRideOptionsPresenter(this, view)

            RideOptionsState.SPLYT_BOOKED_PICK_UP -> DualGroupRideOptionsPresenter(this, view)

            RideOptionsState.SPLYT_BOOKED_ON_BOARD -> SharedRideOptionsPresenter(this, view)

            else -> PaymentMessageRideOptionsPresenter(this, view)
        }
    }



    /**
     * Locate view for given state
     */
    private fun findStateView(state: RideOptionsState): View {
        return findViewById<View>(state.viewId)
    }


    /**
     * Event indicating that we have new ride options; update our state
     */
    fun onEvent(event: RideEvents.RideOptionsLoaded) {
        // Options from the event replace the cached ones used for later refreshes.
        rideOptions = event.rideOptions
        refreshState()
    }


    /**
     * Event received when ride is cancelled
     */
    fun onEvent(event: RideEvents.Cancelled) {
        // A cancelled ride is re-resolved from the delegate's current request type.
        refreshState()
    }


    /**
     * Event indicating potential state change
     */
    fun onEvent(event: PassengerEvents.PassengerHolder) {
        refreshState()
    }
}
