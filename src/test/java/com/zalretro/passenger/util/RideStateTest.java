/*
 * Checks that the app resolves the right ride state from each stage of the server's ride
 * life-cycle. Two WebSocket clients sign in as two passengers and send requests straight to the
 * server, without the app's screens. At each stage, resolve() fetches the passenger and its
 * current journey, fills the app's caches the way the app does at start, and reads the passenger's
 * journey state; it also checks which booking-screen state the app's mapper opens for it. A
 * classic ride runs from booking to voting, then a pool lookup covers the search, offer and
 * offer-considering states on both sides.
 */
package com.zalretro.passenger.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalretro.common.model.RideState;
import com.zalretro.passenger.SplytApplication;
import com.zalretro.passenger.booking.estimate.Ride;
import com.zalretro.passenger.cache.ApplicationStateCache;
import com.zalretro.passenger.cache.JourneyCache;
import com.zalretro.passenger.controller.trip.ApplicationStateMapper;
import com.zalretro.passenger.model2.Passenger;
import com.zalretro.passenger.ride.model.RideSelection;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;

import splyt.host.AppTest;

/**
 * The ride state the app resolves from a passenger's server state ({@code me}'s {@code current} and the current
 * journey), as the server's ride life-cycle moves on, and the booking screen's state the app opens for it.
 */
public class RideStateTest extends AppTest {

    /**
     * A classic immediate ride paid in cash, shared by every lookup here; both passengers' pool
     * lookups use the same route, so they match.
     */
    private static final String ROUTE = "{\"pickup\":{\"address\":\"Hôtel de Ville\",\"location\":{\"latitude\":48.85643,"
            + "\"longitude\":2.35250}},\"dropoff\":{\"address\":\"Gare du Nord\",\"location\":{\"latitude\":48.88094,"
            + "\"longitude\":2.35530}},\"configuration\":{\"journey_type\":\"classic\",\"booking_type\":\"now\","
            + "\"payment_type\":\"cash-on-board\",\"car_type\":\"standard\"}}";

    @Test
    public void appResolvesEachServerStateOfARide() throws Exception {
        server.addAccounts("ana@example.com:secret1,bob@example.com:secret2");
        Phone ana = new Phone("ana@example.com", "secret1");
        Phone bob = new Phone("bob@example.com", "secret2");
        // Before any booking the passenger has no current journey, so the state is idle.
        assertEquals(RideState.IDLE, resolve(ana));

        ana.call("passenger.driver-lookup.create", ROUTE);
        assertEquals(RideState.SEARCHING_FOR_DRIVER, resolve(ana));
        // Three server seconds are enough for a driver to take the ride.
        server.advance(3);
        assertEquals(RideState.WAITING_FOR_DRIVER, resolve(ana));
        // Each later stage comes after an unknown time, so after() steps the clock until the state
        // changes.
        assertEquals(RideState.DRIVER_HAS_ARRIVED, after(ana, RideState.WAITING_FOR_DRIVER));
        assertEquals(RideState.ON_BOARD, after(ana, RideState.DRIVER_HAS_ARRIVED));
        assertEquals(RideState.VOTING, after(ana, RideState.ON_BOARD));

        // The first passenger's ride has reached voting, and the new pool lookup still runs.
        ana.call("passenger.pool-lookup.create", ROUTE);
        bob.call("passenger.pool-lookup.create", ROUTE);
        assertEquals(RideState.SEARCHING_FOR_POOL, resolve(ana));
        // The first match's id is read from the server's answer, as a string for the next request.
        String match = ana.call("passenger.pool-lookup.match.all", "{}").getAsJsonArray("matches").get(0)
                .getAsJsonObject().get("_id").getAsString();
        ana.call("passenger.pool-lookup.offer.send", "{\"match_id\":\"" + match + "\"}");
        // The sender waits for an answer, while the receiving passenger is considering the offer.
        assertEquals(RideState.WAITING_FOR_POOL_ANSWER, resolve(ana));
        assertEquals(RideState.CONSIDERING_POOL_OFFER, resolve(bob));
    }

    /** The state the app resolves once the server's state moved on from the given one (30 s steps). */
    private RideState after(Phone phone, RideState state) throws Exception {
        // At most 200 steps of 30 s, i.e. 6000 s of server time; if the state never moves, the
        // unchanged state is returned and the caller's assertion fails.
        RideState now = resolve(phone);
        for (int i = 0; i < 200 && now == state; i++) {
            server.advance(30);
            now = resolve(phone);
        }
        return now;
    }

    /**
     * As the app's start does: the passenger from {@code me} and its current journey cached, the state resolved, and
     * the booking screen's state for it.
     */
    private static RideState resolve(Phone phone) throws Exception {
        Gson gson = SplytApplication.Companion.getGson();
        // The "user" object of the me answer is mapped to the app's passenger model with the app's
        // own Gson.
        Passenger passenger = gson.fromJson(phone.call("passenger.me", "{}").get("user"), Passenger.class);
        // The passenger goes into the app's cache, as at start, before the state is read.
        ApplicationStateCache.INSTANCE.setPassenger(passenger);
        // The journey is fetched and cached only when the passenger has one, so idle states skip
        // the request.
        if (passenger.getCurrent().getJourneyId() != null) {
            JourneyCache.INSTANCE.update(gson.fromJson(phone.call("passenger.journey.current.get", "{}").get("journey"), Ride.class));
        }
        // The state comes from the passenger model, which reads the caches filled above.
        RideState state = passenger.getJourneyState();
        // The assertion message is the state's name, so a failing mapping tells which state it
        // was.
        assertEquals(state.name(), screen(state), ApplicationStateMapper.INSTANCE.toApplicationState(state, new RideSelection()));
        return state;
    }

    /** The booking screen's state for a ride state a server state gives. */
    private static com.zalretro.passenger.ride.model.RideState screen(RideState state) {
        return com.zalretro.passenger.ride.model.RideState.valueOf(switch (state) {
            case WAITING_FOR_DRIVER, DRIVER_HAS_ARRIVED -> "DRIVER_EN_ROUTE";
            case ON_BOARD -> "IN_RIDE";
            case VOTING -> "VOTING";
            default -> "ADDRESS";
        });
    }

    /** A passenger's phone talking to the server in plain requests. */
    private static final class Phone extends WebSocketClient {
        /**
         * Filled on the WebSocket's thread and read by call(), so a blocking queue passes messages
         * between them.
         */
        private final BlockingQueue<JsonObject> answers = new LinkedBlockingQueue<>();
        /**
         * The request counter; it is incremented before each send, so the first request goes out
         * as "1".
         */
        private int id;

        Phone(String email, String password) throws Exception {
            // The URL is read from the system property the host sets when it starts the server.
            super(URI.create(System.getProperty("splyt.ws.url")));
            // The sign-in below needs an open connection, so the constructor waits for it.
            connectBlocking();
            call("passenger.sign-in", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        }

        JsonObject call(String method, String data) throws Exception {
            // The request is built as JSON text; data must already be a JSON value.
            send("{\"id\":\"" + ++id + "\",\"type\":\"request\",\"method\":\"" + method + "\",\"data\":" + data + "}");
            JsonObject answer;
            // Messages that are not responses, such as pushes, are skipped; a 10 s poll returning
            // null ends the loop.
            do {
                answer = answers.poll(10, TimeUnit.SECONDS);
            } while (answer != null && !"response".equals(answer.get("type").getAsString()));
            // A timeout or an unsuccessful answer fails the test, naming the method and showing
            // the answer.
            assertTrue(method + ": " + answer, answer != null && answer.get("success").getAsBoolean());
            return answer.getAsJsonObject("data");
        }

        @Override
        public void onMessage(String message) {
            // Every message is parsed as a JSON object and queued in arrival order.
            answers.add(JsonParser.parseString(message).getAsJsonObject());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
        }
    }
}
