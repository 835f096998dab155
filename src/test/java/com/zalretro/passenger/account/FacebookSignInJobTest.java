package com.zalretro.passenger.account;

import android.app.Activity;

import com.facebook.FacebookActivity;
import com.facebook.internal.WebDialog;
import com.zalretro.passenger.ui.activity.registration.SignUpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/**
 * J5: "sign up with Facebook" hands over to the Facebook SDK's login screen. The login itself needs a real Facebook
 * account, so the app's answer to it (sign-in, or 5006 "not registered" → registration) is not reached here.
 */
public class FacebookSignInJobTest extends AppTest {

    @Test
    public void facebookButtonOpensTheSdkLogin() {
        AppHost.launch();
        Activity signUp = AppHost.runUntilShown(SignUpActivity.class);
        signUp.findViewById(R.id.sign_up_with_facebook).performClick();
        AppHost.runUntilShown(FacebookActivity.class);
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebDialog); // its web login, waiting for the user
    }
}
