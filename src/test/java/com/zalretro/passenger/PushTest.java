package com.zalretro.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalretro.passenger.booking.BookingSteps;
import com.zalretro.passenger.cache.ApplicationStateCache;
import com.zalretro.passenger.ride.model.RideState;
import com.zalretro.passenger.ui.activity.booking.BookingActivity;
import com.zalretro.passenger.ui.activity.registration.SignUpActivity;

import fr.airweb.lestaxisbleus.R;

import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import splyt.host.AppHost;
import splyt.host.AppTest;

/**
 * The server's pushes reach the app. On its WebSocket: an alert shows its text (in a debug build), and the session
 * signed out from another connection sends the app, signed out, back to its first screen. As phone notifications: the
 * app registers its push token at start, and a ride event (a driver found for a ride booked elsewhere) shows as its
 * notification, which brings the booking screen to the ride.
 */
public class PushTest extends AppTest {

    @Test
    public void pushesReachTheApp() throws Exception {
        BookingActivity booking = BookingSteps.signedIn(server);
        // The token the app keeps must equal the one the server holds for Ana, which shows the app
        // registered it at start.
        assertEquals(ApplicationStateCache.INSTANCE.getGcmToken(), server.account("ana@example.com").get("push_token").getAsString());
        // The alert's text is shown only in a debug build, so the app is marked debuggable before
        // the alert is pushed.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        String token = ApplicationStateCache.INSTANCE.getServerSession().getAccessToken();

        JsonObject alert = new JsonObject();
        alert.addProperty("text", "Drivers are busy tonight");
        // The alert goes to the user behind the app's current access token.
        server.push(server.userId(token), "alert", alert);
        AppHost.runUntil(() -> "Drivers are busy tonight".equals(message(ShadowDialog.getLatestDialog())));

        server.book("ana@example.com", "passenger.driver-lookup.create", "Gare du Nord", "Hôtel de Ville");
        // The server moves on by 5 so the lookup booked outside the app gets its driver.
        server.advance(5);
        AppHost.runUntil(() -> notified("Your driver is on the way") && booking.getRideState() == RideState.DRIVER_EN_ROUTE);

        // A second connection with the same access token; its callbacks stay empty because it only
        // sends.
        WebSocketClient elsewhere = new WebSocketClient(URI.create(System.getProperty("splyt.ws.url")), Map.of("x-access-token", token)) {
            public void onOpen(ServerHandshake handshake) { }
            public void onMessage(String message) { }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception e) { }
        };
        // This waits for the handshake, so the sign-out is not sent on a socket that is not yet
        // open.
        elsewhere.connectBlocking();
        elsewhere.send("{\"id\":\"1\",\"type\":\"request\",\"method\":\"passenger.sign-out\",\"data\":{}}");
        AppHost.runUntilShown(SignUpActivity.class);
        assertFalse(ApplicationStateCache.INSTANCE.get().hasSession());
    }

    /**
     * True when any posted notification has this title. A missing title becomes "null", so equals
     * never throws.
     */
    private static boolean notified(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null while no dialog shows or it has no message view, so runUntil keeps waiting instead of
     * throwing.
     */
    private static String message(Dialog dialog) {
        TextView message = dialog == null ? null : dialog.findViewById(R.id.text_message);
        return message == null ? null : message.getText().toString();
    }
}
