/*
 * Checks a cancel that costs a fee. The server books a ride and moves its clock 150 s so the
 * driver is on the way, and the app starts signed in from saved credentials. The cancel menu item
 * opens the notifier quoting the fee; confirming it leads back to the booking screen in its
 * address state, and the server then holds no current journey.
 */
package com.zalretro.passenger.ride;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.zalretro.passenger.ride.model.RideState;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity;
import fr.airweb.lestaxisbleus.R;
import org.junit.Test;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** Cancelling a ride more than two minutes after the driver took it tells the fee, then cancels it. */
public class CancelRideJobTest extends AppTest {
    @Test
    public void cancelWithFee() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        server.book("ana@example.com", "passenger.driver-lookup.create", "Stade de France", "Gare du Nord");
        server.advance(150); // the driver, far away, is still on the way
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        BookingActivity booking = AppHost.runUntilShown(BookingActivity.class);
        AppHost.runUntil(() -> booking.getRideState() == RideState.DRIVER_EN_ROUTE);
        // Robolectric's shadow dispatches the item to the activity as a menu selection, so no
        // toolbar view has to be found and tapped.
        shadowOf(booking).clickMenuItem(R.id.menu_cancel);

        NotifierUserActivity notice = AppHost.runUntilShown(NotifierUserActivity.class);
        AppHost.runUntil(() -> AppHost.shows(notice.getWindow().getDecorView(), "5,00 €"));
        notice.findViewById(R.id.fragment_notifier_confirm).performClick();
        // Confirming finishes the notifier, and each host step closes finished activities, which
        // puts the same booking screen back on top.
        AppHost.runUntil(() -> AppHost.current() == booking);
        // Three seconds of phone time, thirty 100 ms looper advances, let the app's delayed work
        // run before the state is polled.
        AppHost.passTime(3);
        AppHost.runUntil(() -> booking.getRideState() == RideState.ADDRESS);
        assertTrue(AppHost.current() == booking);
        // The request body is empty; once the ride is cancelled the answer carries no journey key.
        assertFalse(server.call("ana@example.com", "passenger.journey.current.get", new JsonObject()).has("journey"));
    }
}
