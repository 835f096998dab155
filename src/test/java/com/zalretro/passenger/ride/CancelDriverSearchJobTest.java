/*
 * A driver lookup created at the server before launch makes the app open on the driver search.
 * Pressing back must destroy that screen and land on the matching screen. Afterwards the server
 * must refuse get-current with a Failure, which shows that no lookup is left.
 */
package com.zalretro.passenger.ride;

import static org.junit.Assert.assertThrows;

import com.google.gson.JsonObject;
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity;
import com.zalretro.passenger.ui.activity.matching.MatchingActivity;
import org.junit.Test;
import splyt.host.AppHost;
import splyt.host.AppTest;
import splyt.standin.SplytStandInServer;

/** Backing out of the driver search cancels it on the server and returns to the ride choice. */
public class CancelDriverSearchJobTest extends AppTest {
    @Test
    public void backCancelsTheSearch() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        server.book("ana@example.com", "passenger.driver-lookup.create", "Hôtel de Ville", "Gare du Nord");
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        DriverSearchingActivity search = AppHost.runUntilShown(DriverSearchingActivity.class);
        search.onBackPressed();
        // Both conditions are needed: the search screen destroyed, and matching the current
        // screen.
        AppHost.runUntil(() -> search.isDestroyed() && AppHost.current() instanceof MatchingActivity);
        assertThrows(SplytStandInServer.Failure.class,
                () -> server.call("ana@example.com", "passenger.driver-lookup.get-current", new JsonObject()));
    }
}
