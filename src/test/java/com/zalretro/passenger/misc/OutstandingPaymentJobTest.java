/*
 * Builds a debt at the server before the app starts. Two cards are added, a paid ride is booked on
 * the first, time moves on, and each voting the server lists is answered up; after that, launch
 * opens the outstanding-payment screen. payWith picks a card by its last digits in the payment
 * list and confirms it. The first try, with the card stored as declining, must end in a dialog,
 * with the account still marked outstanding_payment. The second try must lead to booking, with the
 * account active and an empty outstanding list.
 */
package com.zalretro.passenger.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.payment.PaymentListActivity;
import com.zalretro.passenger.ui.activity.payment.PaymentOutstandingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/**
 * A ride charged to a card that declines leaves a payment outstanding; at start the app asks to pay it; the
 * same card is declined again, another card pays it and the app goes on to booking.
 */
public class OutstandingPaymentJobTest extends AppTest {

    @Test
    public void declinedRidePaidWithAnotherCard() throws Exception {
        server.addAccounts("ana@example.com:secret1");
        String declining = addCard("4000000000000002");
        addCard("4242424242424242");
        server.bookPaid("ana@example.com", "Hôtel de Ville", "Gare du Nord", declining);
        server.advance(3000);
        // The voting _id is spliced in with toString, so a string id keeps its JSON quotes and the
        // body stays valid JSON.
        for (JsonElement voting : server.call("ana@example.com", "passenger.voting.get", new JsonObject()).getAsJsonArray("votings")) {
            server.call("ana@example.com", "passenger.voting.vote", JsonParser.parseString(
                    "{\"vote\":\"up\",\"voting_id\":" + voting.getAsJsonObject().get("_id") + "}").getAsJsonObject());
        }
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        Activity outstanding = AppHost.runUntilShown(PaymentOutstandingActivity.class);

        payWith(outstanding, "0002");
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Dismissing the decline dialog frees the outstanding screen for the second payWith; the
        // account status at the server must be unchanged by the refused card.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("outstanding_payment", server.account("ana@example.com").get("status").getAsString());

        payWith(outstanding, "4242");
        AppHost.runUntilShown(BookingActivity.class);
        assertEquals("active", server.account("ana@example.com").get("status").getAsString());
        assertTrue(server.call("ana@example.com", "passenger.payment.outstanding.list", new JsonObject())
                .getAsJsonArray("outstanding_payments").isEmpty());
    }

    /**
     * Adds a card to the test account straight through the server API, always with expiry 12/2030
     * and CVV 123. It returns the payment _id from the reply's metadata.payment, which is then
     * used as the card the ride is charged to.
     */
    private static String addCard(String number) throws Exception {
        return server.call("ana@example.com", "passenger.payment.add-card", JsonParser.parseString("{\"card\":{\"number\":\""
                + number + "\",\"expiry_month\":\"12\",\"expiry_year\":\"2030\",\"cvv\":\"123\"}}").getAsJsonObject())
                .getAsJsonObject("metadata").getAsJsonObject("payment").get("_id").getAsString();
    }

    /**
     * Opens the payment list from the outstanding screen and taps the row that shows lastDigits.
     * It then waits until the outstanding screen is back with those digits in its payment frame,
     * and confirms. The one-step clock move gives the list time to load its rows before the tap
     * searches them.
     */
    private static void payWith(Activity outstanding, String lastDigits) {
        AppHost.runUntil(() -> outstanding.findViewById(R.id.button_select_payment_method) != null);
        outstanding.findViewById(R.id.button_select_payment_method).performClick();
        Activity list = AppHost.runUntilShown(PaymentListActivity.class);
        AppHost.passTime(1);
        AppHost.tap(list.getWindow().getDecorView(), lastDigits);
        AppHost.runUntil(() -> AppHost.current() == outstanding && AppHost.shows(outstanding.findViewById(R.id.payment_frame), lastDigits));
        outstanding.findViewById(R.id.button_confirm).performClick();
    }
}
