/*
 * Prepares two finished rides at the server: each is booked, given 3000 to run, and then every
 * voting is answered up. It keeps the history _id at index 1 as the older ride. In the app the
 * rides screen must show the Gare du Nord ride; its details show its pickup, and its report-issue
 * entry opens the Zendesk contact form. The form's custom fields must carry the older ride's id,
 * and the request sent must bear the journey-issue subject and the typed description.
 */
package com.zalretro.passenger.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalretro.passenger.booking.BookingSteps;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.rides.RideHistoryDetailsActivity;
import com.zalretro.passenger.ui.activity.rides.RidesActivity;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.network.impl.ZendeskRequestProvider;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** The drawer's rides list the past rides; the older one's details open, and an issue with it is reported. */
public class RideHistoryJobTest extends AppTest {

    @Test
    public void pastRideDetailsAndIssueReported() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        server.book("ana@example.com", "passenger.driver-lookup.create", "Hôtel de Ville", "Gare du Nord");
        server.advance(3000);
        server.book("ana@example.com", "passenger.driver-lookup.create", "Tour Eiffel", "Musée du Louvre");
        server.advance(3000);
        // Each voting the server lists is answered up, with the request body built as a
        // JsonObject.
        for (JsonElement voting : server.call("ana@example.com", "passenger.voting.get", new JsonObject()).getAsJsonArray("votings")) {
            JsonObject vote = new JsonObject();
            vote.add("voting_id", voting.getAsJsonObject().get("_id"));
            vote.addProperty("vote", "up");
            server.call("ana@example.com", "passenger.voting.vote", vote);
        }
        // Index 1 is taken as the older ride, which the test treats as the first booking, Hôtel de
        // Ville to Gare du Nord; the custom-field check below ties that id to the ride tapped.
        String older = server.call("ana@example.com", "passenger.journey.history", new JsonObject())
                .getAsJsonArray("history").get(1).getAsJsonObject().get("_id").getAsString();
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        Activity booking = AppHost.runUntilShown(BookingActivity.class);
        BookingSteps.fromMenu(booking, booking.getString(R.string.menu_booking_rides_title));

        Activity rides = AppHost.runUntilShown(RidesActivity.class);
        // The clock moves three steps so the rides list can load before the test waits for the
        // Gare du Nord row.
        AppHost.passTime(3);
        AppHost.runUntil(() -> AppHost.shows(rides.getWindow().getDecorView(), "Gare du Nord"));
        AppHost.tap(rides.getWindow().getDecorView(), "Gare du Nord");
        Activity details = AppHost.runUntilShown(RideHistoryDetailsActivity.class);
        assertTrue(AppHost.shows(details.getWindow().getDecorView(), "Hôtel de Ville"));
        AppHost.tap(details.getWindow().getDecorView(), details.getString(R.string.ride_history_report_issue));

        Activity contact = AppHost.runUntilShown(ContactZendeskActivity.class);
        // The ride id reaches the contact form through ZendeskConfig's custom fields, checked as
        // text because only its presence matters.
        assertTrue(ZendeskConfig.INSTANCE.getCustomFields().toString().contains(older));
        ((TextView) contact.findViewById(android.R.id.edit)).setText("I left my umbrella in the car");
        contact.findViewById(android.R.id.button1).performClick();
        AppHost.runUntilShown(RideHistoryDetailsActivity.class);
        // get(0) is the first request recorded, the only one this test sends.
        CreateRequest request = ZendeskRequestProvider.getCreatedRequests().get(0);
        assertEquals(details.getString(R.string.help_ticket_request_journey_issue_subject), request.getSubject());
        assertEquals("I left my umbrella in the car", request.getDescription());
    }
}
