/*
 * Checks that the app alerts the passenger when the driver reaches the pickup: from a ride already
 * set up with the driver on the way, 150 s of server time bring the arrival.
 */
package com.zalretro.passenger.ride;

import com.zalretro.passenger.booking.BookingSteps;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.fragment.arrival.ClassicArrivedDialog;
import org.junit.Test;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** When the driver reaches the pickup (journey.updated push, waiting to arrived) the arrived alert shows. */
public class DriverArrivedJobTest extends AppTest {
    @Test
    public void arrivalIsAlerted() throws Exception {
        BookingActivity booking = BookingSteps.driverEnRoute(server);
        // The arrival reaches the app through the server's moved-on clock, not through any action
        // in the app.
        server.advance(150);
        // The wait needs both the dialog fragment under the "DRIVER_ARRIVED" tag and its text
        // shown on screen.
        AppHost.runUntil(() -> booking.getFragmentManager().findFragmentByTag("DRIVER_ARRIVED") instanceof ClassicArrivedDialog
                && AppHost.shows(booking.getWindow().getDecorView(), "Your driver has arrived"));
    }
}
