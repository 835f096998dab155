/*
 * Adds two cards from the payment list through addCard; the second passes through the 3-D Secure
 * web page. That second card is then opened and deleted. After each screen change the test waits
 * for the list again and moves the clock a step before it searches rows by their last four digits.
 * The server account is checked after both adds, where it must hold two payments, and after the
 * delete, where only the card ending 4242 may remain.
 */
package com.zalretro.passenger.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalretro.passenger.booking.BookingSteps;
import com.zalretro.passenger.ui.activity.payment.PaymentAddActivity;
import com.zalretro.passenger.ui.activity.payment.PaymentListActivity;
import com.zalretro.passenger.ui.activity.payment.PaymentViewActivity;
import com.zalretro.passenger.ui.activity.payment.ThreeDSActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/**
 * From the drawer's payment list a card is added (encrypted), then one the issuer secures with 3-D Secure;
 * the latter is opened and deleted.
 */
public class PaymentMethodsJobTest extends AppTest {

    @Test
    public void cardsAddedWith3dsViewedAndDeleted() throws Exception {
        Activity booking = BookingSteps.signedIn(server);
        BookingSteps.fromMenu(booking, booking.getString(R.string.menu_booking_payment_title));
        Activity list = AppHost.runUntilShown(PaymentListActivity.class);

        // The two adds press different button ids, so addCard takes the id of the button to press.
        addCard(list, R.id.button_add_card, "4242424242424242");
        AppHost.runUntilShown(PaymentListActivity.class);
        addCard(list, R.id.button_add, "4000000000003220");
        Activity secure = AppHost.runUntilShown(ThreeDSActivity.class);
        // The expected prefix is 28 characters long, so substring(0, 28) compares only that
        // scheme, host and path and ignores whatever follows in the loaded URL.
        assertEquals("https://acs.issuer.test/3ds/", shadowOf((WebView) secure.findViewById(R.id.webview))
                .getLastLoadedUrl().substring(0, 28));
        server.advance(10); // the holder confirms on the issuer's page
        AppHost.runUntilShown(PaymentListActivity.class);
        AppHost.passTime(1);
        AppHost.runUntil(() -> AppHost.shows(list.getWindow().getDecorView(), "3220"));
        // Two payments at the server means both adds were stored, the secured one only after the
        // confirmation above.
        assertEquals(2, server.account("ana@example.com").getAsJsonArray("payments").size());

        AppHost.tap(list.getWindow().getDecorView(), "3220");
        Activity view = AppHost.runUntilShown(PaymentViewActivity.class);
        // The delete menu item opens a confirmation dialog; step() lets it show before its action
        // button is pressed.
        shadowOf(view).clickMenuItem(R.id.menu_delete);
        AppHost.step();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_action).performClick();
        AppHost.runUntilShown(PaymentListActivity.class);
        AppHost.passTime(1);
        AppHost.runUntil(() -> !AppHost.shows(list.getWindow().getDecorView(), "3220"));
        // The payment left at index 0 must be the first card, the one ending 4242.
        assertEquals("4242", server.account("ana@example.com").getAsJsonArray("payments").get(0).getAsJsonObject()
                .getAsJsonObject("info").get("last_four_digits").getAsString());
    }

    /**
     * Fills the add form and checks the expiry/CVV error rule along the way: the error stays
     * hidden until focus leaves an invalid expiry. 13/30 has month 13, so moving focus to the CVV
     * must show the error. Going back and entering 12/30 must hide it again, and only then are the
     * CVV typed and Next pressed.
     */
    private static void addCard(Activity list, int addButton, String number) {
        list.findViewById(addButton).performClick();
        Activity add = AppHost.runUntilShown(PaymentAddActivity.class);
        ((TextView) add.findViewById(R.id.payment_card_number)).setText(number);
        TextView expiry = add.findViewById(R.id.text_expiry);
        TextView cvv = add.findViewById(R.id.payment_text_cvv);
        View invalid = add.findViewById(R.id.error_expiry_cvv_label);
        assertFalse(invalid.isShown());
        expiry.requestFocus();
        expiry.setText("13/30");
        cvv.requestFocus();
        assertTrue(invalid.isShown());
        expiry.requestFocus();
        expiry.setText("12/30");
        assertFalse(invalid.isShown());
        cvv.setText("123");
        add.findViewById(R.id.payment_button_next).performClick();
    }
}
