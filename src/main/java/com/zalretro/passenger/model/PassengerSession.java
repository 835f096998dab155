package com.zalretro.passenger.model;

import com.zalretro.common.model.Identifiable;
import com.zalretro.common.model.UserSession;
import com.zalretro.passenger.friends.RegistrationPrePop;
import com.zalretro.passenger.model2.Passenger;
import com.zalretro.passenger.util.Logger;
import com.zalretro.passenger.util.shared.location.CachedLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to hold a passenger + any other session objects such as token data
 * without polluting the Passenger
 */
public class PassengerSession extends Identifiable {

	/**
	 * Static, so the flag is shared by every session. Volatile makes a write visible to other
	 * threads, but a check followed by a set is not atomic.
	 */
	private static volatile boolean sIsSigningOut = false;

	private String id;
	protected UserSession serverSession;
	protected Passenger passenger;
	protected RideOptions rideOptions;
	protected CachedLocation lastLocation;
	protected RegistrationPrePop registrationPrePop;

	/**
	 * Convenience method to check for null() and empty.
	 * 
	 * @return true if ride options do exist
	 */
	public boolean hasRideOptions() {
		// Options with a null ride type count as absent.
		return null != rideOptions && null != rideOptions.getRideType();
	}

	/**
	 * Instantiate default ride options that do not yet exist
	 */
	public void createDefaultRideOptions() {
		// Any existing options are replaced, not merged.
		final RideOptions options = new RideOptions();
		options.setRideType(RideType.SPLYT);
		rideOptions = options;
	}

	public UserSession getServerSession() {
		// Created lazily, so this getter never returns null.
		if (null == serverSession) {
			serverSession = new UserSession();
		}
		return serverSession;
	}

	/**
	 * Is the current application session ready to authorize network requests
	 * against a server that can validate on the other end.
	 * 
	 * @return Boolean true when the User Session is Valid to make requests
	 */
	public boolean hasAuthenicatedUser() {
		// This reads the field directly rather than calling getServerSession(), so the check never
		// creates a session as a side effect.
		final boolean validSession = serverSession != null
				&& serverSession.hasAccessToken();
		final boolean validUser = passenger != null;

		Logger.d(
				"hasAuthenticatedUser?() - validSession [%b] - validUser [%b]",
				validSession, validUser);

		return validSession && validUser;
	}

	/**
	 * Checks for any data (aka persisted AccessToken, but not necessarily
	 * validated) existing server side authentication token
	 * 
	 * @return true if there is an auth token
	 */
	public boolean hasSession() {
		// This goes through getServerSession(), so calling it creates an empty UserSession if
		// there was none. An empty token counts as no session.
		String authToken = getServerSession().getAccessToken();
		if (null != authToken && !authToken.isEmpty()) {
			return true;
		}
		return false;
	}

	public Passenger getPassenger() {
		return passenger;
	}

	/**
	 * Grab primary phone number from a session user.
	 */
	public PhoneNumber getPrimaryPhone() {
		final Passenger passenger = getPassenger();

		if (null != passenger) {
			// The copy gives index access whatever collection getPhones() returns. "Primary" means
			// first in that collection's iteration order.
			final List<PhoneNumber> phones = new ArrayList<PhoneNumber>(
					passenger.getPhones());

			if (phones.size() > 0) {
				return phones.get(0);
			}
		}

		// Return blank so that phone number never resolves as null
		return new PhoneNumber();
	}

	public RideOptions getRideOptions() {
		return rideOptions;
	}

	public CachedLocation getLastLocation() {
		return lastLocation;
	}

	public RegistrationPrePop getRegistrationPrePop() {
		return registrationPrePop;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * Static, so this applies to all sessions at once.
	 */
	public static void setIsSigningOut(final boolean sIsSigningOut) {
		PassengerSession.sIsSigningOut = sIsSigningOut;
	}

	public static boolean isSigningOut() {
		return sIsSigningOut;
	}
}
