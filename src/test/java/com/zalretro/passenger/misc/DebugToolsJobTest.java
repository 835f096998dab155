package com.zalretro.passenger.misc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.Preference;
import android.widget.ListView;

import com.zalretro.passenger.booking.BookingSteps;
import com.zalretro.passenger.debug.activity.DebugActivity;
import com.zalretro.passenger.debug.netlog.NetworkLogActivity;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;
import splyt.host.DebugBuildRunner;
import splyt.standin.SplytStandInServer;

/**
 * On the debug build, the drawer's "Debug" opens the debug tools; their network log lists the requests the app
 * sent since its start (the sign-in among them).
 */
@RunWith(DebugBuildRunner.class)
public class DebugToolsJobTest extends AppTest {

    @Test
    public void networkLogListsRequestsSent() throws Exception {
        DebugActivity debug = openDebugTools(server);
        tapPreference(debug, R.string.preferences_debug_net_request_log);
        NetworkLogActivity log = AppHost.runUntilShown(NetworkLogActivity.class);
        // The sign-in sent at launch must be among the logged requests.
        AppHost.runUntil(() -> AppHost.shows(log.findViewById(R.id.recycler_view), "passenger.sign-in"));
    }

    /** Ana, signed in on the debug build, opens the debug tools from the drawer of the booking screen. */
    static DebugActivity openDebugTools(SplytStandInServer server) {
        server.addAccounts("ana@example.com:secret1");
        AppHost.savedCredentials("ana@example.com", "secret1");
        AppHost.launch();
        // At most 20 one-second ticks are passed. The debug build's start continues from delayed
        // work, which only runs when the clock moves.
        for (int i = 0; i < 20 && !(AppHost.current() instanceof BookingActivity); i++) {
            AppHost.passTime(1); // the debug build's start goes on from delayed work: the clock moves
        }
        Activity booking = AppHost.runUntilShown(BookingActivity.class);
        BookingSteps.fromMenu(booking, booking.getString(R.string.menu_debug_title));
        DebugActivity debug = AppHost.runUntilShown(DebugActivity.class);
        AppHost.step();
        return debug;
    }

    /** Taps the debug tools' preference of that title. */
    static void tapPreference(DebugActivity debug, int title) {
        // Matches by title, not by key. String.valueOf turns a null title into "null", which
        // matches no real title.
        ListView list = debug.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && debug.getString(title).equals(String.valueOf(((Preference) item).getTitle()))) {
                // Taps the first match only, then returns.
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // A missing preference fails here, rather than leaving the caller to time out.
        throw new AssertionError("no preference " + debug.getString(title));
    }
}
