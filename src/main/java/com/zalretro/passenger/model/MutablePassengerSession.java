package com.zalretro.passenger.model;

import com.zalretro.common.model.UserSession;
import com.zalretro.passenger.friends.RegistrationPrePop;
import com.zalretro.passenger.model2.Passenger;
import com.zalretro.passenger.util.shared.location.CachedLocation;

/**
 * Derivation that exposes a more mutable interface for use.
 * 
 * This exists to allow passenger session to remain clean while having mutator
 * methods for individual objects.
 */
public class MutablePassengerSession extends PassengerSession {
	/**
	 * Null may be passed here; the next getServerSession() call then puts a new empty UserSession
	 * in its place.
	 */
	public void setServerSession(final UserSession serverSession) {
		this.serverSession = serverSession;
	}

	public void setPassenger(final Passenger passenger) {
		this.passenger = passenger;
	}

	/**
	 * Options without a ride type make hasRideOptions() report false.
	 */
	public void setRideOptions(final RideOptions rideOptions) {
		this.rideOptions = rideOptions;
	}

	public void setLastLocation(final CachedLocation lastLocation) {
		this.lastLocation = lastLocation;
	}

	public void setRegistrationPrePop(
			final RegistrationPrePop registrationPrePop) {
		this.registrationPrePop = registrationPrePop;
	}
}
