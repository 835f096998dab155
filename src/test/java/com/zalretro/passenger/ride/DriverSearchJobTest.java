/*
 * Checks that a driver search pending on the server is resumed at app start. The app opens on the
 * searching screen. Only after 10 s of phone time does the server move 5 s on, so a driver takes
 * the ride, and the app then moves to the booking screen with the on-the-way state and text.
 */
package com.zalretro.passenger.ride;

import com.zalretro.passenger.ride.model.RideState;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity;
import org.junit.Test;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** The app restores a driver search at start, shows it, and follows the driver once one takes the ride. */
public class DriverSearchJobTest extends AppTest {
    @Test
    public void driverFoundLeadsToTheDriverOnTheWay() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        // The server clock is not advanced before launch, so the ride is still waiting for a
        // driver when the app starts.
        server.book("ana@example.com", "passenger.driver-lookup.create", "Hôtel de Ville", "Gare du Nord");
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        AppHost.runUntilShown(DriverSearchingActivity.class);
        // The app first polls the search for ten seconds with no driver yet, then the server's
        // clock moves on.
        AppHost.passTime(10);
        server.advance(5);
        BookingActivity booking = AppHost.runUntilShown(BookingActivity.class);
        AppHost.runUntil(() -> booking.getRideState() == RideState.DRIVER_EN_ROUTE
                && AppHost.shows(booking.getWindow().getDecorView(), "Your driver is on the way"));
    }
}
