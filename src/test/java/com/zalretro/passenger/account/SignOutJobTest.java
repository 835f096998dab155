/*
 * Signs in, confirms the server holds Ana's session, logs out from the drawer, and then waits both
 * for the sign-up screen and for the server to drop the session.
 */
package com.zalretro.passenger.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalretro.passenger.booking.BookingSteps;
import com.zalretro.passenger.ui.activity.registration.SignUpActivity;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** The drawer's log-out signs out at the server and brings the app back to the sign-up screen. */
public class SignOutJobTest extends AppTest {

    @Test
    public void logoutDropsTheSession() throws Exception {
        Activity booking = BookingSteps.signedIn(server);
        assertTrue(server.signedIn("ana@example.com"));
        BookingSteps.fromMenu(booking, booking.getString(R.string.menu_booking_logout_title));

        AppHost.runUntilShown(SignUpActivity.class);
        // The server-side sign-out may land after the screen change, so it is polled. The checked
        // exception from signedIn is wrapped in an AssertionError so it can leave the condition
        // lambda.
        AppHost.runUntil(() -> {
            try {
                return !server.signedIn("ana@example.com");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
