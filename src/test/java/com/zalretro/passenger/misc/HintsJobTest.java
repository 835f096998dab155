/*
 * Opens the hints from the booking toolbar and checks that choosing the use tab replaces the fare
 * hints with the usage text. The saved credentials are expected to take launch straight to
 * booking.
 */
package com.zalretro.passenger.misc;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.help.HintsActivity;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** The booking toolbar's help item opens the hints; the fare hints show, and the app's use opens in their place. */
public class HintsJobTest extends AppTest {

    @Test
    public void toolbarHelpOpensHints() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        BookingActivity booking = AppHost.runUntilShown(BookingActivity.class);
        // The toolbar menu is filled after the screen appears, so the test waits until findItem
        // finds the help item before firing it.
        AppHost.runUntil(() -> booking.getToolbar().getMenu().findItem(R.id.menu_help) != null);
        booking.getToolbar().getMenu().performIdentifierAction(R.id.menu_help, 0);

        Activity hints = AppHost.runUntilShown(HintsActivity.class);
        AppHost.runUntil(() -> AppHost.shows(hints.getWindow().getDecorView(), hints.getString(R.string.help_hints_taximeter_title)));
        AppHost.tap(hints.getWindow().getDecorView(), hints.getString(R.string.help_hints_use_title));
        AppHost.runUntil(() -> AppHost.shows(hints.getWindow().getDecorView(), hints.getString(R.string.help_hints_use_classic_info)));
        // The fare hints' title must be gone, which shows that the use tab replaced them rather
        // than sitting beside them.
        assertFalse(AppHost.shows(hints.getWindow().getDecorView(), hints.getString(R.string.help_hints_taximeter_title)));
    }
}
