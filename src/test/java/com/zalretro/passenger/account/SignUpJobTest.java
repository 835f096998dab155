package com.zalretro.passenger.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.registration.RegistrationActivity;
import com.zalretro.passenger.ui.activity.registration.SignUpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/**
 * Sign up with a phone: email, password and phone; the code the server sent, typed on the app's keypad (its
 * 6 boxes); name (the photo's choices closed when the phone turns); the payment step skipped; the new account is active and the app shows the booking screen.
 */
public class SignUpJobTest extends AppTest {

    @Test
    public void phoneSignUpReachesBooking() throws Exception {
        AppHost.launch();
        // SignUpActivity must be on top after launch; RegistrationActivity only appears once a
        // later step hands AppHost the intent the click started.
        AppHost.runUntilShown(SignUpActivity.class).findViewById(R.id.sign_up_with_phone).performClick();
        Activity registration = AppHost.runUntilShown(RegistrationActivity.class);
        // The form's fields may not be in the view tree yet when the activity shows; without this
        // wait the casts below would get null.
        AppHost.runUntil(() -> registration.findViewById(R.id.email_edit_text) != null);
        ((TextView) registration.findViewById(R.id.email_edit_text)).setText("nina@example.com");
        ((TextView) registration.findViewById(R.id.password_edit_text)).setText("secret9");
        ((TextView) registration.findViewById(R.id.phone_number)).setText("612345679");
        registration.findViewById(R.id.registration_button_next).performClick();

        // The keypad appearing in the same activity marks the verification stage.
        AppHost.runUntil(() -> registration.findViewById(R.id.view_number_keypad) != null);
        String code = server.verificationCode("nina@example.com");
        assertEquals(6, code.length());
        // The spaces around 6 make the check match the number standing alone, not a 6 inside
        // another number.
        assertTrue(AppHost.shows(registration.findViewById(R.id.text_intro), " 6 "));
        View keypad = registration.findViewById(R.id.view_number_keypad);
        for (char digit : code.toCharArray()) {
            // Each key is found by its tag, the digit as a one-character string, so a code like
            // "042917" gives six clicks on tags "0", "4", "2" and so on.
            keypad.findViewWithTag(String.valueOf(digit)).performClick();
        }

        AppHost.runUntil(() -> registration.findViewById(R.id.registration_text_first_name) != null);
        registration.findViewById(R.id.profile_photo).performClick(); // the photo's choices, then the phone turns
        // The dialog must be showing before the turn, or the later check that it is gone would
        // prove nothing.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The old `registration` object is dead after recreation, so every later lookup goes
        // through `turned`.
        Activity turned = AppHost.turn();
        AppHost.runUntil(() -> turned.findViewById(R.id.registration_text_first_name) != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((TextView) turned.findViewById(R.id.registration_text_first_name)).setText("Nina");
        ((TextView) turned.findViewById(R.id.registration_text_last_name)).setText("Nouvelle");
        turned.findViewById(R.id.registration_button_next).performClick();

        // The skip label marks the payment stage, and the empty card form must not show the
        // expiry/CVV error on arrival.
        AppHost.runUntil(() -> turned.findViewById(R.id.skip_label) != null);
        assertFalse(AppHost.shows(turned.getWindow().getDecorView(), turned.getString(R.string.payment_expiry_cvv_error)));
        turned.findViewById(R.id.skip_label).performClick();
        AppHost.runUntilShown(BookingActivity.class);
        // Reaching the booking screen is not enough; the server's account must be active and carry
        // the typed first name.
        JsonObject account = server.account("nina@example.com");
        assertEquals("active", account.get("status").getAsString());
        assertEquals("Nina", account.get("first_name").getAsString());
    }
}
