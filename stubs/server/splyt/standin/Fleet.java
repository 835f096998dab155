package splyt.standin;

import static splyt.standin.SplytStandInServer.date;
import static splyt.standin.SplytStandInServer.json;
import static splyt.standin.SplytStandInServer.object;
import static splyt.standin.SplytStandInServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import splyt.standin.SplytStandInServer.Failure;
import splyt.standin.SplytStandInServer.Session;

/**
 * The simulated fleet: ten drivers (seeded, so every run has the same ones) cruising at random within 3 km of the
 * centre at 8 m/s on straight lines, one step a simulated second, unless a ride sends them somewhere. Answers the
 * drivers around a point and the price estimates, which come from the distance and the partner's tariff.
 */
final class Fleet {

	static final double SPEED = 8;
	static final double SEARCH_RADIUS = 6000;
	static final int POOL_SAVINGS = 25;
	private static final double CRUISE_RADIUS = 3000;
	private static final String[] FIRST_NAMES = {"Karim", "Sophie", "Julien", "Nadia", "Thomas", "Amina", "Lucas",
			"Claire", "Mehdi", "Camille"};
	private static final String[] LAST_NAMES = {"Benali", "Martin", "Dubois", "Haddad", "Bernard", "Diallo", "Petit",
			"Moreau", "Lefèvre", "Garcia"};
	private static final String[][] CARS = {{"Toyota", "Prius+"}, {"Peugeot", "508"}, {"Skoda", "Octavia"},
			{"Tesla", "Model 3"}, {"Mercedes", "Classe V"}};
	private static final String[] COLORS = {"noire", "blanche", "grise", "bleue"};

	/** A driver: what the app sees of it, where it is, where it goes, its last positions (the marker's path). */
	static final class Driver {
		final JsonObject json;
		final String carType;
		final String phone;
		JsonObject location;
		JsonObject target;
		double bearing;
		double speed;
		long updated;
		boolean busy;
		int up;
		int down;
		final LinkedList<JsonObject> trail = new LinkedList<>();

		Driver(JsonObject json, String carType, String phone, JsonObject location) {
			this.json = json;
			this.carType = carType;
			this.phone = phone;
			this.location = location;
		}
	}

	final List<Driver> drivers = new ArrayList<>();
	private final SplytStandInServer server;
	private final Random random = new Random(2001);

	Fleet(SplytStandInServer server) {
		this.server = server;
		for (int i = 0; i < 10; i++) {
			String[] car = CARS[i % CARS.length];
			String plate = String.format("%c%c-%03d-%c%c", letter(), letter(), random.nextInt(1000), letter(), letter());
			Driver driver = new Driver(json("_id", String.format("%08x%016x", i, random.nextLong()), "user_type", "driver", "userType", "driver",
					"first_name", FIRST_NAMES[i], "last_name", LAST_NAMES[i], "car", json("manufacturer", car[0],
							"model", car[1], "plate_number", plate, "color", COLORS[random.nextInt(COLORS.length)])),
					car[1].equals("Classe V") ? "van" : "standard", String.format("+33 6 39 98 %02d %02d", i, random.nextInt(100)),
					randomPoint());
			driver.up = 40 + random.nextInt(60);
			driver.down = random.nextInt(6);
			driver.updated = server.now();
			drivers.add(driver);
		}
		server.on("passenger.get-drivers-around", this::driversAround);
		server.on("passenger.journey.estimate", this::estimate);
	}

	/** Free drivers cruise toward random points near the centre. */
	void tick() {
		for (Driver driver : drivers) {
			if (!driver.busy && (driver.target == null || drive(driver, driver.target))) {
				driver.target = randomPoint();
			}
		}
	}

	/** One second of driving toward the target; true once there. */
	boolean drive(Driver driver, JsonObject target) {
		JsonObject next = Geo.toward(driver.location, target, SPEED);
		driver.speed = Geo.distance(driver.location, next);
		if (driver.speed > 0) {
			driver.bearing = Geo.bearing(driver.location, next);
		}
		driver.trail.add(driver.location);
		if (driver.trail.size() > 8) {
			driver.trail.removeFirst();
		}
		driver.location = next;
		driver.updated = server.now();
		return Geo.distance(next, target) < 1;
	}

	/** The Driver JSON, with its distance from a point (if given) and its position. */
	JsonObject driverJson(Driver driver, JsonObject from) {
		List<JsonObject> path = new ArrayList<>(driver.trail);
		path.add(driver.location);
		JsonObject json = driver.json.deepCopy();
		json.addProperty("rating", driver.up / (double) (driver.up + driver.down));
		json.add("votes", json("up", driver.up, "down", driver.down));
		json.add("geo", json("location", driver.location, "updated", date(driver.updated), "bearing", driver.bearing,
				"speed", driver.speed, "polyline", Geo.polyline(path)));
		if (from != null) {
			json.addProperty("distance", Geo.distance(from, driver.location));
		}
		return json;
	}

	/** The nearest free driver within the search radius, of the car type if one is asked; null if none. */
	Driver nearestFree(JsonObject point, String carType) {
		Driver nearest = null;
		for (Driver driver : drivers) {
			double distance = Geo.distance(point, driver.location);
			if (!driver.busy && distance <= SEARCH_RADIUS && (carType == null || carType.equals(driver.carType))
					&& (nearest == null || distance < Geo.distance(point, nearest.location))) {
				nearest = driver;
			}
		}
		return nearest;
	}

	/** Seconds for the nearest free driver to come, -1 if none. */
	int pickupEta(JsonObject point) {
		Driver nearest = nearestFree(point, null);
		return nearest == null ? -1 : (int) Math.ceil(Geo.distance(point, nearest.location) / SPEED);
	}

	/**
	 * The Estimate of a ride: distance and duration driving straight at 8 m/s; price by the kilometre, not under the
	 * minimum, a quarter less for a shared ride; a range up to 20 % more on the taximeter, fixed otherwise.
	 */
	JsonObject estimate(JsonObject pickup, JsonObject dropoff, JsonObject configuration) {
		double distance = Geo.distance(pickup, dropoff);
		JsonObject settings = Geo.PARTNER.getAsJsonObject("settings");
		int price = (int) Math.max(settings.get("minimum_price").getAsInt(),
				Math.round(distance / 1000 * settings.get("price_per_kilometer").getAsInt()));
		if ("pool".equals(string(configuration, "journey_type"))) {
			price = price * (100 - POOL_SAVINGS) / 100;
		}
		String pricing = string(configuration, "pricing_type");
		int upper = pricing == null || pricing.equals("gf") ? price : price * 6 / 5;
		return json("price_range", json("lower", price, "upper", upper), "currency_code", "EUR",
				"pickup_eta", pickupEta(pickup), "distance", json("total", Math.round(distance)),
				"duration", json("total", Math.round(distance / SPEED)));
	}

	/** The RideEstimates of a passenger group: the classic estimate, and for a shared ride the savings. */
	JsonObject estimated(JsonObject pickup, JsonObject dropoff, JsonObject configuration) {
		JsonObject classic = configuration.deepCopy();
		classic.addProperty("journey_type", "classic");
		JsonObject estimated = json("strategy", string(configuration, "journey_type"),
				"classic", estimate(pickup, dropoff, classic));
		if ("pool".equals(string(configuration, "journey_type"))) {
			JsonObject pool = estimate(pickup, dropoff, configuration);
			estimated.add("pool", json("pickup_eta", pool.get("pickup_eta"), "distance", pool.get("distance"),
					"duration", pool.get("duration"), "savings", json("percentage", POOL_SAVINGS), "strategy", "pool"));
		}
		return estimated;
	}

	private JsonObject driversAround(Session session, JsonObject data) throws Failure {
		JsonObject point = Geo.point(data.get("latitude").getAsDouble(), data.get("longitude").getAsDouble());
		double radius = data.has("radius") ? data.get("radius").getAsDouble() : 3200;
		List<Driver> around = new ArrayList<>();
		for (Driver driver : drivers) {
			if (!driver.busy && Geo.distance(point, driver.location) <= radius) {
				around.add(driver);
			}
		}
		around.sort(Comparator.comparingDouble(driver -> Geo.distance(point, driver.location)));
		JsonArray list = new JsonArray();
		for (Driver driver : around) {
			list.add(driverJson(driver, point));
		}
		return json("drivers", list, "pickup_eta",
				around.isEmpty() ? null : (long) Math.ceil(Geo.distance(point, around.get(0).location) / SPEED));
	}

	private JsonObject estimate(Session session, JsonObject data) throws Failure {
		JsonObject pickup = object(data, "pickup");
		JsonObject dropoff = object(data, "dropoff");
		server.geo.checkRoute(pickup, dropoff);
		JsonObject configuration = data.has("configuration") ? data.getAsJsonObject("configuration") : new JsonObject();
		return json("currency_code", "EUR", "estimated", estimate(pickup, dropoff, configuration));
	}

	private char letter() {
		return (char) ('A' + random.nextInt(26));
	}

	private JsonObject randomPoint() {
		double angle = random.nextDouble() * 2 * Math.PI;
		double metres = CRUISE_RADIUS * Math.sqrt(random.nextDouble());
		JsonObject centre = server.geo.centre;
		return Geo.point(Geo.lat(centre) + metres * Math.cos(angle) / 111_320,
				Geo.lng(centre) + metres * Math.sin(angle) / (111_320 * Math.cos(Math.toRadians(Geo.lat(centre)))));
	}
}
