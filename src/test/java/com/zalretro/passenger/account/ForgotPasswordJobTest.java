/*
 * Reaches the forgot-password screen by way of sign-up, the already-have-account link and the
 * login screen. It then submits twice: first an email the server has no account for, then the
 * seeded account's email. Each submission is answered by a dialog, read from Robolectric's latest
 * dialog and dismissed by tapping its button label before the next step.
 */
package com.zalretro.passenger.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalretro.passenger.ui.activity.registration.ForgotPasswordActivity;
import com.zalretro.passenger.ui.activity.registration.LoginActivity;
import com.zalretro.passenger.ui.activity.registration.SignUpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/**
 * The sign-in screen's "forgot password" refuses an unknown email in the server's words, sends the reset link for
 * the account's email, then returns to sign-in.
 */
public class ForgotPasswordJobTest extends AppTest {

    @Test
    public void resetLinkSentForTypedEmail() {
        server.addAccounts("ana@example.com:secret1");
        AppHost.launch();
        Activity signUp = AppHost.runUntilShown(SignUpActivity.class);
        AppHost.tap(signUp.getWindow().getDecorView(), signUp.getString(R.string.sign_up_already_have_account));
        Activity login = AppHost.runUntilShown(LoginActivity.class);
        ((TextView) login.findViewById(R.id.email_edit_text)).setText("ana@example.com");
        // The email typed on the login screen is not relied on, because the forgot screen's own
        // field is set explicitly below.
        AppHost.tap(login.getWindow().getDecorView(), login.getString(R.string.login_forgot_password));

        Activity forgot = AppHost.runUntilShown(ForgotPasswordActivity.class);
        TextView email = forgot.findViewById(R.id.text_email);
        email.setText("zoe@example.com");
        forgot.findViewById(R.id.button_action).performClick();
        // Both checks are needed: getLatestDialog is null before any dialog appears, and later it
        // can still be an old dialog that is no longer showing.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View unknown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppHost.shows(unknown, "No account with this email")); // the server's words
        AppHost.tap(unknown, forgot.getString(R.string.dialog_default_button_title));

        // The same field is reused. setText replaces its whole content, so no clearing is needed.
        email.setText("ana@example.com");
        forgot.findViewById(R.id.button_action).performClick();
        String sent = forgot.getString(R.string.dialog_forgot_password_link_sent_message);
        // The earlier error dialog was dismissed and is no longer showing, so this wait only ends
        // on the new confirmation dialog.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppHost.shows(dialog, sent));
        AppHost.tap(dialog, forgot.getString(R.string.dialog_generic_ok));
        // Confirming the success dialog must bring the app back to the login screen.
        AppHost.runUntilShown(LoginActivity.class);
    }
}
