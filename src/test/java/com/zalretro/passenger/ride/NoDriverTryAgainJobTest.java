/*
 * Checks that "Try again" restarts a failed search. Unlike the tests that book on the server, this
 * one books through the app's own screens: pickup at coordinates, dropoff typed, the next button,
 * then the order button on the matching screen. After the first "No driver found" notifier, the
 * try-again tap opens the searching screen again, and the same timing brings a second, distinct
 * failure notice.
 */
package com.zalretro.passenger.ride;

import com.zalretro.passenger.booking.BookingSteps;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity;
import com.zalretro.passenger.ui.activity.matching.MatchingActivity;
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity;
import fr.airweb.lestaxisbleus.R;
import org.junit.Test;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** A ride ordered where no driver answers ends on "No driver found"; "Try again" searches once more. */
public class NoDriverTryAgainJobTest extends AppTest {
    @Test
    public void tryAgainSearchesAgain() throws Exception {
        // Latitude and longitude place the pickup where no driver answers.
        BookingActivity booking = BookingSteps.bookingAt(server, 48.8918, 2.2362); // La Défense, far from the fleet
        BookingSteps.dropoff(booking, "arc de triomphe", "Arc de Triomphe");
        // The next button is found by its localized text inside the bottom container, then tapped
        // through its clickable parent.
        AppHost.tap(booking.findViewById(R.id.fragment_container_bottom), booking.getString(R.string.generic_next));
        MatchingActivity matching = AppHost.runUntilShown(MatchingActivity.class);
        // The order button's text shows before the matches are loaded, hence the extra time passed
        // just after.
        AppHost.runUntil(() -> AppHost.shows(matching.getWindow().getDecorView(), matching.getString(R.string.matching_action_order)));
        AppHost.passTime(2); // the shared rides' matches load
        AppHost.tap(matching.getWindow().getDecorView(), matching.getString(R.string.matching_action_order));

        AppHost.runUntilShown(DriverSearchingActivity.class);
        AppHost.passTime(10);
        server.advance(5);
        NotifierUserActivity noDriver = AppHost.runUntilShown(NotifierUserActivity.class);
        AppHost.runUntil(() -> AppHost.shows(noDriver.getWindow().getDecorView(), noDriver.getString(R.string.booking_searching_driver_failed_title)));
        // The try-again text is matched and tapped like any shown text, falling back to a partial
        // match.
        AppHost.tap(noDriver.getWindow().getDecorView(), noDriver.getString(R.string.generic_try_again));

        AppHost.runUntilShown(DriverSearchingActivity.class);
        AppHost.passTime(10);
        server.advance(5);
        NotifierUserActivity again = AppHost.runUntilShown(NotifierUserActivity.class);
        // Comparing instances keeps the first notifier from passing the wait; a new one must have
        // been started.
        AppHost.runUntil(() -> again != noDriver
                && AppHost.shows(again.getWindow().getDecorView(), again.getString(R.string.booking_searching_driver_failed_title)));
    }
}
