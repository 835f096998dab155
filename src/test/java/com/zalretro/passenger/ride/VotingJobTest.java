/*
 * Checks the post-ride rating. With 2000 s of server time the ride is over when the app starts, so
 * it opens the voting screen naming the driver. A thumbs-up tap and five seconds of phone time
 * lead to the booking screen, and the server then has no pending vote.
 */
package com.zalretro.passenger.ride;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.booking.VotingActivity;
import fr.airweb.lestaxisbleus.R;
import org.junit.Test;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** After a ride the passenger rates the driver (passenger.voting.vote) and is back on the booking screen. */
public class VotingJobTest extends AppTest {
    @Test
    public void rateTheDriverAfterTheRide() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        server.book("ana@example.com", "passenger.driver-lookup.create", "Hôtel de Ville", "Gare du Nord");
        // 2000 s take the ride past pickup and drop-off, leaving only the rating.
        server.advance(2000); // driven there
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        // No booking screen comes first: the app starts straight on the voting screen.
        VotingActivity voting = AppHost.runUntilShown(VotingActivity.class);
        AppHost.runUntil(() -> AppHost.shows(voting.getWindow().getDecorView(), "Lucas"));
        voting.findViewById(R.id.view_vote_up_container).performClick();
        // The vote is sent and the screen closes during these five seconds of phone time.
        AppHost.passTime(5);
        AppHost.runUntilShown(BookingActivity.class);
        // An empty list means the vote was recorded and nothing is left to rate.
        assertEquals(0, server.call("ana@example.com", "passenger.voting.get", new JsonObject()).getAsJsonArray("votings").size());
    }
}
