package com.zalretro.passenger.ride;

import com.zalretro.passenger.booking.BookingSteps;
import com.zalretro.passenger.ride.model.RideState;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.fragment.booking.panel.BookingTopOnBoardFragment;
import fr.airweb.lestaxisbleus.R;
import org.junit.Test;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** The driver arrives and the passenger boards between two polls: the app goes straight on to the ride on board. */
public class ArrivedAndBoardedJobTest extends AppTest {
    @Test
    public void arrivalAndBoardingTogether() throws Exception {
        BookingActivity booking = BookingSteps.driverEnRoute(server);
        // Advanced by one amount, so the arrival and the boarding happen at the server together.
        server.advance(150 + 60); // arrived, and on board a minute later
        Thread.sleep(500); // both pushes reach the phone before it handles either, as within one poll
        AppHost.passTime(2);
        // Passes only if the app ends on board with the on-board top panel, not held at the
        // arrived step.
        AppHost.runUntil(() -> booking.getRideState() == RideState.IN_RIDE
                && booking.getFragmentManager().findFragmentById(R.id.fragment_container_top) instanceof BookingTopOnBoardFragment);
    }
}
