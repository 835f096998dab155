/*
 * Checks the text the app builds for fares, ETAs and fees. After starting the app, it fetches
 * location info for a central Paris point and waits until the ride selection reports the operating
 * area, which loads that area's currency. It then calls the formatter on estimates built from
 * JSON, as the server would send them, and compares each result with the text shown.
 */
package com.zalretro.passenger.util;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.zalretro.common.model.Geopoint;
import com.zalretro.passenger.SplytApplication;
import com.zalretro.passenger.booking.BookingRequest;
import com.zalretro.passenger.booking.estimate.Estimate;
import com.zalretro.passenger.booking.estimate.SavingsQuote;
import com.zalretro.passenger.booking.types.PricingType;
import com.zalretro.passenger.controller.address2.PickupLocationController;
import com.zalretro.passenger.controller.network.location.GetLocationInfoRequest;
import com.zalretro.passenger.ride.model.RideSelection;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;

import org.junit.Test;

import splyt.host.AppHost;
import splyt.host.AppTest;

/** The fares the app shows, in the currency of the pickup area's partner as the server's config describes it. */
public class FareFormatTest extends AppTest {

    @Test
    public void faresShowInTheConfigsCurrency() {
        server.addAccounts("ana@example.com:secret1");
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        AppHost.runUntilShown(BookingActivity.class);
        // The listener ignores the answer; the fetch matters only for the operating area it sets.
        new PickupLocationController(AppHost.current(), new GetLocationInfoRequest.Listener() {
            @Override
            public void onSuccess(LatLng location, GetLocationInfoRequest.ResponseData data) {
            }
        }, false).fetchWithEvents(new Geopoint(48.8566, 2.3522), false);
        // The currency asserted next depends on this area, so the wait must come first.
        AppHost.runUntil(RideSelection.Companion::isInOperatingArea);
        Gson gson = SplytApplication.Companion.getGson();
        EstimateFormatter fares = EstimateFormatter.INSTANCE;

        assertEquals("EUR", RideHelper.INSTANCE.getCurrentCurrency().getCode());
        // a fixed price shows the range's upper bound; a taximeter the range in whole euros, "about" when they meet
        assertEquals("14,80 €", fares.formatFare(estimate(1234, 1480, gson), PricingType.GF));
        // 1234 and 1480 cents round to 12 and 15 whole euros.
        assertEquals("12-15 €", fares.formatFare(estimate(1234, 1480, gson), PricingType.TAXIMETER));
        // 1160 and 1240 cents both round to 12 euros, so a single value is prefixed with "~".
        assertEquals("~12 €", fares.formatFare(estimate(1160, 1240, gson), PricingType.ETAXIMETER));
        // With no estimate, an ellipsis character stands in the fare's place.
        assertEquals("\u2026", fares.formatFare(null, PricingType.GF));
        // A savings quote with no pricing type formats as its percentage.
        assertEquals("25%", fares.formatFare(gson.fromJson("{\"savings\":{\"percentage\":25}}", SavingsQuote.class), null));
        // The helper always sets a pickup ETA of 125 s, just over two minutes, shown as 3 min.
        assertEquals("3 min", fares.formatPickupEta(estimate(0, 0, gson)));
        // A bare amount of 710 cents gives 7,10 €.
        assertEquals("7,10 €", fares.formatEstimateText(710));
        assertEquals("5,00 €", RideHelper.INSTANCE.getCancellationFeeText(
                gson.fromJson("{\"journey_type\":\"classic\",\"car_type\":\"standard\"}", BookingRequest.class)));
        // Without a booking request, the fee text is a question mark.
        assertEquals("?", RideHelper.INSTANCE.getCancellationFeeText(null));
    }

    /** An estimate as the server sends it: cents, a pickup in 125 s. */
    private static Estimate estimate(int lower, int upper, Gson gson) {
        // The bounds are spliced into the JSON text, so only integers fit.
        return gson.fromJson("{\"price_range\":{\"lower\":" + lower + ",\"upper\":" + upper + "},\"currency_code\":\"EUR\","
                + "\"pickup_eta\":125}", Estimate.class);
    }
}
