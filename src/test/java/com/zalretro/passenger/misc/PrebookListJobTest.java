/*
 * Books two rides ahead at the server, with offsets 24 * 60 and 48 * 60, then opens the booked tab
 * of the rides screen. The Opéra to La Défense booking is cancelled from its own row, found by
 * walking down the view tree with childShowing until a view shows La Défense but no longer Orly.
 * After the confirm dialog the test waits for La Défense to leave the screen and checks that the
 * server lists one prebooking.
 */
package com.zalretro.passenger.misc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.zalretro.passenger.booking.BookingSteps;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.rides.RidesActivity;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** The drawer's rides list the rides booked ahead under "Booked"; one is cancelled there, at the server too. */
public class PrebookListJobTest extends AppTest {

    @Test
    public void bookedRideCancelled() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        server.bookAhead("ana@example.com", "Gare de Lyon", "Aéroport Paris-Orly", 24 * 60);
        server.bookAhead("ana@example.com", "Opéra Garnier", "La Défense", 48 * 60);
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        Activity booking = AppHost.runUntilShown(BookingActivity.class);
        BookingSteps.fromMenu(booking, booking.getString(R.string.menu_booking_rides_title));

        Activity rides = AppHost.runUntilShown(RidesActivity.class);
        AppHost.tap(rides.getWindow().getDecorView(), rides.getString(R.string.rides_tab_ride_future));
        AppHost.passTime(1);
        AppHost.runUntil(() -> AppHost.shows(rides.getWindow().getDecorView(), "La Défense"));
        // The walk starts at the whole window, which shows both bookings.
        View opera = rides.getWindow().getDecorView();
        while (AppHost.shows(opera, "Orly")) { // down to the booking that shows La Défense alone
            opera = childShowing((ViewGroup) opera, "La Défense");
        }
        opera.findViewById(R.id.view_ride_summary_cancel).performClick();
        AppHost.step();
        // The confirm dialog is a DialogFragment tagged PREBOOK_CANCEL; the step() above lets it
        // attach before it is looked up.
        DialogFragment confirm = (DialogFragment) rides.getFragmentManager().findFragmentByTag("PREBOOK_CANCEL");
        AppHost.tap(confirm.getDialog().getWindow().getDecorView(), rides.getString(R.string.dialog_generic_ok));

        AppHost.runUntil(() -> !AppHost.shows(rides.getWindow().getDecorView(), "La Défense"));
        // One of the two prebookings must remain at the server: the Orly one, which was not
        // touched.
        assertEquals(1, server.call("ana@example.com", "passenger.prebook.list", new JsonObject())
                .getAsJsonArray("prebook_driver_lookups").size());
    }

    /**
     * Returns the first child of parent whose views show text, and fails the test if none does.
     * The caller goes down one level per call and keeps going while the view it holds still shows
     * Orly.
     */
    private static View childShowing(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (AppHost.shows(parent.getChildAt(i), text)) {
                return parent.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text);
    }
}
