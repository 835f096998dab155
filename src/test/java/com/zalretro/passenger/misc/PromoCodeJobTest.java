/*
 * Submits a promo code from the promo screen and waits for the list screen. There it checks the
 * discount shown and that the server counts one code. It then opens the list's free rides part and
 * shares the referral code. The share is checked on the last intent sent to other apps: the intent
 * wrapped in its EXTRA_INTENT must carry the personal code shown on screen as its subject.
 */
package com.zalretro.passenger.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalretro.passenger.booking.BookingSteps;
import com.zalretro.passenger.ui.activity.promocode.PromoCodeActivity;
import com.zalretro.passenger.ui.activity.promocode.PromoCodeListActivity;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** From the drawer's promo codes a code is submitted and listed; the free rides screen shares the referral code. */
public class PromoCodeJobTest extends AppTest {

    @Test
    public void codeSubmittedListedAndReferralShared() throws Exception {
        Activity booking = BookingSteps.signedIn(server);
        BookingSteps.fromMenu(booking, booking.getString(R.string.menu_booking_promos_title));

        Activity promo = AppHost.runUntilShown(PromoCodeActivity.class);
        // The add button must both exist and be shown before the click, since it may be laid out
        // before it becomes visible.
        AppHost.runUntil(() -> promo.findViewById(R.id.add_promocode) != null && promo.findViewById(R.id.add_promocode).isShown());
        promo.findViewById(R.id.add_promocode).performClick();
        AppHost.runUntil(() -> promo.findViewById(R.id.promo_edit_text) != null);
        TextView code = promo.findViewById(R.id.promo_edit_text);
        code.setText("bus05");
        // The code is submitted through the editor's Done action, as a keyboard would send it.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The lambda moves the clock each time it is polled, so the notice's timer keeps running
        // while the test waits for the list screen.
        AppHost.runUntil(() -> {
            AppHost.passTime(1); // the "code added" notice closes by itself
            return AppHost.current() instanceof PromoCodeListActivity;
        });
        Activity list = AppHost.current();
        AppHost.passTime(1);
        AppHost.runUntil(() -> AppHost.shows(list.getWindow().getDecorView(), "5,00 € off"));
        assertEquals(1, server.call("ana@example.com", "passenger.promo-code.list", new JsonObject())
                .getAsJsonArray("promo_codes").size());

        list.findViewById(R.id.get_free_rides).performClick();
        AppHost.runUntil(() -> list.findViewById(R.id.send_invite) != null && list.findViewById(R.id.send_invite).isEnabled());
        list.findViewById(R.id.send_invite).performClick();
        AppHost.step();
        // The last intent sent is the share; its EXTRA_INTENT holds the intent that is offered, as
        // a chooser intent wraps one.
        Intent share = AppHost.sentToOtherApps().get(AppHost.sentToOtherApps().size() - 1);
        String referral = ((TextView) list.findViewById(R.id.personal_code)).getText().toString();
        // The referral shown must start with LTB and must match the shared subject exactly.
        assertTrue(referral.startsWith("LTB"));
        assertEquals(referral, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
