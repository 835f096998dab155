/*
 * Drives the booking screen to a GPS fix, checks the pickup and the next button, then walks the
 * side drawer entry by entry. Each round waits for the drawer to be closed, opens it with the
 * toolbar's image button, and waits until the menu sits at the left edge. It then taps an entry's
 * text, waits for the screen that entry maps to, presses back, and waits for the same booking
 * activity to be current again.
 */
package com.zalretro.passenger.booking;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zalretro.passenger.ui.activity.about.AboutActivity;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.help.HelpActivity;
import com.zalretro.passenger.ui.activity.payment.PaymentListActivity;
import com.zalretro.passenger.ui.activity.profile.ProfileActivity;
import com.zalretro.passenger.ui.activity.promocode.PromoCodeActivity;
import com.zalretro.passenger.ui.activity.rides.RidesActivity;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** The booking screen shows its panels; the drawer's header opens the profile, each item its screen. */
public class BookingMenuJobTest extends AppTest {

    @Test
    public void drawerOpensEachScreen() {
        BookingActivity booking = BookingSteps.bookingAt(server, 48.8566, 2.3522);
        AppHost.runUntil(() -> AppHost.shows(booking.findViewById(R.id.fragment_booking_book_top_pickup), "Hôtel de Ville"));
        assertTrue(AppHost.shows(booking.findViewById(R.id.fragment_container_bottom), booking.getString(R.string.generic_next)));

        // Each row pairs the text tapped in the drawer with the activity class it must open; the
        // profile row uses the literal "Passager" where the others use string resources.
        Object[][] entries = {{"Passager", ProfileActivity.class},
                {booking.getString(R.string.menu_booking_payment_title), PaymentListActivity.class},
                {booking.getString(R.string.menu_booking_rides_title), RidesActivity.class},
                {booking.getString(R.string.menu_booking_promos_title), PromoCodeActivity.class},
                {booking.getString(R.string.menu_booking_help_title), HelpActivity.class},
                {booking.getString(R.string.menu_booking_about_title), AboutActivity.class}};
        DrawerLayout drawer = booking.findViewById(R.id.drawer_layout);
        View menu = booking.findViewById(R.id.view_menu);
        for (Object[] entry : entries) {
            BookingSteps.settle(booking, () -> !drawer.isDrawerVisible(GravityCompat.START));
            menuButton(booking.findViewById(R.id.fragment_booking_book_top_toolbar)).performClick();
            // isShown alone can hold while the drawer is still sliding; requiring a left edge of 0
            // waits until the menu is fully in.
            BookingSteps.settle(booking, () -> menu.isShown() && menu.getLeft() == 0);
            AppHost.tap(menu, (String) entry[0]);
            @SuppressWarnings("unchecked")
            Activity screen = AppHost.runUntilShown((Class<? extends Activity>) entry[1]);
            screen.onBackPressed();
            // Identity with booking shows that back returned to the activity the loop started
            // from, so the drawer and menu views fetched before the loop stay valid for the next
            // round.
            AppHost.runUntil(() -> AppHost.current() == booking);
        }
    }

    /**
     * Returns the first direct child that is an ImageButton; deeper views are not searched, and a
     * toolbar with none fails the test.
     */
    private static View menuButton(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no menu button");
    }
}
