/*
 * Checks a shared-ride offer from one passenger to another. Two accounts each start a pool lookup
 * on the server, and the app, signed in as the first, opens the matching screen. The second
 * account then reads its matches and sends an offer for its first match, which the app shows on
 * the offer screen. Accepting leads to the booking screen with a driver on the way and the other
 * passenger's name shown.
 */
package com.zalretro.passenger.ride;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalretro.passenger.ride.model.RideState;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.matching.MatchingActivity;
import com.zalretro.passenger.ui.activity.matching.pooling.PoolOfferReceivedActivity;
import fr.airweb.lestaxisbleus.R;
import org.junit.Test;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** A passenger looking for a shared ride gets an offer from a match nearby, accepts it and rides with them. */
public class PoolOfferJobTest extends AppTest {
    @Test
    public void acceptedOfferMakesOneRideForBoth() throws Exception {
        // Accounts are passed as a comma-separated list of email:password pairs.
        server.addAccounts("ana@example.com:secret1,bob@example.com:secret2");
        // Both lookups use the pool method with nearby pickups and dropoffs, so each passenger is
        // matched with the other.
        server.book("ana@example.com", "passenger.pool-lookup.create", "Hôtel de Ville", "Gare du Nord");
        server.book("bob@example.com", "passenger.pool-lookup.create", "Centre Pompidou", "Gare de l'Est");
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        // The app must have reached the matching screen before the offer is sent, so it is there
        // to receive it.
        AppHost.runUntilShown(MatchingActivity.class);

        JsonObject send = new JsonObject(); // Bob offers Ana to share, from his phone
        // The offer goes to the first of the second account's matches, read straight from the
        // server's answer.
        send.add("match_id", server.call("bob@example.com", "passenger.pool-lookup.match.all", new JsonObject())
                .getAsJsonArray("matches").get(0).getAsJsonObject().get("_id"));
        server.call("bob@example.com", "passenger.pool-lookup.offer.send", send);
        // The offer reaches the first account's app from the server, not from a tap in this app.
        PoolOfferReceivedActivity offer = AppHost.runUntilShown(PoolOfferReceivedActivity.class);
        assertTrue(AppHost.shows(offer.getWindow().getDecorView(), "bob"));
        offer.findViewById(R.id.activity_offer_from_button_accept).performClick();

        BookingActivity booking = AppHost.runUntilShown(BookingActivity.class);
        // The shared ride is seen in the driver being on the way while the other passenger's name
        // is shown.
        AppHost.runUntil(() -> booking.getRideState() == RideState.DRIVER_EN_ROUTE
                && AppHost.shows(booking.getWindow().getDecorView(), "bob"));
    }
}
