/*
 * Checks the no-show fee. The account gets a card before the ride is booked, the driver is taken
 * to the pickup and the arrived dialog is awaited, and then the server drops the ride with a
 * "not_show" reason. The app opens the no-show screen, whose text must quote the fee.
 */
package com.zalretro.passenger.ride;

import com.google.gson.JsonParser;
import com.zalretro.passenger.ride.model.RideState;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.notifier.NoShowActivity;
import com.zalretro.passenger.ui.fragment.arrival.ClassicArrivedDialog;
import org.junit.Test;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** The driver waited at the pickup and reports a no-show: the passenger sees the fee charged to the card. */
public class NoShowJobTest extends AppTest {
    @Test
    public void noShowFeeIsShown() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        // The card is added on the server side through a raw request, before any booking exists.
        server.call("ana@example.com", "passenger.payment.add-card", JsonParser.parseString(
                "{\"card\":{\"number\":\"4242424242424242\",\"expiry_month\":\"12\",\"expiry_year\":\"2099\",\"cvv\":\"123\"}}")
                .getAsJsonObject());
        server.book("ana@example.com", "passenger.driver-lookup.create", "Gare du Nord", "Hôtel de Ville");
        server.advance(5);
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        BookingActivity booking = AppHost.runUntilShown(BookingActivity.class);
        AppHost.runUntil(() -> booking.getRideState() == RideState.DRIVER_EN_ROUTE);
        // After the en-route state, 150 s more of server time take the driver to the pickup.
        server.advance(150);
        // Waiting for the arrived dialog makes sure the no-show comes after the arrival, as a
        // driver's would.
        AppHost.runUntil(() -> booking.getFragmentManager().findFragmentByTag("DRIVER_ARRIVED") instanceof ClassicArrivedDialog);

        // The reason string picks the no-show screen here, where "canceled" leads to a plain
        // notifier.
        server.driverDrops("ana@example.com", "not_show");
        NoShowActivity notice = AppHost.runUntilShown(NoShowActivity.class);
        AppHost.runUntil(() -> AppHost.shows(notice.getWindow().getDecorView(), "No-show fee: 5,00 €"));
    }
}
