package com.zalretro.passenger.ride;

import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.matching.MatchingActivity;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;
import splyt.standin.SplytStandInServer;

/** The shared-ride search's card, under "Shared", cancels the search on the server and returns to the booking screen. */
public class CancelPoolSearchJobTest extends AppTest {
    @Test
    public void pendingCardCancelsTheSearch() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        server.book("ana@example.com", "passenger.pool-lookup.create", "Hôtel de Ville", "Gare du Nord");
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        Activity matching = AppHost.runUntilShown(MatchingActivity.class);
        View overlay = matching.findViewById(R.id.tutorial_overlay);
        // The hint appears only after a delay, and passTime(3) runs 30 steps of 100 ms so its
        // timer fires.
        AppHost.passTime(3);
        AppHost.runUntil(() -> overlay.getVisibility() == View.VISIBLE);
        overlay.performClick(); // the hint closes
        AppHost.tap(matching.getWindow().getDecorView(), matching.getString(R.string.matching_tab_pool));
        View cards = matching.findViewById(R.id.activity_matching_recycler);
        // The wait picks the card whose action button is a TextView with no text.
        AppHost.runUntil(() -> cards.findViewById(R.id.action) instanceof TextView // the search's card: its bare button
                && ((TextView) cards.findViewById(R.id.action)).length() == 0);
        cards.findViewById(R.id.action).performClick();
        AppHost.runUntilShown(BookingActivity.class);
        // get-current failing shows the cancellation reached the server, not only the screen.
        assertThrows(SplytStandInServer.Failure.class,
                () -> server.call("ana@example.com", "passenger.pool-lookup.get-current", new JsonObject()));
    }
}
