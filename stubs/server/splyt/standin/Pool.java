package splyt.standin;

import static splyt.standin.SplytStandInServer.date;
import static splyt.standin.SplytStandInServer.hex;
import static splyt.standin.SplytStandInServer.json;
import static splyt.standin.SplytStandInServer.required;
import static splyt.standin.SplytStandInServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import splyt.standin.SplytStandInServer.Failure;
import splyt.standin.SplytStandInServer.Session;

/**
 * Shared rides. A pool search waits for a co-rider: other passengers' pool searches whose pickups and dropoffs are
 * each within 2 km are its matches (pushed to both sides as they come and go). A passenger sends an offer to a match;
 * the other accepts (one ride for both, with the nearest free driver), rejects, or lets it time out after 30 s.
 */
final class Pool {

	static final double MATCH_RADIUS = 2000;
	static final long OFFER_MS = 30_000;
	/** The shared rides' phone notifications: the app's NotificationType codes. */
	static final int POOL_OFFER_RECEIVED = 1, POOL_LOOKUP_NEW_MATCH = 4;

	/** A pool search: the passenger's group, and the offer it is in, if any. */
	private static final class Lookup {
		final String id = hex(12);
		final String userId;
		final JsonObject group;
		Offer offer;

		Lookup(String userId, JsonObject group) {
			this.userId = userId;
			this.group = group;
		}
	}

	/** An offer from one search to another; its outcome once over. */
	private static final class Offer {
		final String id = hex(12);
		final Lookup from;
		final Lookup to;
		final long created;
		String outcome;

		Offer(Lookup from, Lookup to, long created) {
			this.from = from;
			this.to = to;
			this.created = created;
		}
	}

	private final SplytStandInServer server;
	private final Map<String, Lookup> lookups = new LinkedHashMap<>();
	private final Map<String, Offer> offers = new LinkedHashMap<>();

	Pool(SplytStandInServer server) {
		this.server = server;
		server.on("passenger.pool-lookup.create", this::create);
		server.on("passenger.pool-lookup.get-current", (session, data) -> {
			Lookup lookup = mine(session);
			return json("pool", json("_id", lookup.id, "pickup", lookup.group.get("pickup"), "dropoff", lookup.group.get("dropoff")));
		});
		server.on("passenger.pool-lookup.cancel-current", (session, data) -> {
			end(mine(session));
			return new JsonObject();
		});
		server.on("passenger.pool-lookup.update", this::update);
		server.on("passenger.pool-lookup.convert-to-driver-lookup", this::convertToClassic);
		server.on("passenger.pool-lookup.match.all", this::matches);
		server.on("passenger.pool-lookup.offer.send", this::send);
		server.on("passenger.pool-lookup.offer.get", this::offer);
		server.on("passenger.pool-lookup.offer.cancel", this::cancelOffer);
		server.on("passenger.pool-lookup.offer.respond", this::respond);
	}

	/** Offers not answered in time are over. */
	void tick() {
		for (Offer offer : offers.values()) {
			if (offer.outcome == null && server.now() - offer.created >= OFFER_MS) {
				close(offer, "timed-out");
				server.push(offer.from.userId, "passenger.pool-lookup.offer.updated", json("status", "timed-out"));
				server.push(offer.to.userId, "passenger.pool-lookup.offer.updated", json("status", "timed-out"));
			}
		}
	}

	private JsonObject create(Session session, JsonObject data) throws Failure {
		String userId = server.userId(session);
		server.rides.checkIdle(userId);
		if (string(data, "departure_time") != null && SplytStandInServer.time(string(data, "departure_time")) > server.now() + Rides.PREBOOK_LEAD_MS) {
			throw new Failure(400, 1000, "Shared rides are not booked ahead");
		}
		JsonObject request = data.deepCopy();
		request.add("configuration", pool(data.has("configuration") ? data.getAsJsonObject("configuration") : new JsonObject()));
		JsonObject group = server.rides.group(userId, request);
		if (!group.has("dropoff")) {
			throw new Failure(400, 1000, "Missing dropoff");
		}
		// the lookup may start before the passenger names a payment method (the app names it by pool-lookup.update)
		JsonObject checked = group.deepCopy();
		if (!group.getAsJsonArray("passengers").get(0).getAsJsonObject().has("payment_id")) {
			checked.getAsJsonObject("configuration").remove("payment_type");
		}
		server.payments.check(userId, checked);
		Lookup lookup = new Lookup(userId, group);
		lookups.put(userId, lookup);
		server.passengers.setCurrent(userId, "pool_id", new JsonPrimitive(lookup.id));
		for (Lookup other : lookups.values()) {
			if (matches(lookup, other)) {
				server.push(other.userId, "passenger.pool-lookup.match", json("match", match(other, lookup)));
				server.push(userId, "passenger.pool-lookup.match", json("match", match(lookup, other)));
				server.notification(other.userId, POOL_LOOKUP_NEW_MATCH, "A co-rider is going your way",
						string(server.passengers.user(userId), "first_name") + " is going your way: share your ride.");
			}
		}
		return json("driver_lookup", json("status", "searching"));
	}

	private JsonObject update(Session session, JsonObject data) throws Failure {
		Lookup lookup = mine(session);
		if (data.has("payment_id")) {
			lookup.group.getAsJsonArray("passengers").get(0).getAsJsonObject().add("payment_id", data.get("payment_id"));
		}
		if (data.has("configuration")) {
			lookup.group.add("configuration", pool(data.getAsJsonObject("configuration")));
			server.rides.estimate(lookup.group);
		}
		return new JsonObject();
	}

	/** Gives up sharing: the same ride, searched for as a classic one. */
	private JsonObject convertToClassic(Session session, JsonObject data) throws Failure {
		Lookup lookup = mine(session);
		JsonObject configuration = data.has("configuration") ? data.getAsJsonObject("configuration").deepCopy()
				: lookup.group.getAsJsonObject("configuration").deepCopy();
		configuration.addProperty("journey_type", "classic");
		end(lookup);
		lookup.group.add("configuration", configuration);
		server.rides.estimate(lookup.group);
		server.rides.lookup(lookup.userId, lookup.group);
		return new JsonObject();
	}

	private JsonObject matches(Session session, JsonObject data) throws Failure {
		Lookup lookup = mine(session);
		JsonArray matches = new JsonArray();
		for (Lookup other : lookups.values()) {
			if (matches(lookup, other)) {
				matches.add(match(lookup, other));
			}
		}
		return json("matches", matches);
	}

	private JsonObject send(Session session, JsonObject data) throws Failure {
		Lookup lookup = mine(session);
		Lookup other = null;
		for (Lookup candidate : lookups.values()) {
			if (candidate.id.equals(required(data, "match_id")) && matches(lookup, candidate)) {
				other = candidate;
			}
		}
		if (other == null) {
			throw new Failure(404, 1004, "No such match");
		}
		if (lookup.offer != null || other.offer != null) {
			throw new Failure(409, 1008, "An offer is already under way");
		}
		Offer offer = new Offer(lookup, other, server.now());
		offers.put(offer.id, offer);
		lookup.offer = offer;
		other.offer = offer;
		server.passengers.setCurrent(lookup.userId, "pool_offer", offer(offer, true));
		server.passengers.setCurrent(other.userId, "pool_offer", offer(offer, false));
		server.push(other.userId, "passenger.pool-lookup.offer.created", json("match", match(other, lookup), "offer", offer(offer, false)));
		server.notification(other.userId, POOL_OFFER_RECEIVED, "Ride sharing offer",
				string(server.passengers.user(lookup.userId), "first_name") + " offers to share a ride with you.");
		return json("timeout", OFFER_MS / 1000, "offer_id", offer.id);
	}

	private JsonObject offer(Session session, JsonObject data) throws Failure {
		Offer offer = offer(session, data, null);
		boolean initiator = offer.from.userId.equals(server.userId(session));
		return json("offer", offer(offer, initiator), "match", initiator ? match(offer.from, offer.to) : match(offer.to, offer.from));
	}

	private JsonObject cancelOffer(Session session, JsonObject data) throws Failure {
		Offer offer = offer(session, data, true);
		if (offer.outcome == null) {
			close(offer, "cancelled");
			server.push(offer.to.userId, "passenger.pool-lookup.offer.updated", json("status", "canceled"));
		}
		return json("string", offer.outcome);
	}

	/** Accepting makes one ride for both passengers; either way the sender hears of it. */
	private JsonObject respond(Session session, JsonObject data) throws Failure {
		Offer offer = offer(session, data, false);
		if (offer.outcome != null) {
			return json("result", offer.outcome);
		}
		boolean accept = "accept".equals(required(data, "action"));
		close(offer, accept ? "pool-offer-accepted" : "pool-offer-rejected");
		server.push(offer.from.userId, "passenger.pool-lookup.offer.updated", json("status", accept ? "accepted" : "rejected"));
		if (accept) {
			end(offer.from);
			end(offer.to);
			server.rides.start(List.of(offer.from.group, offer.to.group), "pool", null);
		}
		return json("result", offer.outcome);
	}

	/** The offer of the id, if the passenger is in it (as its sender, or receiver, when asked). */
	private Offer offer(Session session, JsonObject data, Boolean sender) throws Failure {
		Offer offer = offers.get(required(data, "offer_id"));
		String userId = server.userId(session);
		boolean from = offer != null && offer.from.userId.equals(userId);
		boolean to = offer != null && offer.to.userId.equals(userId);
		if (sender == null ? !from && !to : sender ? !from : !to) {
			throw new Failure(404, 1004, "No such offer");
		}
		return offer;
	}

	private void close(Offer offer, String outcome) {
		offer.outcome = outcome;
		for (Lookup lookup : List.of(offer.from, offer.to)) {
			lookup.offer = null;
			server.passengers.setCurrent(lookup.userId, "pool_offer", null);
		}
	}

	/** The search is over: an offer under way is canceled, the matches hear it is gone. */
	private void end(Lookup lookup) {
		if (lookup.offer != null) {
			Offer offer = lookup.offer;
			close(offer, "cancelled");
			Lookup other = offer.from == lookup ? offer.to : offer.from;
			server.push(other.userId, "passenger.pool-lookup.offer.updated", json("status", "canceled"));
		}
		for (Lookup other : lookups.values()) {
			if (matches(lookup, other)) {
				JsonObject match = match(other, lookup);
				match.addProperty("state", "deleted");
				server.push(other.userId, "passenger.pool-lookup.match", json("match", match));
			}
		}
		lookups.remove(lookup.userId);
		server.passengers.setCurrent(lookup.userId, "pool_id", null);
	}

	private boolean matches(Lookup a, Lookup b) {
		return a != b && lookups.containsValue(b) && Geo.distance(Rides.location(a.group, "pickup"), Rides.location(b.group, "pickup")) <= MATCH_RADIUS
				&& Geo.distance(Rides.location(a.group, "dropoff"), Rides.location(b.group, "dropoff")) <= MATCH_RADIUS;
	}

	/** Another search as a RideMatch seen from this one: the other passenger, and what this one would pay. */
	private JsonObject match(Lookup seenBy, Lookup other) {
		JsonObject match = server.passengers.publicUser(other.userId);
		match.addProperty("_id", other.id);
		match.addProperty("passenger_id", other.userId);
		match.addProperty("state", other.offer == null ? "idle" : "considering_offer");
		match.add("estimated", seenBy.group.get("estimated"));
		match.add("pool_rides_taken", server.passengers.user(other.userId).getAsJsonObject("stats").get("number_of_pool_journeys"));
		return match;
	}

	private JsonObject offer(Offer offer, boolean initiator) {
		return json("_id", offer.id, "created", date(offer.created), "initiator", initiator);
	}

	private Lookup mine(Session session) throws Failure {
		Lookup lookup = lookups.get(server.userId(session));
		if (lookup == null) {
			throw new Failure(409, 1008, "No pool search under way");
		}
		return lookup;
	}

	private static JsonObject pool(JsonObject configuration) {
		JsonObject pool = configuration.deepCopy();
		pool.addProperty("journey_type", "pool");
		return pool;
	}
}
