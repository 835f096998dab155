/*
 * Checks that a destination can be set during a ride booked without one. The server books with a
 * null dropoff and moves its clock 200 s, so the app opens the booking screen in its in-ride
 * state. Tapping the dropoff field opens the address search, where typed text brings suggestions
 * and one is picked. The test then waits for the booking screen's ETA view to name the new place
 * and reads the journey back from the server to see the dropoff stored.
 */
package com.zalretro.passenger.ride;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import com.google.gson.JsonObject;
import com.zalretro.passenger.ride.model.RideState;
import com.zalretro.passenger.ui.activity.booking.AddressSearchActivity;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import fr.airweb.lestaxisbleus.R;
import org.junit.Test;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** On board of a ride booked without a destination, the passenger sets it (journey.update-dropoff). */
public class ChangeDestinationJobTest extends AppTest {
    @Test
    public void setTheDropoffOnBoard() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        // The last argument is null, so the ride has no dropoff and the dropoff field on board
        // starts empty.
        server.book("ana@example.com", "passenger.driver-lookup.create", "Hôtel de Ville", null);
        server.advance(200); // picked up
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        BookingActivity booking = AppHost.runUntilShown(BookingActivity.class);
        AppHost.runUntil(() -> booking.getRideState() == RideState.IN_RIDE);

        booking.findViewById(R.id.text_dropoff_address).performClick();
        AddressSearchActivity search = AppHost.runUntilShown(AddressSearchActivity.class);
        ((EditText) search.findViewById(R.id.text_search_input)).setText("Gare du Nord");
        // Typing alone shows nothing; two seconds of phone time let the search the text triggers
        // run and answer.
        AppHost.passTime(2);
        RecyclerView list = search.findViewById(R.id.recycler_view);
        // A partial match is enough to know the list has loaded, before the full line is tapped.
        AppHost.runUntil(() -> AppHost.shows(list, "18 Rue de Dunkerque"));
        // The tap matches the text whole first and falls back to a partial match, then clicks the
        // nearest clickable parent.
        AppHost.tap(list, "18 Rue de Dunkerque, 75010 Paris");

        // Both conditions must hold together: the search screen has closed, and the ETA view
        // already names the new destination.
        AppHost.runUntil(() -> AppHost.current() == booking && AppHost.shows(booking.findViewById(R.id.view_eta), "Gare du Nord"));
        JsonObject journey = server.call("ana@example.com", "passenger.journey.current.get", new JsonObject()).getAsJsonObject("journey");
        // The journey is serialized and searched for the dropoff's opening, so any text after the
        // address name still matches.
        assertTrue(journey.toString().contains("\"dropoff\":{\"address\":\"Gare du Nord"));
    }
}
