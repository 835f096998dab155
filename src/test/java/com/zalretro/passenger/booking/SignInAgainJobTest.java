/*
 * Signs out from the drawer of a running booking screen and goes from sign-up to login. It enters
 * the same account and waits for a new booking activity whose address selector shows the same
 * pickup again.
 */
package com.zalretro.passenger.booking;

import android.app.Activity;
import android.widget.TextView;

import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.registration.LoginActivity;
import com.zalretro.passenger.ui.activity.registration.SignUpActivity;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** Signed out and in again without restarting the app, the booking screen takes the pickup again. */
public class SignInAgainJobTest extends AppTest {

    @Test
    public void pickupShownAfterSigningInAgain() throws Exception {
        BookingActivity booking = BookingSteps.signedIn(server);
        // No GPS fix is given in this test, so the pickup text must appear without one.
        AppHost.runUntil(() -> AppHost.shows(booking.findViewById(R.id.view_address_selector_address), "Hôtel de Ville"));
        BookingSteps.fromMenu(booking, booking.getString(R.string.menu_booking_logout_title));

        Activity signUp = AppHost.runUntilShown(SignUpActivity.class);
        AppHost.tap(signUp.getWindow().getDecorView(), signUp.getString(R.string.sign_up_already_have_account));
        Activity login = AppHost.runUntilShown(LoginActivity.class);
        ((TextView) login.findViewById(R.id.email_edit_text)).setText(BookingSteps.EMAIL);
        ((TextView) login.findViewById(R.id.password_edit_text)).setText("secret1");
        login.findViewById(R.id.confirm_button).performClick();
        BookingActivity again = AppHost.runUntilShown(BookingActivity.class);
        // again != booking rules out the old activity still showing its old pickup; only a new
        // instance filled after login passes.
        AppHost.runUntil(() -> again != booking
                && AppHost.shows(again.findViewById(R.id.view_address_selector_address), "Hôtel de Ville"));
    }
}
