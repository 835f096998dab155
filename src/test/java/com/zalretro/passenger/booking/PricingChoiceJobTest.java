/*
 * Reaches matching for a trip from a GPS fix to a searched dropoff, waits for the fixed fare, and
 * unfolds the card over the list. It then switches the pricing to the taximeter through the
 * dialog, expecting a range on the card and, once the card is closed, on the list.
 */
package com.zalretro.passenger.booking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.matching.MatchingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/**
 * The pricing: the classic card unfolds over the list; choosing the taximeter there, the fare follows the new
 * estimate (a range), and closing the card brings the list back with it.
 */
public class PricingChoiceJobTest extends AppTest {

    @Test
    public void taximeterFareShownAndCardClosed() throws Exception {
        BookingActivity booking = BookingSteps.bookingAt(server, 48.85999, 2.32656); // Musée d'Orsay
        BookingSteps.dropoff(booking, "place de la r", "Place de la République");
        AppHost.tap(booking.findViewById(R.id.fragment_container_bottom), booking.getString(R.string.generic_next));

        MatchingActivity matching = AppHost.runUntilShown(MatchingActivity.class);
        View list = matching.findViewById(R.id.activity_matching_recycler);
        // The first fare is one amount with a comma as decimal mark; after the switch the same
        // trip shows as a range.
        AppHost.runUntil(() -> AppHost.shows(list, "7,10 €"));
        matching.findViewById(R.id.content_frame).performClick();
        AppHost.passTime(2);
        // The list stays attached while the card is unfolded over it.
        assertTrue(list.isAttachedToWindow());
        matching.findViewById(R.id.matching_choice_selector_pricing).performClick();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView pricings = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Every item equal to the taximeter label is clicked; with none, nothing is clicked and
        // the wait for the range below fails.
        for (int i = 0; i < pricings.getCount(); i++) {
            if (matching.getString(R.string.pricing_taximeter).equals(pricings.getItemAtPosition(i))) {
                shadowOf(pricings).performItemClick(i);
            }
        }
        ViewGroup card = matching.findViewById(R.id.transition_root);
        AppHost.runUntil(() -> AppHost.shows(card, "7-9 €"));

        matching.findViewById(R.id.close).performClick();
        // The card counts as closed when its transition root has no children left.
        AppHost.runUntil(() -> card.getChildCount() == 0 && list.isAttachedToWindow() && AppHost.shows(list, "7-9 €"));
    }
}
