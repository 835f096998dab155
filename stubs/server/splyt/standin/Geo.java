/*
 * Answers the place search, place lookup, location-info and partner events from the fixed list of
 * places and the single partner held in this class, not from a geocoding or partner service, with
 * the service area a fixed 10 km circle around the centre.
 */
package splyt.standin;

import static splyt.standin.SplytStandInServer.json;
import static splyt.standin.SplytStandInServer.object;
import static splyt.standin.SplytStandInServer.required;
import static splyt.standin.SplytStandInServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import splyt.standin.SplytStandInServer.Failure;
import splyt.standin.SplytStandInServer.Session;

/**
 * Places, with no outside service: a small gazetteer of Paris for address autocomplete, place description and
 * location info; the partner (Les Taxis Bleus) serving a circle around the centre, with its features; the geometry
 * the others use (distances, moving toward a point, Google encoded polylines).
 */
final class Geo {

	static final double SERVICE_RADIUS = 10_000;
	static final double DROPOFF_RADIUS = 40_000;
	static final double PPL_RADIUS = 250;

	private static final String[][] PLACES = {
			{"Tour Eiffel", "5 Avenue Anatole France, 75007 Paris", "48.85837", "2.29448"},
			{"Musée du Louvre", "Rue de Rivoli, 75001 Paris", "48.86061", "2.33764"},
			{"Cathédrale Notre-Dame", "6 Parvis Notre-Dame, 75004 Paris", "48.85296", "2.34990"},
			{"Hôtel de Ville", "Place de l'Hôtel de Ville, 75004 Paris", "48.85643", "2.35250"},
			{"Centre Pompidou", "Place Georges-Pompidou, 75004 Paris", "48.86064", "2.35222"},
			{"Gare du Nord", "18 Rue de Dunkerque, 75010 Paris", "48.88094", "2.35530"},
			{"Gare de l'Est", "Place du 11 Novembre 1918, 75010 Paris", "48.87684", "2.35916"},
			{"Gare de Lyon", "Place Louis-Armand, 75012 Paris", "48.84434", "2.37437"},
			{"Gare Montparnasse", "17 Boulevard de Vaugirard, 75015 Paris", "48.84119", "2.32100"},
			{"Gare Saint-Lazare", "13 Rue d'Amsterdam, 75008 Paris", "48.87630", "2.32530"},
			{"Arc de Triomphe", "Place Charles de Gaulle, 75008 Paris", "48.87380", "2.29502"},
			{"Sacré-Cœur", "35 Rue du Chevalier de la Barre, 75018 Paris", "48.88671", "2.34310"},
			{"Opéra Garnier", "Place de l'Opéra, 75009 Paris", "48.87198", "2.33161"},
			{"Place de la Bastille", "Place de la Bastille, 75011 Paris", "48.85322", "2.36913"},
			{"Place de la République", "Place de la République, 75003 Paris", "48.86738", "2.36357"},
			{"Place de la Concorde", "Place de la Concorde, 75008 Paris", "48.86561", "2.32116"},
			{"Jardin du Luxembourg", "Rue de Médicis, 75006 Paris", "48.84623", "2.33716"},
			{"Panthéon", "Place du Panthéon, 75005 Paris", "48.84622", "2.34644"},
			{"Musée d'Orsay", "1 Rue de la Légion d'Honneur, 75007 Paris", "48.85999", "2.32656"},
			{"Les Invalides", "129 Rue de Grenelle, 75007 Paris", "48.85661", "2.31252"},
			{"Parc des Buttes-Chaumont", "1 Rue Botzaris, 75019 Paris", "48.88093", "2.38282"},
			{"Accor Arena", "8 Boulevard de Bercy, 75012 Paris", "48.83858", "2.37848"},
			{"La Défense", "Parvis de la Défense, 92800 Puteaux", "48.89180", "2.23620"},
			{"Stade de France", "93200 Saint-Denis", "48.92446", "2.36016"},
			{"Aéroport Paris-Orly", "94390 Orly", "48.72620", "2.36520"},
			{"Aéroport Paris-Charles de Gaulle", "95700 Roissy-en-France", "49.00970", "2.54790"},
	};
	/** The choices a ride can combine; each is one bit in the app's feature bit sets. */
	private static final String[] FEATURES = {"journey_types/classic", "journey_types/pool", "booking_types/now",
			"booking_types/future", "payment_types/online", "payment_types/card-on-board", "payment_types/cash-on-board",
			"pricing_types/gf", "pricing_types/taximeter", "car_types/standard", "car_types/van"};
	static final JsonObject PARTNER = JsonParser.parseString("{\"partner_id\":\"ltb\",\"display_name\":\"Les Taxis Bleus\","
			+ "\"logo\":\"\",\"currency_code\":\"EUR\",\"call_center\":\"+33 1 99 00 36 09\",\"car_types\":["
			+ "{\"type\":\"standard\",\"i18n\":{\"name\":\"Berline\",\"description\":\"4 places\"},\"classic_cancellation_fee\":500},"
			+ "{\"type\":\"van\",\"i18n\":{\"name\":\"Van\",\"description\":\"7 places\"},\"classic_cancellation_fee\":800}],"
			+ "\"flags\":{\"onboard_requires_online_payment_method\":false,\"onboard_payment_enabled_by_default\":true,"
			+ "\"uses_driver_app\":true,\"application\":\"ltb\"},"
			+ "\"settings\":{\"price_per_kilometer\":150,\"minimum_price\":710},"
			+ "\"referral_promo_code\":{\"status\":\"active\",\"type\":\"fixed-discount\",\"journey_type\":\"all\","
			+ "\"amount\":\"" + Payments.REFERRAL_AMOUNT + "\"}}").getAsJsonObject();

	final JsonObject centre;
	private final JsonObject features;
	/** The points outside the service area where passengers asked for it (register-interest), oldest first. */
	final List<JsonObject> interests = new ArrayList<>();
	private final SplytStandInServer server;

	Geo(SplytStandInServer server) {
		this.server = server;
		String[] centre = System.getProperty("standin.centre", "48.8566,2.3522").split(",");
		this.centre = point(Double.parseDouble(centre[0].trim()), Double.parseDouble(centre[1].trim()));
		JsonObject bits = new JsonObject();
		for (int i = 0; i < FEATURES.length; i++) {
			bits.addProperty(FEATURES[i], bitSet(i));
		}
		JsonArray configurations = new JsonArray();
		// Every point in the service area gets these same two configurations. The first combines
		// every feature except pool, and the second is pool, book now, online payment, fixed price
		// and standard car.
		configurations.add(bitSet(0, 2, 3, 4, 5, 6, 7, 8, 9, 10));
		configurations.add(bitSet(1, 2, 4, 7, 9));
		features = json("features", bits, "configurations", configurations);
		server.on("tools.address-autocomplete", this::autocomplete);
		server.on("tools.place-description", this::placeDescription);
		server.on("passenger.location.info", this::locationInfo);
		server.on("passenger.location.register-interest", this::registerInterest);
		server.on("passenger.partner.get", this::partner);
	}

	/** Places whose name or address hold every word typed (accents and case aside), nearest first, 5 at most. */
	private JsonObject autocomplete(Session session, JsonObject data) throws Failure {
		// The session is not read here. Any passenger gets the same predictions, taken only from
		// the list of places, so a blank input or one matching no place gives an empty list.
		String[] words = plain(required(data, "input")).split("\\s+");
		JsonObject near = data.has("location") ? data.getAsJsonObject("location") : centre;
		List<Integer> found = new ArrayList<>();
		for (int i = 0; i < PLACES.length; i++) {
			String text = plain(PLACES[i][0] + " " + PLACES[i][1]);
			boolean all = !words[0].isEmpty(); // a blank input matches no place
			for (String word : words) {
				all &= text.contains(word);
			}
			if (all) {
				found.add(i);
			}
		}
		found.sort(Comparator.comparingDouble(i -> distance(near, location(i))));
		JsonArray predictions = new JsonArray();
		for (int i : found.subList(0, Math.min(5, found.size()))) {
			predictions.add(json("description", PLACES[i][0] + ", " + PLACES[i][1], "place_id", "place-" + i));
		}
		return json("predictions", predictions);
	}

	/**
	 * A place id is only one of the "place-" ids made by autocomplete. Any other id fails with
	 * 404.
	 */
	private JsonObject placeDescription(Session session, JsonObject data) throws Failure {
		String placeId = required(data, "place_id");
		for (int i = 0; i < PLACES.length; i++) {
			if (placeId.equals("place-" + i)) {
				return json("geocode", geocode(PLACES[i][0] + ", " + PLACES[i][1], location(i)));
			}
		}
		throw new Failure(404, 1004, "Unknown place " + placeId);
	}

	/** The address at a point, and inside the service area the partner and what it offers there. */
	private JsonObject locationInfo(Session session, JsonObject data) throws Failure {
		JsonObject location = object(data, "location");
		JsonObject answer = json("geocode", geocode(address(location), location));
		if (inService(location)) {
			answer.add("partner", PARTNER);
			answer.add("features", features);
			JsonObject ppl = ppl(location);
			if (ppl != null) {
				answer.add("ppl", ppl);
			}
		}
		return answer;
	}

	/**
	 * A station or airport near the point has set pickup points (PPL): three computed around the place (group, title,
	 * bearing from it), 60 m away, the one nearest the point marked, inside a square border of the place.
	 */
	private static JsonObject ppl(JsonObject location) {
		// Pickup points are made up around any station or airport in the list. They are not read
		// from stored data.
		String[][] spots = {{"Taxi rank", "Main exit", "0"}, {"Taxi rank", "Side exit", "90"},
				{"Drop-off", "Car park", "200"}};
		for (int i = 0; i < PLACES.length; i++) {
			if (PLACES[i][0].matches("(Gare|Aéroport) .*") && distance(location, location(i)) < PPL_RADIUS) {
				JsonArray options = new JsonArray();
				int nearest = 0;
				for (int k = 0; k < spots.length; k++) {
					JsonObject point = offset(location(i), Double.parseDouble(spots[k][2]), 60);
					options.add(json("address", PLACES[i][0] + ", " + PLACES[i][1], "point", point, "group", spots[k][0],
							"place", json("title", spots[k][1], "instructions", "Follow the signs to " + spots[k][1])));
					if (distance(location, point) < distance(location, options.get(nearest).getAsJsonObject().getAsJsonObject("point"))) {
						nearest = k;
					}
				}
				options.get(nearest).getAsJsonObject().addProperty("nearest", true);
				JsonArray ring = new JsonArray();
				for (int corner : new int[] {45, 135, 225, 315, 45}) {
					JsonObject at = offset(location(i), corner, PPL_RADIUS * Math.sqrt(2));
					JsonArray coordinates = new JsonArray();
					coordinates.add(lng(at));
					coordinates.add(lat(at));
					ring.add(coordinates);
				}
				JsonArray polygon = new JsonArray();
				polygon.add(ring);
				return json("name", PLACES[i][0], "greeting", "Welcome to " + PLACES[i][0], "picture", "", "options", options,
						"borders", json("type", "Polygon", "coordinates", polygon));
			}
		}
		return null;
	}

	/** The point some metres from a point, at a bearing (degrees clockwise from north). */
	static JsonObject offset(JsonObject from, double bearing, double metres) {
		double north = metres * Math.cos(Math.toRadians(bearing)) / 111_320;
		double east = metres * Math.sin(Math.toRadians(bearing)) / (111_320 * Math.cos(Math.toRadians(lat(from))));
		return point(lat(from) + north, lng(from) + east);
	}

	private JsonObject registerInterest(Session session, JsonObject data) throws Failure {
		// The interest is printed to standard output and kept only in this object's in-memory
		// list.
		System.out.println("Interest registered at " + address(object(data, "location")));
		interests.add(json("user_id", server.userId(session), "location", object(data, "location")));
		return new JsonObject();
	}

	private JsonObject partner(Session session, JsonObject data) throws Failure {
		String id = string(data, "_id");
		// Only the partner id "ltb" is known. A request with no id also gets that partner.
		if (id != null && !id.equals(string(PARTNER, "partner_id"))) {
			throw new Failure(404, 1004, "Unknown partner " + id);
		}
		JsonArray areas = new JsonArray();
		areas.add(json("currency_code", "EUR", "features", features));
		return json("partner", PARTNER, "partner_areas", areas);
	}

	/** A ride must start in the service area, and end not too far from it. */
	void checkRoute(JsonObject pickup, JsonObject dropoff) throws Failure {
		if (!inService(pickup)) {
			throw new Failure(400, 4001, "Pickup outside the service area");
		}
		if (dropoff != null && distance(centre, dropoff) > DROPOFF_RADIUS) {
			throw new Failure(400, 4002, "Dropoff too far from the service area");
		}
	}

	boolean inService(JsonObject location) {
		return distance(centre, location) <= SERVICE_RADIUS;
	}

	/** The gazetteer's address within 150 m, else the coordinates. */
	static String address(JsonObject location) {
		for (int i = 0; i < PLACES.length; i++) {
			if (distance(location, location(i)) < 150) {
				return PLACES[i][0] + ", " + PLACES[i][1];
			}
		}
		// Away from the listed places, the address is just the coordinates, not a street address.
		return String.format(Locale.ROOT, "%.5f, %.5f", lat(location), lng(location));
	}

	/** The geocode of the gazetteer's place of that name. */
	static JsonObject place(String name) throws Failure {
		for (int i = 0; i < PLACES.length; i++) {
			if (PLACES[i][0].equals(name)) {
				return geocode(PLACES[i][0] + ", " + PLACES[i][1], location(i));
			}
		}
		throw new Failure(404, 1004, "Unknown place " + name);
	}

	static JsonObject geocode(String address, JsonObject location) {
		return json("address", address, "location", location);
	}

	static JsonObject point(double latitude, double longitude) {
		return json("latitude", latitude, "longitude", longitude);
	}

	static double lat(JsonObject point) {
		return point.get("latitude").getAsDouble();
	}

	static double lng(JsonObject point) {
		return point.get("longitude").getAsDouble();
	}

	/** Metres between two points (haversine). */
	static double distance(JsonObject a, JsonObject b) {
		double dLat = Math.toRadians(lat(b) - lat(a));
		double dLng = Math.toRadians(lng(b) - lng(a));
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat(a))) * Math.cos(Math.toRadians(lat(b))) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
	}

	/** The point reached going from a toward b for some metres (b itself if nearer). */
	static JsonObject toward(JsonObject a, JsonObject b, double metres) {
		double total = distance(a, b);
		if (total <= metres) {
			return b.deepCopy();
		}
		double f = metres / total;
		return point(lat(a) + (lat(b) - lat(a)) * f, lng(a) + (lng(b) - lng(a)) * f);
	}

	/** Degrees clockwise from north, from a toward b. */
	static double bearing(JsonObject a, JsonObject b) {
		double y = (lng(b) - lng(a)) * Math.cos(Math.toRadians(lat(a)));
		return (Math.toDegrees(Math.atan2(y, lat(b) - lat(a))) + 360) % 360;
	}

	/** Google's encoded polyline format. */
	static String polyline(List<JsonObject> points) {
		StringBuilder encoded = new StringBuilder();
		long lastLat = 0;
		long lastLng = 0;
		for (JsonObject point : points) {
			long pointLat = Math.round(lat(point) * 1e5);
			long pointLng = Math.round(lng(point) * 1e5);
			for (long delta : new long[] {pointLat - lastLat, pointLng - lastLng}) {
				long value = delta < 0 ? ~(delta << 1) : delta << 1;
				while (value >= 0x20) {
					encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
					value >>= 5;
				}
				encoded.append((char) (value + 63));
			}
			lastLat = pointLat;
			lastLng = pointLng;
		}
		return encoded.toString();
	}

	private static JsonObject location(int place) {
		return point(Double.parseDouble(PLACES[place][2]), Double.parseDouble(PLACES[place][3]));
	}

	private static String plain(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).replace("œ", "oe").trim();
	}

	/** The hex form the app reads a bit set from (HexBitSetUtil): byte by byte, lowest bit first. */
	private static String bitSet(int... bits) {
		byte[] bytes = new byte[(FEATURES.length + 7) / 8];
		for (int bit : bits) {
			bytes[bit / 8] |= 1 << (bit % 8);
		}
		return SplytStandInServer.hex(bytes);
	}
}
