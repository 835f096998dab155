/*
 * Checks the payment part of a shared-ride match card. A card is added to the first account, both
 * accounts start pool lookups, and the app opens the matching screen. Once the list holds more
 * than one item, the second one is scrolled into view and must show the other passenger and the
 * card's digits without an "add payment" choice.
 */
package com.zalretro.passenger.ride;

import com.google.gson.JsonParser;
import com.zalretro.passenger.ui.activity.matching.MatchingActivity;
import com.zalretro.passenger.ui.view.matching.MatchingRecyclerView;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** The payment: a passenger with a card on file looking for a shared ride sees that card on the match's card. */
public class SharedRidePaymentJobTest extends AppTest {

    @Test
    public void cardOnFileShownOnTheSharedRideCard() throws Exception {
        server.addAccounts("ana@example.com:secret1,bob@example.com:secret2");
        // The card is added on the server before the lookup, so the app reads it at start.
        server.call("ana@example.com", "passenger.payment.add-card", JsonParser.parseString(
                "{\"card\":{\"number\":\"4242424242424242\",\"expiry_month\":\"12\",\"expiry_year\":\"2099\",\"cvv\":\"123\"}}").getAsJsonObject());
        server.book("ana@example.com", "passenger.pool-lookup.create", "Hôtel de Ville", "Gare du Nord");
        server.book("bob@example.com", "passenger.pool-lookup.create", "Centre Pompidou", "Gare de l'Est");
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();

        MatchingActivity matching = AppHost.runUntilShown(MatchingActivity.class);
        MatchingRecyclerView list = matching.findViewById(R.id.activity_matching_recycler);
        // Item 1 is the other passenger's match; the wait guards the scroll against a list not yet
        // filled.
        AppHost.runUntil(() -> list.getAdapter().getItemCount() > 1);
        // Scrolling binds the item's view, so its texts become searchable under the list.
        list.scrollToPosition(1);
        // The negative check proves the known card replaces the prompt to add one.
        AppHost.runUntil(() -> AppHost.shows(list, "bob") && AppHost.shows(list, "4242")
                && !AppHost.shows(list, matching.getString(R.string.choice_payment_add)));
    }
}
