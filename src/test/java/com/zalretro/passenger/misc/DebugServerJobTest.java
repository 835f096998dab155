/*
 * On the debug build, opens the debug tools, finds the custom-URL preference by its key, and sets
 * it to a websocket address on the loopback interface at a second server's port. After confirming,
 * the app's connection must leave the first server and exactly one must open to the second.
 * Relaunching from the tools must then lead through sign-up to login, and signing in must land on
 * the booking screen with the account signed in on the second server.
 */
package com.zalretro.passenger.misc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.zalretro.passenger.debug.activity.DebugActivity;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.registration.LoginActivity;
import com.zalretro.passenger.ui.activity.registration.SignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;
import splyt.host.DebugBuildRunner;
import splyt.standin.SplytStandInServer;

/**
 * On the debug build, the debug tools' custom server URL moves the app to that server (a second stand-in on this
 * machine): the connection to the first one closes; relaunched, the app knows no session there and Ana signs in there.
 */
@RunWith(DebugBuildRunner.class)
public class DebugServerJobTest extends AppTest {

    @Test
    public void customServerUsed() throws Exception {
        SplytStandInServer second = SplytStandInServer.open(0);
        second.addAccounts("ana@example.com:secret1");
        DebugActivity debug = DebugToolsJobTest.openDebugTools(server);
        ListView list = debug.findViewById(android.R.id.list);
        // Items are matched by preference key rather than title; each item with the custom URL key
        // is clicked, and the newest dialog is then the one it opened.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && debug.getString(R.string.preferences_debug_url_custom_key).equals(((Preference) item).getKey())) {
                shadowOf(list).performItemClick(i);
            }
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(android.R.id.edit)).setText("ws://127.0.0.1:" + second.getPort() + "/");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both counts are checked together, so the wait passes only once the old connection has
        // closed and the new one is up.
        AppHost.runUntil(() -> server.getConnections().isEmpty() && second.getConnections().size() == 1);

        DebugToolsJobTest.tapPreference(debug, R.string.preferences_debug_app_relaunch);
        Activity signUp = AppHost.runUntilShown(SignUpActivity.class);
        AppHost.tap(signUp.getWindow().getDecorView(), signUp.getString(R.string.sign_up_already_have_account));
        Activity login = AppHost.runUntilShown(LoginActivity.class);
        ((TextView) login.findViewById(R.id.email_edit_text)).setText("ana@example.com");
        ((TextView) login.findViewById(R.id.password_edit_text)).setText("secret1");
        login.findViewById(R.id.confirm_button).performClick();
        AppHost.runUntilShown(BookingActivity.class);
        // The first server must still have no connection after sign-in, so the relaunch did not go
        // back to it.
        assertTrue(second.signedIn("ana@example.com") && server.getConnections().isEmpty());
        second.stop(1000);
    }
}
