package com.zalretro.passenger.ride;

import com.zalretro.passenger.ride.model.RideState;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.fragment.arrival.ClassicArrivedDialog;
import org.junit.Test;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** J20: when the driver reaches the pickup (journey.updated push, waiting to arrived) the arrived alert shows. */
public class DriverArrivedJobTest extends AppTest {
    @Test
    public void arrivalIsAlerted() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        server.book("ana@example.com", "passenger.driver-lookup.create", "Gare du Nord", "Hôtel de Ville");
        server.advance(5);
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        BookingActivity booking = AppHost.runUntilShown(BookingActivity.class);
        AppHost.runUntil(() -> booking.getRideState() == RideState.DRIVER_EN_ROUTE);
        server.advance(150);
        AppHost.runUntil(() -> booking.getFragmentManager().findFragmentByTag("DRIVER_ARRIVED") instanceof ClassicArrivedDialog
                && AppHost.shows(booking.getWindow().getDecorView(), "Your driver has arrived"));
    }
}
