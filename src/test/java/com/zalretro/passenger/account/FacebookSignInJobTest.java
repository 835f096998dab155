/*
 * Runs a full Facebook round trip. A Facebook session for Jean is set up before launch,
 * registration is driven through its email, code, name and payment steps, and the server's account
 * record is checked for the Facebook link. That session is kept through logout, so the second
 * Facebook tap on the login screen must sign in the linked account instead of opening registration
 * again.
 */
package com.zalretro.passenger.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalretro.passenger.booking.BookingSteps;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.registration.LoginActivity;
import com.zalretro.passenger.ui.activity.registration.RegistrationActivity;
import com.zalretro.passenger.ui.activity.registration.SignUpActivity;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;
import splyt.host.Facebook;

/**
 * "Sign up with Facebook": the SDK's login (Jean, signed in to Facebook on the phone); the server does not know
 * him (5006), so the registration opens pre-filled from his Facebook profile, and the account made is linked to him.
 * Signed out, he signs in again with Facebook from the login screen.
 */
public class FacebookSignInJobTest extends AppTest {

    @Test
    public void facebookSignUpThenSignIn() throws Exception {
        // The session must exist before the sign-up button is tapped. The colon-separated string
        // gives first name, last name and email in that order, as the later assertions show.
        Facebook.signedIn(server, "Jean:Dupont:jean.dupont@example.com");
        AppHost.launch();
        AppHost.runUntilShown(SignUpActivity.class).findViewById(R.id.sign_up_with_facebook).performClick();
        Activity registration = AppHost.runUntilShown(RegistrationActivity.class);
        AppHost.runUntil(() -> registration.findViewById(R.id.email_edit_text) != null);
        // The email is already filled, which proves the prefill. Password and phone are still
        // typed by the test before Next.
        assertEquals("jean.dupont@example.com", ((TextView) registration.findViewById(R.id.email_edit_text)).getText().toString());
        ((TextView) registration.findViewById(R.id.password_edit_text)).setText("secret8");
        ((TextView) registration.findViewById(R.id.phone_number)).setText("612345678");
        registration.findViewById(R.id.registration_button_next).performClick();

        AppHost.runUntil(() -> registration.findViewById(R.id.view_number_keypad) != null);
        View keypad = registration.findViewById(R.id.view_number_keypad);
        // The code is read back from the server and entered one digit at a time by clicking the
        // keypad key tagged with that digit. A digit without a tagged key would leave
        // findViewWithTag returning null.
        for (char digit : server.verificationCode("jean.dupont@example.com").toCharArray()) {
            keypad.findViewWithTag(String.valueOf(digit)).performClick();
        }
        AppHost.runUntil(() -> registration.findViewById(R.id.registration_text_first_name) != null);
        // The name step must carry the first and last names given to the Facebook session.
        assertEquals("Jean", ((TextView) registration.findViewById(R.id.registration_text_first_name)).getText().toString());
        assertEquals("Dupont", ((TextView) registration.findViewById(R.id.registration_text_last_name)).getText().toString());
        registration.findViewById(R.id.registration_button_next).performClick();
        AppHost.runUntil(() -> registration.findViewById(R.id.skip_label) != null);
        // Skipping the payment step ends registration, after which the server's flags must record
        // the link.
        registration.findViewById(R.id.skip_label).performClick();
        Activity booking = AppHost.runUntilShown(BookingActivity.class);
        assertTrue(server.account("jean.dupont@example.com").getAsJsonObject("flags").get("is_facebook_linked").getAsBoolean());

        // Logout is reached through the drawer entry found by its localized title. From the
        // sign-up screen, the already-have-account link leads to the login screen.
        BookingSteps.fromMenu(booking, booking.getString(R.string.menu_booking_logout_title));
        Activity signUp = AppHost.runUntilShown(SignUpActivity.class);
        AppHost.tap(signUp.getWindow().getDecorView(), signUp.getString(R.string.sign_up_already_have_account));
        // With the Facebook session still in place, the login screen's Facebook button must lead
        // straight to booking, and the server must report Jean as signed in.
        AppHost.runUntilShown(LoginActivity.class).findViewById(R.id.log_in_with_facebook).performClick();
        AppHost.runUntilShown(BookingActivity.class);
        assertTrue(server.signedIn("jean.dupont@example.com"));
    }
}
