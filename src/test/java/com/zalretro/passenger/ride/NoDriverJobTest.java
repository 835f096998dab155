/*
 * Checks the failed search: a ride booked at a pickup no driver serves keeps searching after 5 s
 * of server time, and the app ends on a notifier saying no driver was found.
 */
package com.zalretro.passenger.ride;

import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity;
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity;
import org.junit.Test;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** A search no driver answers (the pickup far from the fleet) ends on the "no driver" screen. */
public class NoDriverJobTest extends AppTest {
    @Test
    public void noDriverFoundIsTold() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        // Unlike the other ride tests, the pickup lies where no driver answers, so the same timing
        // leads to failure.
        server.book("ana@example.com", "passenger.driver-lookup.create", "La Défense", "Arc de Triomphe");
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        AppHost.runUntilShown(DriverSearchingActivity.class);
        AppHost.passTime(10);
        // These five server seconds are where a driver would have taken a ride near the fleet;
        // here the search fails.
        server.advance(5);
        NotifierUserActivity notifier = AppHost.runUntilShown(NotifierUserActivity.class);
        AppHost.runUntil(() -> AppHost.shows(notifier.getWindow().getDecorView(), "No driver found"));
    }
}
