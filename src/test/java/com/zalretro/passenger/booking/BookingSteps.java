package com.zalretro.passenger.booking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.zalretro.passenger.ride.model.RideState;
import com.zalretro.passenger.ui.activity.booking.AddressSearchActivity;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.standin.SplytStandInServer;

/** What a passenger does on the booking screen, shared by the booking job tests. */
public final class BookingSteps {

    /**
     * Ana's email, used by every step here.
     */
    static final String EMAIL = "ana@example.com";

    private BookingSteps() {
    }

    /** Ana, an account the server knows, starts the app with her session on the phone: the booking screen shows. */
    public static BookingActivity signedIn(SplytStandInServer server) {
        // The account and the saved credentials share the password; if they differ, booking is
        // never reached.
        server.addAccounts(EMAIL + ":secret1");
        AppHost.savedCredentials(EMAIL, "secret1");
        AppHost.launch();
        return AppHost.runUntilShown(BookingActivity.class);
    }

    /** Ana's ride, booked by her earlier app, has its driver on the way when she starts the app signed in. */
    public static BookingActivity driverEnRoute(SplytStandInServer server) throws Exception {
        server.addAccounts(EMAIL + ":secret1");
        // The ride is booked outside the app and moved on by 5 before launch, so the app finds it
        // at start.
        server.book(EMAIL, "passenger.driver-lookup.create", "Gare du Nord", "Hôtel de Ville");
        server.advance(5);
        AppHost.savedCredentials(EMAIL, "secret1");
        AppHost.launch();
        BookingActivity booking = AppHost.runUntilShown(BookingActivity.class);
        // The app must load the ride in its driver-en-route state.
        AppHost.runUntil(() -> booking.getRideState() == RideState.DRIVER_EN_ROUTE);
        return booking;
    }

    /** Opens the booking screen's drawer and taps the menu item. */
    public static void fromMenu(Activity booking, String item) {
        ((DrawerLayout) booking.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // The drawer opens without animation, and one step lays it out before the tap.
        AppHost.step();
        AppHost.tap(booking.findViewById(R.id.view_menu), item);
    }

    /**
     * Ana starts the app signed in; once the booking screen shows its first pickup, her phone gets a GPS fix and she
     * taps the locate button: the map and its pickup move there.
     */
    public static BookingActivity bookingAt(SplytStandInServer server, double latitude, double longitude) {
        BookingActivity booking = signedIn(server);
        // This waits for a ride state and a first pickup address, so the fix below moves a pickup
        // already shown.
        AppHost.runUntil(() -> booking.getRideState() != null
                && !((TextView) booking.findViewById(R.id.view_address_selector_address)).getText().toString().isEmpty());
        AppHost.gpsFix(latitude, longitude);
        // Time passes so the fix arrives before the locate tap.
        AppHost.passTime(1);
        booking.findViewById(R.id.button_gps_aligner).performClick();
        // Time passes so the map and pickup move after the tap.
        AppHost.passTime(1);
        return booking;
    }

    /** Taps the dropoff, types in the search, picks the place suggested, and is back on the booking screen. */
    public static void dropoff(BookingActivity booking, String typed, String place) {
        booking.findViewById(R.id.fragment_booking_book_top_destination).performClick();
        AddressSearchActivity search = AppHost.runUntilShown(AddressSearchActivity.class);
        ((EditText) search.findViewById(R.id.text_search_input)).setText(typed);
        // Time passes so the typed text is searched.
        AppHost.passTime(1);
        AppHost.runUntil(() -> AppHost.shows(search.findViewById(R.id.recycler_view), place));
        AppHost.tap(search.findViewById(R.id.recycler_view), place);
        AppHost.runUntil(() -> AppHost.current() == booking
                && AppHost.shows(booking.findViewById(R.id.fragment_booking_book_top_destination), place));
    }

    /** Lets the screen draw its frames (a drawer slides as it is drawn) until the condition holds, at most 2 s. */
    static void settle(Activity screen, BooleanSupplier condition) {
        // Each frame is drawn into this bitmap. The screen must already be laid out, since
        // createBitmap refuses a zero width or height.
        Bitmap frame = Bitmap.createBitmap(screen.getWindow().getDecorView().getWidth(),
                screen.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        // At most 120 frames of 16 ms, about 1.92 s, which is the "at most 2 s".
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Drawing a frame is what moves a drawer's slide along.
            screen.getWindow().getDecorView().draw(new Canvas(frame));
        }
        // The condition is checked once more after the last frame, so success on that frame still
        // counts.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the screen did not settle: " + AppHost.describe(screen));
        }
    }
}
