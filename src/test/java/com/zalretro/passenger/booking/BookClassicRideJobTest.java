/*
 * Opens the ride choice from a booking with its pickup at a Paris point and its dropoff at Gare du
 * Nord, changes the classic card's car type through an AlertDialog list, and orders. The order is
 * then checked on the server: the first passenger group of the current driver lookup must carry
 * the chosen car type in lowercase and the dropoff's full address.
 */
package com.zalretro.passenger.booking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity;
import com.zalretro.passenger.ui.activity.matching.MatchingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/**
 * With pickup and dropoff set, "Next" opens the ride choice with the fare estimate; the classic card's car type is
 * changed in its choice dialog, "Order" creates the driver search on the server and the searching screen opens.
 */
public class BookClassicRideJobTest extends AppTest {

    @Test
    public void classicRideOrderedWithChosenCar() throws Exception {
        BookingActivity booking = BookingSteps.bookingAt(server, 48.8566, 2.3522);
        BookingSteps.dropoff(booking, "gare du nord", "Gare du Nord");
        AppHost.tap(booking.findViewById(R.id.fragment_container_bottom), booking.getString(R.string.generic_next));

        MatchingActivity matching = AppHost.runUntilShown(MatchingActivity.class);
        // The fare is matched with a comma decimal separator, so the check depends on that price
        // format.
        AppHost.runUntil(() -> AppHost.shows(matching.findViewById(R.id.activity_matching_recycler), "7,10 €")); // the partner's minimum fare
        matching.findViewById(R.id.content_frame).performClick();
        AppHost.passTime(2);
        matching.findViewById(R.id.matching_choice_selector_car).performClick();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView cars = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The list is scanned for an item equal to Van, and that position is clicked. If no item
        // matches, nothing is clicked and the later wait on the card is not satisfied.
        for (int i = 0; i < cars.getCount(); i++) {
            if ("Van".equals(cars.getItemAtPosition(i))) {
                shadowOf(cars).performItemClick(i);
            }
        }
        View car = matching.findViewById(R.id.matching_choice_selector_car);
        AppHost.runUntil(() -> AppHost.shows(car, "Van"));

        AppHost.tap(matching.getWindow().getDecorView(), matching.getString(R.string.matching_action_order));
        AppHost.runUntilShown(DriverSearchingActivity.class);
        // The order is read back by an explicit server call, because the UI only shows the
        // searching screen.
        JsonObject lookup = server.call(BookingSteps.EMAIL, "passenger.driver-lookup.get-current", new JsonObject());
        JsonObject group = lookup.getAsJsonObject("driver_lookup").getAsJsonArray("passenger_groups").get(0).getAsJsonObject();
        // The label Van shown in the UI is stored as the car_type value van.
        assertEquals("van", group.getAsJsonObject("configuration").get("car_type").getAsString());
        assertEquals("Gare du Nord, 18 Rue de Dunkerque, 75010 Paris", group.getAsJsonObject("dropoff").get("address").getAsString());
    }
}
