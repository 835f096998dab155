/*
 * Checks that the driver's card shows while the driver is on the way and that its call button
 * hands a dial intent to the phone's dialer. Five seconds of server time are enough for a driver
 * to take the ride. Ten seconds of phone time let the app poll the ride's progress and fill the
 * card. The call tap leaves the app, so the test reads the intents AppHost records as sent to
 * other apps.
 */
package com.zalretro.passenger.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.zalretro.passenger.ride.model.RideState;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import fr.airweb.lestaxisbleus.R;
import org.junit.Test;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** The passenger follows the driver on the way (progress polled) and calls them from the driver's card. */
public class DriverEnRouteJobTest extends AppTest {
    @Test
    public void callTheDriverOnTheWay() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        server.book("ana@example.com", "passenger.driver-lookup.create", "Hôtel de Ville", "Gare du Nord");
        // Only 5 s pass on the server, so the driver has taken the ride but not reached the
        // pickup.
        server.advance(5);
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        BookingActivity booking = AppHost.runUntilShown(BookingActivity.class);
        AppHost.runUntil(() -> booking.getRideState() == RideState.DRIVER_EN_ROUTE);
        // The driver's details arrive through the app's polling, so time passes before the name is
        // checked.
        AppHost.passTime(10);
        assertTrue(AppHost.shows(booking.getWindow().getDecorView(), "Lucas Petit"));

        booking.findViewById(R.id.view_call).performClick();
        // The dial intent targets another package, so AppHost lists it among the intents sent to
        // other apps instead of starting it.
        AppHost.runUntil(() -> !AppHost.sentToOtherApps().isEmpty());
        Intent dial = AppHost.sentToOtherApps().get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Only the number's start is compared; the assert message is the whole URI, shown when the
        // check fails.
        assertTrue(dial.getData().toString(), dial.getData().getSchemeSpecificPart().startsWith("+33 6 39 98"));
    }
}
