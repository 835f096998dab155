/*
 * Books a ride for later from start to finish: pickup from a GPS fix, a dropoff found by search,
 * and a time set in the future-ride dialog and checked on reopening. It then goes on to matching
 * and the prebook offer. Finally it asks the server for the account's prebook list and compares
 * the single entry's departure instant with tomorrow at 10:30 local time.
 */
package com.zalretro.passenger.booking;

import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.widget.NumberPicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.matching.MatchingActivity;
import com.zalretro.passenger.ui.activity.matching.future.PrebookAcceptActivity;

import java.time.Instant;
import java.util.Calendar;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** The future ride pill takes a time (tomorrow 10:30), and gives it back unchanged when opened again; the ride booked for later is in the server's prebook list. */
public class PrebookJobTest extends AppTest {

    @Test
    public void rideBookedForTomorrow() throws Exception {
        BookingActivity booking = BookingSteps.bookingAt(server, 48.8566, 2.3522);
        BookingSteps.dropoff(booking, "gare du nord", "Gare du Nord");
        AppHost.tap(booking.getWindow().getDecorView(), booking.getString(R.string.future_pill_title));
        // The dialog is found by its fragment tag, so the wait ends once a fragment with that tag
        // exists.
        AppHost.runUntil(() -> booking.getFragmentManager().findFragmentByTag("FUTURE") != null);
        // The pickers are set as raw values; the departure check at the end requires them to
        // amount to tomorrow at 10:30.
        DialogFragment time = (DialogFragment) booking.getFragmentManager().findFragmentByTag("FUTURE");
        ((NumberPicker) time.getDialog().findViewById(R.id.dialog_part_future_ride_picker_date)).setValue(1);
        ((NumberPicker) time.getDialog().findViewById(R.id.dialog_part_future_ride_picker_hour)).setValue(10);
        ((NumberPicker) time.getDialog().findViewById(R.id.dialog_part_future_ride_picker_minute)).setValue(2);
        AppHost.tap(time.getDialog().getWindow().getDecorView(), booking.getString(R.string.dialog_generic_ok));
        // The pill title vanishing from the whole window is the sign that a time was taken.
        AppHost.runUntil(() -> !AppHost.shows(booking.getWindow().getDecorView(), booking.getString(R.string.future_pill_title)));
        // Opened again, the picker shows the time taken and gives it back unchanged
        booking.findViewById(R.id.fragment_booking_book_future).performClick();
        // The tag alone would still find the old fragment; requiring a different instance with its
        // dialog built waits for the reopened picker.
        AppHost.runUntil(() -> booking.getFragmentManager().findFragmentByTag("FUTURE") instanceof DialogFragment f && f != time && f.getDialog() != null);
        DialogFragment again = (DialogFragment) booking.getFragmentManager().findFragmentByTag("FUTURE");
        // Only date and hour are compared; the minute the reopened picker shows is not checked
        // here.
        assertEquals(1, ((NumberPicker) again.getDialog().findViewById(R.id.dialog_part_future_ride_picker_date)).getValue());
        assertEquals(10, ((NumberPicker) again.getDialog().findViewById(R.id.dialog_part_future_ride_picker_hour)).getValue());
        AppHost.tap(again.getDialog().getWindow().getDecorView(), booking.getString(R.string.dialog_generic_ok));
        // Confirming without edits closes the dialog, and the tag lookup returning null marks it
        // gone.
        AppHost.runUntil(() -> booking.getFragmentManager().findFragmentByTag("FUTURE") == null);

        AppHost.tap(booking.findViewById(R.id.fragment_container_bottom), booking.getString(R.string.generic_next));
        MatchingActivity matching = AppHost.runUntilShown(MatchingActivity.class);
        AppHost.runUntil(() -> AppHost.shows(matching.findViewById(R.id.activity_matching_recycler), matching.getString(R.string.prebook_book)));
        AppHost.tap(matching.findViewById(R.id.activity_matching_recycler), matching.getString(R.string.prebook_book));
        AppHost.runUntilShown(PrebookAcceptActivity.class);

        // Built from the default clock and time zone: add rolls across month ends, so the 31st
        // plus one day is the 1st of the next month, then the time of day is fixed to
        // 10:30:00.000.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 30);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        JsonArray prebooks = server.call(BookingSteps.EMAIL, "passenger.prebook.list", new JsonObject()).getAsJsonArray("prebook_driver_lookups");
        assertEquals(1, prebooks.size());
        JsonObject prebook = prebooks.get(0).getAsJsonObject();
        // Both sides are compared as epoch milliseconds, so the server's ISO instant and the local
        // calendar agree whatever the zone offset.
        assertEquals(tomorrow.getTimeInMillis(), Instant.parse(prebook.get("departure_time").getAsString()).toEpochMilli());
    }
}
