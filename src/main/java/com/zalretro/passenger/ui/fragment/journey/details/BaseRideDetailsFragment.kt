/*
 * Shows the details of the passenger's current ride and keeps them refreshed while the fragment is
 * started. notifyDelegatesInit looks up every child view under onPositiveClicked and attaches a
 * ScrollSlideAnimator to the container. notifyDelegatesReady then fills those views from
 * currentJourney, using the subclass's buildEstimate for the fare block. Between onStart and
 * onStop a repeating task fetches journey progress, and each successful fetch repaints the views.
 * A JourneyChanged event either hands control back to the host or repaints. notifyDelegatesInit
 * must run before notifyDelegatesReady, because the views it assigns are lateinit.
 */
package com.zalretro.passenger.ui.fragment.journey.details

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.widget.TextView
import com.zalretro.common.util.DelayedTaskRunner
import com.zalretro.common.util.ViewUtils as CommonViewUtils
import com.zalretro.common.util.shared.animatable.AnimatableFrameLayout
import com.zalretro.common.view.SplytToolbar
import com.zalretro.common.view.toolbar.FragmentToolbarDelegate
import com.zalretro.common.view.toolbar.ToolbarController
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.callback.ActionCallback
import com.zalretro.passenger.controller.journey.JourneyProgressController
import com.zalretro.passenger.controller.network.booking.GetJourneyProgressRequest
import com.zalretro.passenger.ride.events.JourneyEvents
import com.zalretro.passenger.model.JourneyProgress
import com.zalretro.passenger.model.RideType
import com.zalretro.passenger.booking.types.PaymentType
import com.zalretro.passenger.booking.estimate.Estimate2 as Estimate
import com.zalretro.passenger.booking.estimate.Journey
import com.zalretro.passenger.booking.estimate.Journey as PassengerGroup
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.cache.JourneyCache as Settings
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.booking.BookingEstimatesView
import com.zalretro.passenger.ui.view.booking.DriverStatsView
import com.zalretro.passenger.ui.view.booking.UserNamePhotoGroupView
import com.zalretro.passenger.ui.view.booking.UserNamePhotoView
import com.zalretro.passenger.ui.view.payment.PaymentMethodViewHolder
import com.zalretro.passenger.util.EstimateFormatter
import com.zalretro.passenger.util.ViewUtils as PassengerViewUtils
import com.zalretro.passenger.util.shared.swipe.ScrollSlideAnimator
import fr.airweb.lestaxisbleus.R

abstract class BaseRideDetailsFragment : BasePassengerFragment(), ActionCallback {
	companion object {
		/**
		 * Request code for activities that subclasses start for a result; onActivityResult only
		 * reacts when it matches.
		 */
		const val REQ_CODE = 487

		fun newInstance(): BaseRideDetailsFragment {
			// SPLYT rides get RideDetailsFragment; every other journey type, null included, falls
			// through to ClassicRideDetailsFragment.
			return when (Settings.journeyType) {
				RideType.SPLYT -> RideDetailsFragment()
				else -> ClassicRideDetailsFragment()
			}
		}
	}

	/**
	 * Subclasses may read these views, but only this class assigns them, in notifyDelegatesInit;
	 * reading one earlier throws UninitializedPropertyAccessException.
	 */
	protected lateinit var userNamePhotoGroupViewPassenger: UserNamePhotoGroupView; private set
	protected lateinit var userNamePhotoViewDriver: UserNamePhotoView; private set
	protected lateinit var viewDriverUserStats: DriverStatsView; private set
	protected lateinit var bookingEstimatesView: BookingEstimatesView; private set
	protected lateinit var viewPaymentMethod: PaymentMethodViewHolder; private set
	protected lateinit var viewCancel: View; private set
	protected lateinit var viewCancelButton: View; private set
	protected lateinit var textCancelWarning: TextView; private set
	/**
	 * Nullable because it is cast with as? and no !!, so a layout without a SplytToolbar at that
	 * id still inflates and simply skips toolbar styling.
	 */
	private var toolbarView: SplytToolbar? = null
	private lateinit var viewContainer: AnimatableFrameLayout
	/**
	 * Zero means no polling task is posted; ensureArguments and stopPollingTimer keep that
	 * meaning.
	 */
	private var pollingTaskId = 0
	/**
	 * Built on first access and not synchronised, so it must be read on the main thread; the !!
	 * throws if the layout has no NestedScrollView with id scroll_view.
	 */
	private val scrollAnimHandlerDelegate = lazy(LazyThreadSafetyMode.NONE) {
		ScrollSlideAnimator(
			activity,
			(onPositiveClicked.findViewById<View>(R.id.scroll_view) as? NestedScrollView)!!,
			object : ScrollSlideAnimator.Callbacks {
				override fun getAnimatable(): AnimatableFrameLayout = viewContainer

				override fun isScrollable(): Boolean = true

				override fun getPaddingOffset(): Float = passengerState.toFloat()

				// A dismissal goes to the same host action as a JourneyChanged event for an active
				// group.
				override fun onDismissed() = requestHostAction(0)

				override fun onReset() {}
			}
		)
	}
//Methods
	protected fun ensureArguments() {
		// The guard keeps a second onStart from posting a duplicate repeating task.
		if(pollingTaskId == 0)
			pollingTaskId = DelayedTaskRunner.postRepeatingAction(8000, 50L) {
				// When the fragment is detached, activity is null and that tick does no fetch.
				activity?.let {
					JourneyProgressController(it, layoutListeners).fetch(false)
				}
			}
	}

	private fun stopPollingTimer() {
		DelayedTaskRunner.cancelTask(pollingTaskId)
		// Resetting the id lets the next ensureArguments post a fresh task.
		pollingTaskId = 0
	}

	private fun getPoolOfferListener() = scrollAnimHandlerDelegate.value
//Events
	fun onEvent(event: JourneyEvents.JourneyChanged) {
		// A null journey skips the check and goes straight to repainting.
		event.journey?.let {
			if(it.isActiveGroupInJourneyState) {
				requestHostAction(0)
				return
			}
		}
		notifyDelegatesReady()
	}
//Overrides
	private val layoutListeners = object : GetJourneyProgressRequest.Listener() {
		override fun onSuccess(response: JourneyProgress) {
			// Progress that arrives before the view is ready is dropped; onStart repaints later
			// from journeyProgress.
			if(onViewReady)
				notifyDelegatesReady()
		}

		override fun onFailure(exception: NetworkException?) = true
	}

	/**
	 * Subclasses turn the ride estimates into the Estimate shown in bookingEstimatesView.
	 */
	protected abstract fun buildEstimate(estimates: Ride.RideEstimates): Estimate

	override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
		super.notifyDelegatesInit(savedInstanceState)

		toolbarView = onPositiveClicked.findViewById<View>(R.id.view_toolbar) as? SplytToolbar
		// With as? and !!, a missing or wrongly typed view here throws NullPointerException during
		// init.
		viewContainer = (onPositiveClicked.findViewById<View>(R.id.view_container) as? AnimatableFrameLayout)!!
		userNamePhotoGroupViewPassenger = (onPositiveClicked.findViewById<View>(R.id.item_group_1) as? UserNamePhotoGroupView)!!
		userNamePhotoViewDriver = (onPositiveClicked.findViewById<View>(R.id.view_driver_namephoto) as? UserNamePhotoView)!!
		viewDriverUserStats = (onPositiveClicked.findViewById<View>(R.id.view_user_stats) as? DriverStatsView)!!
		bookingEstimatesView = (onPositiveClicked.findViewById<View>(R.id.view_booking_estimates) as? BookingEstimatesView)!!
		viewPaymentMethod = (onPositiveClicked.findViewById<View>(R.id.payment_frame) as? View)!!
			.let { PaymentMethodViewHolder(it).setCardBackground() }
		viewCancel = (onPositiveClicked.findViewById<View>(R.id.view_cancel) as? View)!!
		viewCancelButton = (onPositiveClicked.findViewById<View>(R.id.button_cancel) as? View)!!
		textCancelWarning = findTextView(R.id.text_cancel_warning)!!

		setMap(ToolbarController(FragmentToolbarDelegate(this)))

		// This is the first read of the lazy animator, so it is created here; it must come after
		// viewContainer is assigned, because getAnimatable returns that field.
		viewContainer.animatableHost = getPoolOfferListener()
	}

	override fun notifyDelegatesReady() {
		super.notifyDelegatesReady()

		toolbarView?.let { PassengerViewUtils.applyToolbarStyle(it) }

		val journey = currentJourney
		// The cancel block shows only for a non-null journey whose active group is WAITING and
		// whose driver has not arrived, so a WAITING journey with the driver already there hides
		// it.
		CommonViewUtils.setVisibleOrGone(viewCancel, journey != null
			&& journey.activeGroupJourneyState == PassengerGroup.JourneyState.WAITING
			&& !journey.hasDriverArrived())

		journey?.let {
			val activeJourneyPassengerGroup = it.activeJourneyPassengerGroup
			userNamePhotoGroupViewPassenger.setPassengerGroup(activeJourneyPassengerGroup)
			userNamePhotoViewDriver.user = it.getDriver()
			viewDriverUserStats.user = it.getDriver()
			// On-board card and cash get fixed methods; any other type, or a missing
			// configuration, looks up the passenger's stored method by paymentId, which can give
			// null.
			val paymentMethod = when(activeJourneyPassengerGroup?.configuration?.paymentType) {
				PaymentType.ON_BOARD_CARD -> PaymentMethod(PaymentMethod.PaymentMethodType.ON_BOARD_CARD)
				PaymentType.ON_BOARD_CASH -> PaymentMethod(PaymentMethod.PaymentMethodType.ON_BOARD_CASH)
				else -> passenger?.getPaymentMethodByID(it.activeJourneyPassenger?.paymentId)
			}
			viewPaymentMethod.setPaymentMethod(paymentMethod)

			// The !! throws if the journey has no active passenger group or that group has no
			// estimates.
			val estimate = buildEstimate(activeJourneyPassengerGroup?.estimates!!)
			bookingEstimatesView.estimate = EstimateFormatter.applyEta(estimate, journeyProgress)
			// The pickup ETA shows only while the group is waiting for its driver.
			bookingEstimatesView.setHidePickupEta(!activeJourneyPassengerGroup.isWaitingForDriver)}
	}

	override fun onStart() {
		super.onStart()
		// Repaints at once from progress already held, instead of waiting for the first poll.
		if(journeyProgress != null)
			notifyDelegatesReady()

		ensureArguments()
	}

	override fun onStop() {
		super.onStop()
		// Polling stops whenever the fragment is not started; onStart resumes it.
		stopPollingTimer()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Both the request code and the result code must match; any other result is ignored.
		if(requestCode == REQ_CODE && resultCode == 525)
			requestHostAction(537)
	}

	override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
		return getPoolOfferListener().createAnimator(enter, nextAnim)
	}

	override fun isEventBusEnabled() = true

	override fun handlesBackPressed() = true

	override fun run() = getPoolOfferListener().run()

	override val isFullscreen get() = true

	override val menuResId get() = R.drawable.icon_cancel_white_42

	override val isToolbarEnabled get() = false
}
