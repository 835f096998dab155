/*
 * Starts on the booking screen at a Paris point and sets the dropoff through the shared
 * BookingSteps helper, then opens the pickup search. From there it adds a home address in a second
 * AddressSearchActivity, returns to the first one, and picks the saved home entry. Finally it
 * checks that the pickup field shows that address.
 */
package com.zalretro.passenger.booking;

import android.view.View;
import android.widget.EditText;

import com.zalretro.passenger.ui.activity.booking.AddressSearchActivity;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/**
 * The dropoff is set from a suggestion of the address search (autocomplete, then the place's description); a home
 * address is saved from the search and then picked as the pickup.
 */
public class AddressSearchJobTest extends AppTest {

    @Test
    public void dropoffFromSuggestionAndPickupFromHome() {
        BookingActivity booking = BookingSteps.bookingAt(server, 48.8566, 2.3522);
        BookingSteps.dropoff(booking, "gare du nord", "Gare du Nord");

        booking.findViewById(R.id.fragment_booking_book_top_pickup).performClick();
        AddressSearchActivity search = AppHost.runUntilShown(AddressSearchActivity.class);
        AppHost.runUntil(() -> AppHost.shows(search.findViewById(R.id.recycler_view), search.getString(R.string.booking_address_selector_add_home)));
        AppHost.tap(search.findViewById(R.id.recycler_view), search.getString(R.string.booking_address_selector_add_home));
        // The home search is told apart from the first search by identity, and the cast requires
        // the next shown activity to be an AddressSearchActivity.
        AddressSearchActivity home = (AddressSearchActivity) AppHost.runUntil(() -> AppHost.current() != search);
        ((EditText) home.findViewById(R.id.text_search_input)).setText("louvre");
        // The clock moves on after typing, so any time-triggered search work can run before
        // suggestions are awaited.
        AppHost.passTime(1);
        View suggestions = home.findViewById(R.id.recycler_view);
        AppHost.runUntil(() -> AppHost.shows(suggestions, "Musée du Louvre"));
        AppHost.tap(suggestions, "Musée du Louvre");
        // Back on the first search, the saved home must be listed under its place name before it
        // can be tapped as the pickup.
        AppHost.runUntil(() -> AppHost.current() == search && AppHost.shows(search.findViewById(R.id.recycler_view), "Musée du Louvre"));
        AppHost.tap(search.findViewById(R.id.recycler_view), "Musée du Louvre");
        AppHost.runUntil(() -> AppHost.current() == booking
                && AppHost.shows(booking.findViewById(R.id.fragment_booking_book_top_pickup), "Musée du Louvre"));
    }
}
