package com.zalretro.passenger.misc;

import android.Manifest;

import com.zalretro.passenger.ui.activity.error.MissingPermissionsActivity;
import com.zalretro.passenger.ui.activity.registration.SignUpActivity;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/**
 * The user denies the location the splash screen asks for: the missing-permissions screen lists it; a tap on it
 * asks again, the user grants it, and the app goes on from its start (a fresh install: the sign-up screen).
 */
public class MissingPermissionsJobTest extends AppTest {

    @Test
    public void deniedLocationListedThenGrantedGoesOn() throws Exception {
        // Launched with the two location permissions named, so the splash screen asks for them and
        // the denial below applies to both.
        AppHost.launch(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The request goes out as an intent to another app; it must exist before it can be
        // answered.
        AppHost.runUntil(() -> !AppHost.sentToOtherApps().isEmpty());
        AppHost.answerPermissions(false);
        MissingPermissionsActivity missing = AppHost.runUntilShown(MissingPermissionsActivity.class);
        String location = missing.getString(R.string.missing_perms_location_title);
        AppHost.runUntil(() -> AppHost.shows(missing.getWindow().getDecorView(), location));

        // Tapping the listed permission asks for it again; the wait below is for that second
        // request.
        AppHost.tap(missing.getWindow().getDecorView(), location);
        AppHost.runUntil(() -> !AppHost.sentToOtherApps().isEmpty());
        AppHost.answerPermissions(true);
        // A fresh install has no saved account, so going on after the grant lands on sign-up.
        AppHost.runUntilShown(SignUpActivity.class);
    }
}
