/*
 * Checks a driver-side cancel: the server drops the ride with a "canceled" reason, the app shows a
 * notifier saying so, and confirming it opens a booking screen back in its address state, ready
 * for a new booking.
 */
package com.zalretro.passenger.ride;

import com.zalretro.passenger.booking.BookingSteps;
import com.zalretro.passenger.ride.model.RideState;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity;
import fr.airweb.lestaxisbleus.R;
import org.junit.Test;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** The driver cancels the ride: the passenger is told, and books again from the booking screen. */
public class DriverCancelledJobTest extends AppTest {
    @Test
    public void driverCancelIsToldAndRebooked() throws Exception {
        // BookingSteps leaves the app on the booking screen with a driver on the way.
        BookingActivity booking = BookingSteps.driverEnRoute(server);

        // The driver's cancel comes from the server side; the passenger's app only learns of it.
        server.driverDrops("ana@example.com", "canceled");
        NotifierUserActivity notice = AppHost.runUntilShown(NotifierUserActivity.class);
        AppHost.runUntil(() -> AppHost.shows(notice.getWindow().getDecorView(), "Your driver cancelled the ride."));
        notice.findViewById(R.id.fragment_notifier_confirm).performClick();
        // A fresh wait for the booking screen, since the confirm may lead to a different instance
        // than the first one.
        BookingActivity again = AppHost.runUntilShown(BookingActivity.class);
        AppHost.runUntil(() -> again.getRideState() == RideState.ADDRESS);
    }
}
