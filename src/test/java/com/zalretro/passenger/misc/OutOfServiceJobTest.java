/*
 * Moves the signed-in phone to a position outside the service area, follows the no-service panel
 * to the out-of-service screen and registers interest there. Booking must first have a ride state
 * and a filled pickup address. Only then is the new GPS fix fed in and the map recentred. The
 * server is then asked for the account's interests, and it must hold exactly one entry, at the
 * coordinates given to gpsFix.
 */
package com.zalretro.passenger.misc;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.zero.ZeroScreenActivity;

import java.util.List;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/**
 * Ana's phone is at Versailles, outside the service area; "Next" opens the out-of-service screen, "I want it here"
 * registers her interest in her pickup at the server and thanks her.
 */
public class OutOfServiceJobTest extends AppTest {

    @Test
    public void interestInPickupRegistered() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        BookingActivity booking = AppHost.runUntilShown(BookingActivity.class);
        // A non-empty address means the first location has been resolved, so the fix fed next is a
        // change that the app sees.
        AppHost.runUntil(() -> booking.getRideState() != null
                && !((TextView) booking.findViewById(R.id.view_address_selector_address)).getText().toString().isEmpty());
        AppHost.gpsFix(48.8049, 2.1204);
        // The clock moves one step so the new fix is delivered before the GPS button is pressed.
        AppHost.passTime(1);
        booking.findViewById(R.id.button_gps_aligner).performClick();
        AppHost.runUntil(() -> AppHost.shows(booking.getWindow().getDecorView(), booking.getString(R.string.booking_operator_no_service_title)));
        AppHost.tap(booking.findViewById(R.id.fragment_container_bottom), booking.getString(R.string.generic_next));

        ZeroScreenActivity zero = AppHost.runUntilShown(ZeroScreenActivity.class);
        AppHost.runUntil(() -> AppHost.shows(zero.getWindow().getDecorView(), zero.getString(R.string.out_of_service_action_first)));
        AppHost.tap(zero.getWindow().getDecorView(), zero.getString(R.string.out_of_service_action_first));
        AppHost.runUntil(() -> AppHost.shows(zero.getWindow().getDecorView(), zero.getString(R.string.out_of_service_vote_title)));
        // The interest may reach the server after the thank-you title shows, so the test polls for
        // it instead of reading at once.
        AppHost.runUntil(() -> !server.interests("ana@example.com").isEmpty());
        List<JsonObject> interests = server.interests("ana@example.com");
        assertEquals(1, interests.size());
        // Both coordinates are compared within 1e-6 to the numbers given to gpsFix above.
        assertEquals(48.8049, interests.get(0).get("latitude").getAsDouble(), 1e-6);
        assertEquals(2.1204, interests.get(0).get("longitude").getAsDouble(), 1e-6);
    }
}
