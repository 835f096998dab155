/*
 * Keeps in memory, per user, the driver searches, rides under way, rides booked ahead, past rides
 * and owed votes; the handlers registered in the constructor read and change them, and tick, run
 * once per simulated second, moves them on. A search older than SEARCH_MS starts a ride with the
 * nearest free driver. A booking within PREBOOK_LEAD_MS of departure becomes a search if the
 * passenger is idle, or fails once its time has passed. Each ride works through its
 * actions_sequence, with next as the cursor. A dropoff runs finish and then leave, which files a
 * deep copy in the history and frees the driver after the last action.
 */
package splyt.standin;

import static splyt.standin.SplytStandInServer.date;
import static splyt.standin.SplytStandInServer.hex;
import static splyt.standin.SplytStandInServer.json;
import static splyt.standin.SplytStandInServer.object;
import static splyt.standin.SplytStandInServer.required;
import static splyt.standin.SplytStandInServer.string;
import static splyt.standin.SplytStandInServer.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import splyt.standin.SplytStandInServer.Failure;
import splyt.standin.SplytStandInServer.Session;

/**
 * Rides: the driver search (now, or booked ahead), the ride's life-cycle driven by the simulated clock with its
 * pushes, cancellation with its fee (and a no-show, which the driver reports), progress, the driver's phone, the history
 * with its routes, recent addresses, votes and payins. A ride is the app's Ride JSON: passenger groups (one per
 * passenger) and the sequence of pickups and dropoffs the driver works through: drive to the pickup, group
 * {@code arrived}, a minute later {@code on_board}, drive to the dropoff, {@code completed} (paid, to be voted on, in
 * the history).
 */
final class Rides {

	static final long SEARCH_MS = 3_000;
	static final long BOARDING_MS = 60_000;
	static final long FREE_CANCEL_MS = 120_000;
	static final long PREBOOK_LEAD_MS = 15 * 60_000;
	/** The ride events' phone notifications: the app's NotificationType codes. */
	static final int CAR_ON_WAY = 2, NO_DRIVERS_AVAILABLE = 3, FINAL_FARE_POOL = 5, FINAL_FARE_CLASSIC = 6, CAR_ARRIVED = 9,
			NOT_SHOW = 10, JOURNEY_CANCELED = 14;

	/** A ride under way: its JSON, its driver, since when assigned; the next action; each group's route driven. */
	static final class Ride {
		final JsonObject json;
		final Fleet.Driver driver;
		final long assigned;
		final Map<String, List<JsonObject>> routes = new HashMap<>();
		int next;
		long boardAt;

		Ride(JsonObject json, Fleet.Driver driver, long assigned) {
			this.json = json;
			this.driver = driver;
			this.assigned = assigned;
		}
	}

	/** A driver search: the passenger group it is for, since when. */
	private static final class Lookup {
		final String id = hex(12);
		final JsonObject group;
		final long created;

		Lookup(JsonObject group, long created) {
			this.group = group;
			this.created = created;
		}
	}

	/** A vote a passenger owes on a driver or a co-rider (the subject's JSON carries the voting id as {@code _id}). */
	private static final class Voting {
		final String userId;
		final JsonObject subject;
		final Fleet.Driver driver;
		final String passengerId;

		Voting(String userId, JsonObject subject, Fleet.Driver driver, String passengerId) {
			this.userId = userId;
			this.subject = subject;
			this.driver = driver;
			this.passengerId = passengerId;
		}
	}

	private final SplytStandInServer server;
	private final Map<String, Lookup> lookups = new LinkedHashMap<>();
	private final Map<String, Ride> rides = new LinkedHashMap<>();
	private final Map<String, List<JsonObject>> prebooks = new HashMap<>();
	private final Map<String, LinkedList<JsonObject>> history = new HashMap<>();
	private final Map<String, Voting> votings = new LinkedHashMap<>();

	Rides(SplytStandInServer server) {
		this.server = server;
		server.on("passenger.driver-lookup.create", this::createLookup);
		server.on("passenger.driver-lookup.get-current", this::currentLookup);
		server.on("passenger.driver-lookup.cancel-current", this::cancelLookup);
		server.on("passenger.journey.current.get", this::currentJourney);
		server.on("passenger.journey.current.progress", this::progress);
		server.on("passenger.journey.current.cancel-details", this::cancelDetails);
		server.on("passenger.journey.current.cancel", this::cancel);
		server.on("passenger.journey.current.get-phone-number", (session, data) -> json("phone", current(session).driver.phone));
		server.on("passenger.journey.current.convert-to-pool", this::convertToPool);
		server.on("passenger.journey.update-dropoff", this::updateDropoff);
		server.on("passenger.journey.history", this::listHistory);
		server.on("passenger.journey.polyline", this::polyline);
		server.on("passenger.location.recent.list", this::recent);
		server.on("passenger.prebook.list", (session, data) -> json("prebook_driver_lookups", array(prebooks(server.userId(session)))));
		server.on("passenger.prebook.cancel", this::cancelPrebook);
		server.on("passenger.voting.get", this::votings);
		server.on("passenger.voting.vote", this::vote);
		server.on("passenger.payin.get", this::payin);
	}

	void tick() {
		long now = server.now();
		for (String userId : new ArrayList<>(lookups.keySet())) {
			if (now - lookups.get(userId).created >= SEARCH_MS) {
				Lookup lookup = lookups.remove(userId);
				server.passengers.setCurrent(userId, "driver_lookup_id", null);
				start(List.of(lookup.group), "classic", lookup.id);
			}
		}
		for (Map.Entry<String, List<JsonObject>> entry : prebooks.entrySet()) {
			for (JsonObject prebook : new ArrayList<>(entry.getValue())) {
				long departure = departure(prebook);
				if (departure - PREBOOK_LEAD_MS <= now && (idle(entry.getKey()) || departure < now)) {
					entry.getValue().remove(prebook);
					JsonObject group = prebook.getAsJsonObject("driver_lookup").getAsJsonArray("passenger_groups").get(0).getAsJsonObject();
					if (idle(entry.getKey())) {
						lookup(entry.getKey(), group);
					} else {
						server.push(entry.getKey(), "passenger.driver-lookup.updated",
								json("request_id", string(prebook, "_id"), "status", "driver-not-found"));
						noDriver(entry.getKey());
					}
				}
			}
		}
		for (Ride ride : new ArrayList<>(rides.values())) {
			step(ride);
		}
	}

	/** A passenger group for the request's pickup, dropoff, configuration and payment, with its estimates. */
	JsonObject group(String userId, JsonObject data) throws Failure {
		JsonObject pickup = object(data, "pickup");
		JsonObject dropoff = data.has("dropoff") && data.get("dropoff").isJsonObject() ? data.getAsJsonObject("dropoff") : null;
		server.geo.checkRoute(object(pickup, "location"), dropoff == null ? null : object(dropoff, "location"));
		JsonObject configuration = data.has("configuration") ? data.getAsJsonObject("configuration").deepCopy()
				: json("journey_type", "classic");
		JsonObject passenger = json("_id", hex(12), "invitation_status", "accepted", "payment_id", string(data, "payment_id"),
				"passenger", server.passengers.publicUser(userId));
		JsonObject group = json("_id", hex(12), "passengers", array(List.of(passenger)), "pickup", pickup,
				"dropoff", dropoff, "configuration", configuration);
		estimate(group);
		return group;
	}

	void estimate(JsonObject group) {
		if (group.has("dropoff")) {
			group.add("estimated", server.fleet.estimated(location(group, "pickup"), location(group, "dropoff"),
					group.getAsJsonObject("configuration")));
		}
	}

	/** Nothing under way for the passenger: no ride, search or offer (else 1008). */
	void checkIdle(String userId) throws Failure {
		if (!idle(userId)) {
			throw new Failure(409, 1008, "A ride or a search is already under way");
		}
	}

	boolean idle(String userId) {
		JsonObject current = server.passengers.current(userId);
		return !current.has("journey_id") && !current.has("driver_lookup_id") && !current.has("pool_id")
				&& !current.has("pool_offer");
	}

	/** Starts a driver search for the group; a driver is picked a few seconds later. */
	void lookup(String userId, JsonObject group) {
		Lookup lookup = new Lookup(group, server.now());
		lookups.put(userId, lookup);
		server.passengers.setCurrent(userId, "driver_lookup_id", new JsonPrimitive(lookup.id));
	}

	/**
	 * The nearest free driver (of the car type asked) takes the groups: all pickups, then all dropoffs. Pushes the
	 * new journey and the search's outcome to each passenger, or that no driver was found.
	 */
	void start(List<JsonObject> groups, String type, String requestId) {
		JsonObject first = groups.get(0);
		Fleet.Driver driver = server.fleet.nearestFree(location(first, "pickup"),
				string(first.getAsJsonObject("configuration"), "car_type"));
		if (driver == null) {
			for (JsonObject group : groups) {
				// no phone notification: the passenger follows this search on the app's searching screen, which the push
				// above tells (a notification too would open its no-driver screen a second time)
				server.push(owner(group), "passenger.driver-lookup.updated",
						json("request_id", requestId, "status", "driver-not-found"));
			}
			return;
		}
		driver.busy = true;
		JsonArray actions = new JsonArray();
		for (String action : new String[] {"pickup", "dropoff"}) {
			for (JsonObject group : groups) {
				actions.add(json("action", action, "state", "pending", "passenger_group_id", string(group, "_id")));
			}
		}
		Ride ride = new Ride(json("_id", hex(12), "type", type, "state", "active", "created", date(server.now()),
				"passenger_groups", array(groups), "actions_sequence", actions), driver, server.now());
		rides.put(string(ride.json, "_id"), ride);
		for (JsonObject group : groups) {
			group.addProperty("state", "waiting");
			ride.routes.put(string(group, "_id"), new ArrayList<>());
			server.passengers.setCurrent(owner(group), "journey_id", ride.json.get("_id"));
			server.passengers.setCurrent(owner(group), "passenger_group_id", group.get("_id"));
		}
		for (JsonObject group : groups) {
			server.push(owner(group), "passenger.journey.created", json("journey", render(ride)));
			server.push(owner(group), "passenger.driver-lookup.updated", json("request_id", requestId, "status", "accepted"));
			JsonObject car = driver.json.getAsJsonObject("car");
			server.notification(owner(group), CAR_ON_WAY, "Your driver is on the way", string(driver.json, "first_name")
					+ " is coming in a " + string(car, "manufacturer") + " " + string(car, "model") + ", " + string(car, "plate_number"));
		}
	}

	private void noDriver(String userId) {
		server.notification(userId, NO_DRIVERS_AVAILABLE, "No driver available", "No driver could take your ride. Please try again.");
	}

	/** One simulated second of a ride: the driver works on the next pickup or dropoff. */
	private void step(Ride ride) {
		JsonObject action = ride.json.getAsJsonArray("actions_sequence").get(ride.next).getAsJsonObject();
		JsonObject group = group(ride, string(action, "passenger_group_id"));
		boolean pickup = "pickup".equals(string(action, "action"));
		if (!group.has(pickup ? "pickup" : "dropoff") || !server.fleet.drive(ride.driver, location(group, pickup ? "pickup" : "dropoff"))) {
			return;
		}
		if (pickup && "waiting".equals(string(group, "state"))) {
			group.addProperty("state", "arrived");
			ride.boardAt = server.now() + BOARDING_MS;
			server.notification(owner(group), CAR_ARRIVED, "Your driver has arrived", string(ride.driver.json, "first_name")
					+ " is waiting for you at " + string(group.getAsJsonObject("pickup"), "address"));
		} else if (pickup && server.now() < ride.boardAt) {
			return;
		} else {
			action.addProperty("state", "completed");
			ride.next++;
			ride.routes.get(string(group, "_id")).add(ride.driver.location);
			group.addProperty("state", pickup ? "on_board" : "completed");
			group.getAsJsonObject(pickup ? "pickup" : "dropoff").addProperty("date", date(server.now()));
			if (!pickup) {
				finish(ride, group);
			}
		}
		updated(ride, group);
	}

	/** A group dropped off: paid, counted, votes to give, in the history; the ride ends with its last group. */
	private void finish(Ride ride, JsonObject group) {
		String userId = owner(group);
		boolean pool = "pool".equals(string(ride.json, "type"));
		JsonObject estimated = group.getAsJsonObject("estimated");
		int fare = estimated.getAsJsonObject("classic").getAsJsonObject("price_range").get("lower").getAsInt();
		server.payments.pay(userId, string(ride.json, "_id"), group, pool ? fare * (100 - Fleet.POOL_SAVINGS) / 100 : fare, true);
		JsonObject stats = server.passengers.user(userId).getAsJsonObject("stats");
		for (String count : pool ? new String[] {"number_of_journeys", "number_of_pool_journeys"} : new String[] {"number_of_journeys"}) {
			stats.addProperty(count, stats.get(count).getAsInt() + 1);
		}
		owe(userId, server.fleet.driverJson(ride.driver, null), ride.driver, null);
		for (JsonElement other : ride.json.getAsJsonArray("passenger_groups")) {
			if (other != group) {
				owe(userId, server.passengers.publicUser(owner(other.getAsJsonObject())), null, owner(other.getAsJsonObject()));
			}
		}
		leave(ride, group);
		server.notification(userId, pool ? FINAL_FARE_POOL : FINAL_FARE_CLASSIC, "You have arrived",
				"Thank you for riding with " + string(ride.driver.json, "first_name") + ". Rate your ride.");
	}

	/** The passenger is out of the ride (done or canceled): the ride in the history; the ride ends with its last group. */
	private void leave(Ride ride, JsonObject group) {
		String userId = owner(group);
		server.passengers.setCurrent(userId, "journey_id", null);
		server.passengers.setCurrent(userId, "passenger_group_id", null);
		if (ride.next >= ride.json.getAsJsonArray("actions_sequence").size()) {
			ride.json.addProperty("state", "completed".equals(string(group, "state")) ? "completed" : "canceled");
			ride.driver.busy = false;
			ride.driver.target = null;
			rides.remove(string(ride.json, "_id"));
		}
		JsonObject past = render(ride).deepCopy();
		past.addProperty("polyline", Geo.polyline(ride.routes.get(string(group, "_id"))));
		history.computeIfAbsent(userId, id -> new LinkedList<>()).addFirst(past);
	}

	/** Pushes the ride to its passengers still in it, and to the one whose group just changed. */
	private void updated(Ride ride, JsonObject changed) {
		render(ride);
		for (JsonElement element : ride.json.getAsJsonArray("passenger_groups")) {
			JsonObject group = element.getAsJsonObject();
			if (group == changed || List.of("waiting", "arrived", "on_board").contains(string(group, "state"))) {
				server.push(owner(group), "passenger.journey.updated", json("journey", ride.json));
			}
		}
	}

	private JsonObject render(Ride ride) {
		ride.json.add("driver", server.fleet.driverJson(ride.driver, null));
		ride.json.addProperty("updated", date(server.now()));
		return ride.json;
	}

	private JsonObject createLookup(Session session, JsonObject data) throws Failure {
		String userId = server.userId(session);
		checkIdle(userId);
		JsonObject group = group(userId, data);
		server.payments.check(userId, group);
		String departure = string(data, "departure_time");
		if (departure != null && time(departure) > server.now() + PREBOOK_LEAD_MS) {
			for (JsonObject prebook : prebooks(userId)) {
				if (Math.abs(departure(prebook) - time(departure)) < 2 * PREBOOK_LEAD_MS) {
					throw new Failure(409, 4010, "Another ride is booked at that time");
				}
			}
			String now = date(server.now());
			prebooks(userId).add(json("_id", hex(12), "driver_lookup", json("passenger_groups", array(List.of(group))),
					"departure_time", departure, "created", now, "updated", now, "timezone", "Europe/Paris"));
			return json("prebook_driver_lookup", json("status", "pending"));
		}
		lookup(userId, group);
		return json("driver_lookup", json("status", "searching"));
	}

	private JsonObject currentLookup(Session session, JsonObject data) throws Failure {
		Lookup lookup = lookups.get(server.userId(session));
		if (lookup == null) {
			throw new Failure(409, 1008, "No driver search under way");
		}
		return json("driver_lookup", json("_id", lookup.id, "passenger_groups", array(List.of(lookup.group))));
	}

	private JsonObject cancelLookup(Session session, JsonObject data) throws Failure {
		currentLookup(session, data);
		lookups.remove(server.userId(session));
		server.passengers.setCurrent(server.userId(session), "driver_lookup_id", null);
		return json("result", "canceled");
	}

	/** Where the driver is, the way ahead to the passenger's dropoff, and the seconds to the pickup and the dropoff. */
	private JsonObject progress(Session session, JsonObject data) throws Failure {
		Ride ride = current(session);
		JsonObject mine = group(ride, string(server.passengers.current(server.userId(session)), "passenger_group_id"));
		JsonArray actions = ride.json.getAsJsonArray("actions_sequence");
		List<JsonObject> ahead = new ArrayList<>(List.of(ride.driver.location));
		JsonObject answer = json("driver_location", server.fleet.driverJson(ride.driver, null).get("geo"));
		double metres = 0;
		for (int i = ride.next; i < actions.size(); i++) {
			JsonObject action = actions.get(i).getAsJsonObject();
			JsonObject group = group(ride, string(action, "passenger_group_id"));
			String stop = string(action, "action");
			if (!group.has(stop)) {
				break;
			}
			metres += Geo.distance(ahead.get(ahead.size() - 1), location(group, stop));
			ahead.add(location(group, stop));
			if (group == mine) {
				answer.addProperty(stop.equals("pickup") ? "pickup_eta" : "journey_eta", Math.round(metres / Fleet.SPEED));
				if (!stop.equals("pickup")) {
					break;
				}
			}
		}
		if (data.has("polyline") && data.get("polyline").getAsBoolean()) {
			answer.addProperty("prediction_polyline", Geo.polyline(ahead));
		}
		return answer;
	}

	/** No fee within 2 minutes of the driver's assignment; after that, the car type's cancellation fee. */
	private JsonObject cancelDetails(Session session, JsonObject data) throws Failure {
		Ride ride = current(session);
		return json("currency_code", "EUR", "fee", fee(ride, mine(ride, session)), "type", string(ride.json, "type"));
	}

	private int fee(Ride ride, JsonObject group) {
		return server.now() - ride.assigned < FREE_CANCEL_MS ? 0 : carTypeFee(group);
	}

	private static int carTypeFee(JsonObject group) {
		String carType = string(group.getAsJsonObject("configuration"), "car_type");
		for (JsonElement type : Geo.PARTNER.getAsJsonArray("car_types")) {
			if (string(type.getAsJsonObject(), "type").equals(carType == null ? "standard" : carType)) {
				return type.getAsJsonObject().get("classic_cancellation_fee").getAsInt();
			}
		}
		return 0;
	}

	private JsonObject cancel(Session session, JsonObject data) throws Failure {
		Ride ride = current(session);
		JsonObject group = mine(ride, session);
		if ("on_board".equals(string(group, "state"))) {
			throw new Failure(409, 1008, "The passenger is on board");
		}
		int fee = fee(ride, group);
		if (fee > 0) {
			server.payments.pay(owner(group), string(ride.json, "_id"), group, fee, false);
		}
		drop(ride, group, "canceled");
		updated(ride, null); // only the others: the app shows a canceled ride pushed to it as the driver's doing
		return json("result", "canceled");
	}

	/** The driver drops the passenger: canceled while on the way or arrived, or not_show once arrived (with the fee). */
	void dropByDriver(String userId, String state) throws Failure {
		Ride ride = rides.get(string(server.passengers.current(userId), "journey_id"));
		JsonObject group = ride == null ? null : mine(ride.json, userId);
		boolean noShow = "not_show".equals(state);
		List<String> from = noShow ? List.of("arrived") : "canceled".equals(state) ? List.of("waiting", "arrived") : List.of();
		if (group == null || !from.contains(string(group, "state"))) {
			throw new Failure(409, 1008, "The passenger cannot be dropped so");
		}
		if (noShow) {
			server.payments.pay(userId, string(ride.json, "_id"), group, carTypeFee(group), false);
		}
		drop(ride, group, state);
		updated(ride, group);
		server.notification(userId, noShow ? NOT_SHOW : JOURNEY_CANCELED, "Your ride was cancelled",
				noShow ? "Your driver could not find you at the pickup. A cancellation fee applies." : "Your driver cancelled the ride.");
	}

	/** The group leaves the ride before its pickup, in that state: its stops are off the driver's way. */
	private void drop(Ride ride, JsonObject group, String state) {
		group.addProperty("state", state);
		JsonArray actions = ride.json.getAsJsonArray("actions_sequence");
		for (int i = actions.size() - 1; i >= ride.next; i--) {
			if (string(group, "_id").equals(string(actions.get(i).getAsJsonObject(), "passenger_group_id"))) {
				actions.remove(i);
			}
		}
		leave(ride, group);
	}

	/** Opens a classic ride, not yet picked up, to sharing. */
	private JsonObject convertToPool(Session session, JsonObject data) throws Failure {
		Ride ride = current(session);
		JsonObject group = mine(ride, session);
		if (!"waiting".equals(string(group, "state")) || ride.json.getAsJsonArray("passenger_groups").size() > 1) {
			throw new Failure(409, 1008, "Only a classic ride not yet picked up can be shared");
		}
		ride.json.addProperty("type", "pool");
		group.getAsJsonObject("configuration").addProperty("journey_type", "pool");
		estimate(group);
		updated(ride, group);
		return new JsonObject();
	}

	private JsonObject updateDropoff(Session session, JsonObject data) throws Failure {
		Ride ride = current(session);
		JsonObject group = mine(ride, session);
		JsonObject dropoff = object(data, "dropoff");
		server.geo.checkRoute(location(group, "pickup"), object(dropoff, "location"));
		group.add("dropoff", dropoff);
		estimate(group);
		if ("on_board".equals(string(group, "state"))) {
			ride.routes.get(string(group, "_id")).add(ride.driver.location);
		}
		updated(ride, group);
		return new JsonObject();
	}

	private JsonObject listHistory(Session session, JsonObject data) throws Failure {
		List<JsonObject> past = history.getOrDefault(server.userId(session), new LinkedList<>());
		int skip = Math.min(past.size(), data.has("skip") ? data.get("skip").getAsInt() : 0);
		int limit = data.has("limit") ? data.get("limit").getAsInt() : past.size();
		return json("history", array(past.subList(skip, Math.min(past.size(), skip + limit))));
	}

	private JsonObject polyline(Session session, JsonObject data) throws Failure {
		return json("polyline", past(server.userId(session), required(data, "journey_id")).get("polyline"));
	}

	/** The pickups and dropoffs of past rides, latest first, each address once, ten at most. */
	private JsonObject recent(Session session, JsonObject data) throws Failure {
		Map<String, JsonObject> places = new LinkedHashMap<>();
		for (JsonObject past : history.getOrDefault(server.userId(session), new LinkedList<>())) {
			JsonObject group = mine(past, server.userId(session));
			for (String stop : new String[] {"dropoff", "pickup"}) {
				String address = group.has(stop) ? string(group.getAsJsonObject(stop), "address") : null;
				if (address != null && places.size() < 10 && !places.containsKey(address)) {
					places.put(address, json("_id", PassengerApi.sha256(address).substring(0, 24), "created",
							past.get("created"), "address", address, "location", location(group, stop)));
				}
			}
		}
		return json("recent", array(places.values()));
	}

	private JsonObject cancelPrebook(Session session, JsonObject data) throws Failure {
		List<JsonObject> booked = prebooks(server.userId(session));
		for (JsonObject prebook : booked) {
			if (string(prebook, "_id").equals(required(data, "_id"))) {
				booked.remove(prebook);
				return new JsonObject();
			}
		}
		throw new Failure(404, 1004, "No such booking");
	}

	private JsonObject votings(Session session, JsonObject data) throws Failure {
		String userId = server.userId(session);
		JsonArray owed = new JsonArray();
		for (Voting voting : votings.values()) {
			if (voting.userId.equals(userId)) {
				owed.add(voting.subject);
			}
		}
		return json("votings", owed);
	}

	/** An up or down vote on a driver or co-rider; their rating is the share of up votes. */
	private JsonObject vote(Session session, JsonObject data) throws Failure {
		String userId = server.userId(session);
		Voting voting = votings.get(required(data, "voting_id"));
		if (voting == null || !voting.userId.equals(userId)) {
			throw new Failure(404, 1004, "No such voting");
		}
		boolean up = "up".equals(required(data, "vote"));
		if (voting.driver != null) {
			voting.driver.up += up ? 1 : 0;
			voting.driver.down += up ? 0 : 1;
		} else {
			JsonObject user = server.passengers.user(voting.passengerId);
			JsonObject votes = user.getAsJsonObject("votes");
			votes.addProperty(up ? "up" : "down", votes.get(up ? "up" : "down").getAsInt() + 1);
			user.addProperty("rating", votes.get("up").getAsDouble() / (votes.get("up").getAsInt() + votes.get("down").getAsInt()));
		}
		votings.remove(string(data, "voting_id"));
		server.passengers.setCurrent(userId, "voting_id", null);
		for (Map.Entry<String, Voting> next : votings.entrySet()) {
			if (next.getValue().userId.equals(userId)) {
				server.passengers.setCurrent(userId, "voting_id", new JsonPrimitive(next.getKey()));
				break;
			}
		}
		return json("message", "Thank you for your vote");
	}

	private JsonObject payin(Session session, JsonObject data) throws Failure {
		JsonObject passenger = passenger(server.userId(session), required(data, "journey_id"));
		if (!passenger.has("payin")) {
			throw new Failure(404, 1004, "No payment for this journey");
		}
		return json("payin", passenger.get("payin"));
	}

	/** The passenger's entry in a past ride (its payin, payment id). */
	JsonObject passenger(String userId, String journeyId) throws Failure {
		return mine(past(userId, journeyId), userId).getAsJsonArray("passengers").get(0).getAsJsonObject();
	}

	/** Whether a ride booked ahead is to be paid with the payment method. */
	boolean usesPayment(String userId, String paymentId) {
		for (JsonObject prebook : prebooks(userId)) {
			if (paymentId.equals(string(mine(prebook.getAsJsonObject("driver_lookup"), userId)
					.getAsJsonArray("passengers").get(0).getAsJsonObject(), "payment_id"))) {
				return true;
			}
		}
		return false;
	}

	private void owe(String userId, JsonObject subject, Fleet.Driver driver, String passengerId) {
		String id = hex(12);
		subject.addProperty("_id", id);
		votings.put(id, new Voting(userId, subject, driver, passengerId));
		if (!server.passengers.current(userId).has("voting_id")) {
			server.passengers.setCurrent(userId, "voting_id", subject.get("_id"));
		}
	}

	private JsonObject past(String userId, String journeyId) throws Failure {
		for (JsonObject past : history.getOrDefault(userId, new LinkedList<>())) {
			if (journeyId.equals(string(past, "_id"))) {
				return past;
			}
		}
		throw new Failure(404, 1004, "No such journey");
	}

	private List<JsonObject> prebooks(String userId) {
		return prebooks.computeIfAbsent(userId, id -> new ArrayList<>());
	}

	private long departure(JsonObject prebook) {
		try {
			return time(string(prebook, "departure_time"));
		} catch (Failure e) {
			throw new IllegalStateException(e);
		}
	}

	/** The passenger's ride, or none (null) once it has ended, as a ride the app's profile named may have. */
	private JsonObject currentJourney(Session session, JsonObject data) throws Failure {
		Ride ride = rides.get(string(server.passengers.current(server.userId(session)), "journey_id"));
		return json("journey", ride == null ? null : render(ride));
	}

	private Ride current(Session session) throws Failure {
		Ride ride = rides.get(string(server.passengers.current(server.userId(session)), "journey_id"));
		if (ride == null) {
			throw new Failure(409, 1008, "No current journey");
		}
		return ride;
	}

	private JsonObject mine(Ride ride, Session session) throws Failure {
		return mine(ride.json, server.userId(session));
	}

	/** The passenger's group among a ride's (or a search's) passenger groups. */
	private static JsonObject mine(JsonObject ride, String userId) {
		for (JsonElement group : ride.getAsJsonArray("passenger_groups")) {
			if (userId.equals(owner(group.getAsJsonObject()))) {
				return group.getAsJsonObject();
			}
		}
		throw new IllegalStateException("no group of " + userId);
	}

	private static JsonObject group(Ride ride, String groupId) {
		for (JsonElement group : ride.json.getAsJsonArray("passenger_groups")) {
			if (string(group.getAsJsonObject(), "_id").equals(groupId)) {
				return group.getAsJsonObject();
			}
		}
		throw new IllegalStateException("no group " + groupId);
	}

	static String owner(JsonObject group) {
		return string(group.getAsJsonArray("passengers").get(0).getAsJsonObject().getAsJsonObject("passenger"), "_id");
	}

	static JsonObject location(JsonObject group, String stop) {
		return group.getAsJsonObject(stop).getAsJsonObject("location");
	}

	static JsonArray array(Iterable<JsonObject> items) {
		JsonArray array = new JsonArray();
		for (JsonObject item : items) {
			array.add(item);
		}
		return array;
	}
}
