/*
 * Puts the booking screen at a GPS fix and asks the server, as the signed-in account, for the
 * drivers around that fix. It then checks that the map's driver markers match them: first by
 * count, then each driver's location against some marker within a small tolerance.
 */
package com.zalretro.passenger.booking;

import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalretro.common.marker.MarkerManager;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;

import java.util.List;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** At the phone's GPS fix the pickup is the address there, and the cars around it are on the map. */
public class NearbyCarsJobTest extends AppTest {

    @Test
    public void carsAroundTheFixAreOnTheMap() throws Exception {
        BookingActivity booking = BookingSteps.bookingAt(server, 48.87198, 2.33161);
        AppHost.runUntil(() -> AppHost.shows(booking.findViewById(R.id.fragment_booking_book_top_pickup), "Opéra Garnier"));

        JsonObject near = new JsonObject();
        near.addProperty("latitude", 48.87198);
        near.addProperty("longitude", 2.33161);
        near.addProperty("radius", 3200);
        // A reply without a drivers array yields null here, and the test then fails at
        // drivers.size().
        JsonArray drivers = server.call(BookingSteps.EMAIL, "passenger.get-drivers-around", near).getAsJsonArray("drivers");
        assertTrue(drivers.size() > 0);
        MarkerManager<?> cars = booking.getOrCreateMainFragment().getMapMarkers().getDriverMarkers();
        // shown stops at the first close marker, so two drivers at one spot could share a marker;
        // this equal count is the only check on the number of markers.
        AppHost.runUntil(() -> cars.getAllPositions().size() == drivers.size());
        for (JsonElement driver : drivers) {
            JsonObject at = driver.getAsJsonObject().getAsJsonObject("geo").getAsJsonObject("location");
            assertTrue(at + " on the map", shown(cars.getAllPositions(), at.get("latitude").getAsDouble(), at.get("longitude").getAsDouble()));
        }
    }

    private static boolean shown(List<LatLng> markers, double latitude, double longitude) {
        for (LatLng marker : markers) {
            // Tolerance is 1e-5 degrees on each axis: a marker at 48.871985 against 48.87198
            // differs by 5e-6 and counts as shown.
            if (Math.abs(marker.latitude - latitude) < 1e-5 && Math.abs(marker.longitude - longitude) < 1e-5) {
                return true;
            }
        }
        return false;
    }
}
