/*
 * Seeds one account, walks from launch to the login screen, and submits the form twice on the same
 * LoginActivity instance. The wrong password must raise a visible dialog with the server's
 * message. Dismissing it must leave the login screen current, so the second attempt with the right
 * password is made on the same form.
 */
package com.zalretro.passenger.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.registration.LoginActivity;
import com.zalretro.passenger.ui.activity.registration.SignUpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/**
 * From the sign-up screen's "already have an account" link, a wrong password is refused in the server's words,
 * the right one signs in.
 */
public class SignInJobTest extends AppTest {

    @Test
    public void wrongPasswordRefusedThenSignedIn() {
        server.addAccounts("ana@example.com:secret1");
        AppHost.launch();
        Activity signUp = AppHost.runUntilShown(SignUpActivity.class);
        AppHost.tap(signUp.getWindow().getDecorView(), signUp.getString(R.string.sign_up_already_have_account));
        Activity login = AppHost.runUntilShown(LoginActivity.class);

        ((TextView) login.findViewById(R.id.email_edit_text)).setText("ana@example.com");
        ((TextView) login.findViewById(R.id.password_edit_text)).setText("wrong1");
        login.findViewById(R.id.confirm_button).performClick();
        // The showing check matters because a dialog dismissed earlier can remain the latest one.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View refused = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppHost.shows(refused, "Wrong email or password")); // the server's words
        AppHost.tap(refused, login.getString(R.string.dialog_default_button_title));
        // Dismissing the refusal must not navigate away from login.
        assertTrue(AppHost.current() == login);

        ((TextView) login.findViewById(R.id.password_edit_text)).setText("secret1");
        login.findViewById(R.id.confirm_button).performClick();
        AppHost.runUntilShown(BookingActivity.class);
    }
}
