package com.zalretro.passenger.misc;

import android.view.View;

import com.zalretro.passenger.debug.activity.DebugActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import fr.airweb.lestaxisbleus.R;
import io.a.a.b.ui.MainActivity;
import splyt.host.AppHost;
import splyt.host.AppTest;
import splyt.host.DebugBuildRunner;

/**
 * On the debug build, the debug tools' object browser opens the passenger in the JSON viewer; a tap on a node
 * goes down into it (phones, then the first phone), the path shown above its fields.
 */
@RunWith(DebugBuildRunner.class)
public class JsonViewerJobTest extends AppTest {

    @Test
    public void passengerBrowsedDownToPhone() throws Exception {
        // The helper signs in and opens the debug tools on the debug build, which is why the class
        // runs under DebugBuildRunner.
        DebugActivity debug = DebugToolsJobTest.openDebugTools(server);
        DebugToolsJobTest.tapPreference(debug, R.string.preferences_debug_objbrowser_passenger);
        MainActivity viewer = AppHost.runUntilShown(MainActivity.class);
        View screen = viewer.getWindow().getDecorView();
        // The email shows only once the passenger object has loaded into the viewer.
        AppHost.runUntil(() -> AppHost.shows(screen, "ana@example.com"));

        AppHost.tap(screen, "phones");
        // Each step down adds a segment to the path, joined by " > " after "Root".
        AppHost.runUntil(() -> AppHost.shows(screen, "Root > phones"));
        AppHost.tap(screen, "[0]");
        // Both must hold: the path proves the level reached, the number proves the phone's own
        // fields are listed.
        AppHost.runUntil(() -> AppHost.shows(screen, "Root > phones > [0]") && AppHost.shows(screen, "612345678"));
    }
}
