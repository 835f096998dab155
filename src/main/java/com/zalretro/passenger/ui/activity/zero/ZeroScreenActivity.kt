/*
 * Shows one of the two out-of-service screens, chosen by a ScreenType ordinal and an optional
 * pickup Place carried in the launching Intent. start packs both values, and onCreate unpacks them
 * before calling super.onCreate, so screenType is already set for anything the base class does
 * during that call. The main fragment is built from screenType by createScreenFragment. When the
 * user acts on the out-of-service screen, the activity swaps in the vote screen and registers
 * interest at the pickup location.
 */
package com.zalretro.passenger.ui.activity.zero

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.view.fragment.FragmentConfig
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.controller.address2.RegisterInterestController
import com.zalretro.passenger.ride.model.Place
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.SlideBookingFragment
import com.zalretro.passenger.ui.fragment.zero.OutOfServiceFragment
import com.zalretro.passenger.ui.fragment.zero.OutOfServiceVoteFragment
import fr.airweb.lestaxisbleus.R

class ZeroScreenActivity : BaseActivity() {
	companion object {
		fun start(context: Context?, type: ScreenType, pickupPoint: Place?) {
			// An Intent cannot be built without a context
			if (context == null) {
				return
			}
			val intent = Intent(context, ZeroScreenActivity::class.java)

			val extras = Bundle()
			// The type travels as its ordinal, and onCreate maps it back through
			// ScreenType.values().
			extras.putInt("KEY_SCREEN_TYPE", type.ordinal)
			extras.putParcelable("KEY_PICKUP_POINT", pickupPoint)

			intent.putExtras(extras)
			context?.startActivity(intent)
		}
	}

	private var pickupPoint: Place? = null

	private var screenType: ScreenType? = null

	override fun createMainFragment(bundle: Bundle?): ScreenFragment? = createFragment(bundle)

	override fun usesStatusBarColor() = true

	override fun getLayoutResId() = R.layout.activity_generic_fragment_transparent_toolbar

	override fun createTransitionOptions(): FragmentConfig = runDeferred()

	override fun onCreate(savedInstanceState: Bundle?) {
		// This throws if the activity is started without extras; start always adds them.
		val extras = intent.extras!!

		// A missing key reads as 0, which selects OUT_OF_SERVICE.
		val typeIndex = extras.getInt("KEY_SCREEN_TYPE")
		pickupPoint = extras.getParcelable<Place>("KEY_PICKUP_POINT")

		val values = ScreenType.values()
		// An out-of-range index, such as 5 with two values, finishes the activity and leaves
		// screenType null, so createScreenFragment also returns null.
		if (typeIndex in values.indices) {
			screenType = values[typeIndex]
		} else {
			finish()
		}
		super.onCreate(savedInstanceState)
	}

	protected fun createFragment(bundle: Bundle?): BasePassengerFragment? {
		val fragment = createScreenFragment(screenType)

		return fragment
	}

	private fun createScreenFragment(type: ScreenType?): BasePassengerFragment? {
		// A null type finishes the activity and yields no fragment.
		when (type) {
			ScreenType.OUT_OF_SERVICE -> return OutOfServiceFragment()
			ScreenType.OUT_OF_SERVICE_VOTE -> return OutOfServiceVoteFragment()
			null -> {}
		}
		finish()
		return null
	}

	protected fun runDeferred(): SlideBookingFragment = setupNavigation()

	fun setupNavigation(): SlideBookingFragment {
		val booking = SlideBookingFragment()
		booking.setAddToBackStack(true)
		booking.setShowToolbar(false)

		return booking
	}

	/**
	 * Replaces the current screen with the one for the given type, using a fresh slide transition.
	 */
	fun setCallback(type: ScreenType) {
		val fragment = createScreenFragment(type)
		showFragment(fragment)
	}

	private fun showFragment(fragment: BasePassengerFragment?) {
		if (fragment != null) {
			showFragmentWith(fragment, setupNavigation())
		}
	}

	// side-effect: registers interest
	fun onOutOfServiceActionClicked() {
		// With no pickup point or no location, nothing happens and the screen stays as it is.
		val location = pickupPoint?.location

		if (location != null) {
			reportPickupLocation(location)
		}
	}

	private fun reportPickupLocation(latLng: LatLng) {
		// The screen switches to the vote view before the interest request is sent.
		setCallback(ScreenType.OUT_OF_SERVICE_VOTE)

		val controller = RegisterInterestController(this, null)
		controller.registerInterest(latLng)
	}
}
