/*
 * Moves to a GPS fix at a station and waits for the pickup-point state with its welcome and
 * proposed point on the top panel. It confirms with the bottom action, then waits for the state
 * after a pickup point, with the address and point name joined as the pickup.
 */
package com.zalretro.passenger.booking;

import com.zalretro.passenger.ride.model.RideState;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** At a station the booking screen offers its set pickup points; confirming the one proposed makes it the pickup. */
public class PickupPointJobTest extends AppTest {

    @Test
    public void stationPickupPointBecomesThePickup() {
        BookingActivity booking = BookingSteps.bookingAt(server, 48.88110, 2.35520);
        AppHost.runUntil(() -> booking.getRideState() == RideState.NOT_REAL_PPL
                && AppHost.shows(booking.findViewById(R.id.fragment_container_top), "Welcome to Gare du Nord")
                && AppHost.shows(booking.findViewById(R.id.fragment_container_top), "Main exit"));

        // No point is chosen before this tap, so the one proposed is the one confirmed.
        booking.findViewById(R.id.fragment_ppl_book_bottom_action).performClick();
        AppHost.runUntil(() -> booking.getRideState() == RideState.NOT_REAL_ADDRESS_AFTER_PPL
                && AppHost.shows(booking.findViewById(R.id.fragment_container_top), "18 Rue de Dunkerque, 75010 Paris, Main exit"));
    }
}
