/*
 * Drives the app from launch through the sign-up screen's phone option into registration, then
 * opens the country picker and picks Belgium by its shown label. On return it checks that the same
 * registration form shows the +32 prefix and the country name. Each step waits on a condition
 * instead of a fixed delay, because the test cannot assume the next screen's views exist yet.
 */
package com.zalretro.passenger.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalretro.passenger.ui.activity.modal.CountryFlagPickerActivity;
import com.zalretro.passenger.ui.activity.registration.RegistrationActivity;
import com.zalretro.passenger.ui.activity.registration.SignUpActivity;

import org.junit.Test;

import splyt.host.AppHost;
import splyt.host.AppTest;
import fr.airweb.lestaxisbleus.R;

/** The sign-up form's country opens the picker of the server's countries; the one picked sets the dial prefix. */
public class CountryPickerJobTest extends AppTest {

    @Test
    public void pickedCountrySetsThePrefix() {
        AppHost.launch();
        AppHost.runUntilShown(SignUpActivity.class).findViewById(R.id.sign_up_with_phone).performClick();
        Activity registration = AppHost.runUntilShown(RegistrationActivity.class);
        // The country field is looked up again after this wait, so a null lookup made during
        // loading never reaches performClick.
        AppHost.runUntil(() -> registration.findViewById(R.id.country_picker) != null);
        registration.findViewById(R.id.country_picker).performClick();

        Activity picker = AppHost.runUntilShown(CountryFlagPickerActivity.class);
        // The tap needs the label on screen, so the test waits for it before tapping.
        AppHost.runUntil(() -> AppHost.shows(picker.getWindow().getDecorView(), "Belgique"));
        AppHost.tap(picker.getWindow().getDecorView(), "Belgique");
        // Control must come back to the very registration instance captured earlier; a new
        // instance would leave the later checks reading a stale form.
        AppHost.runUntil(() -> AppHost.current() == registration);
        // The prefix is waited on because it may change after the form is current again. The
        // country label is then asserted once, with no wait.
        AppHost.runUntil(() -> AppHost.shows(registration.findViewById(R.id.prefix_phone_phone), "+32"));
        assertTrue(AppHost.shows(registration.findViewById(R.id.country_picker), "Belgique"));
    }
}
