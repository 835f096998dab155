package com.zalretro.passenger.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.registration.SignUpActivity;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** J9: the drawer's log-out signs out at the server and brings the app back to the sign-up screen. */
public class SignOutJobTest extends AppTest {

    @Test
    public void logoutDropsTheSession() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        Activity booking = AppHost.runUntilShown(BookingActivity.class);
        assertTrue(server.signedIn("ana@example.com"));
        ((DrawerLayout) booking.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        AppHost.step();
        AppHost.tap(booking.findViewById(R.id.view_menu), booking.getString(R.string.menu_booking_logout_title));

        AppHost.runUntilShown(SignUpActivity.class);
        AppHost.runUntil(() -> {
            try {
                return !server.signedIn("ana@example.com");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
