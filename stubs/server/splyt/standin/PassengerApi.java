/*
 * Serves the passenger calls from maps held in this object, so accounts, passwords and Facebook
 * links exist only while the server runs and start empty each time. Nothing is sent by SMS, call
 * or email: the code or link is only printed to standard output.
 */
package splyt.standin;

import static splyt.standin.SplytStandInServer.date;
import static splyt.standin.SplytStandInServer.hex;
import static splyt.standin.SplytStandInServer.json;
import static splyt.standin.SplytStandInServer.object;
import static splyt.standin.SplytStandInServer.required;
import static splyt.standin.SplytStandInServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import splyt.standin.SplytStandInServer.Failure;
import splyt.standin.SplytStandInServer.Session;
import splyt.standin.SplytStandInServer.UserFailure;

/**
 * The passenger account handlers of the stand-in backend: config, sign-up with phone verification, sign-in (also
 * by Facebook), me, profile, finish-registration, forgot-password, push registration, sign-out.
 * Accounts are the Passenger JSON the app reads, with their passwords, in memory. A phone's verification code is
 * computed from its id ({@link #verificationCode}) and printed, as if sent by SMS or call.
 */
final class PassengerApi {

	private final JsonObject config = JsonParser.parseString("{\"minimum_android_version\":0,"
			+ "\"countries\":[{\"name\":\"Belgique\",\"alpha2\":\"BE\",\"dial\":\"32\"},"
			+ "{\"name\":\"France\",\"alpha2\":\"FR\",\"dial\":\"33\"},{\"name\":\"Suisse\",\"alpha2\":\"CH\",\"dial\":\"41\"}],"
			+ "\"currencies\":[{\"code\":\"EUR\",\"currency_symbol\":{\"prepend\":false,\"value\":\"€\"},"
			+ "\"decimal_point_symbol\":{\"position\":2,\"value\":\",\"}}]}").getAsJsonObject();

	private final SplytStandInServer server;
	private final Map<String, JsonObject> users = new HashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, JsonObject> facebookTokens = new HashMap<>(); // the Facebook users by the tokens issued
	private final Map<String, String> facebookLinks = new HashMap<>(); // the accounts by Facebook user id

	PassengerApi(SplytStandInServer server) {
		this.server = server;
		server.on("passenger.config", this::config);
		server.on("passenger.sign-up", this::signUp);
		server.on("passenger.sign-in", this::signIn);
		server.on("passenger.me", this::me);
		server.on("passenger.sign-out", this::signOut);
		server.on("passenger.phone.verify", this::verifyPhone);
		server.on("passenger.phone.resend-verification-code", (session, data) -> sendCode(session, data, "SMS"));
		server.on("passenger.phone.call-with-verification-code", (session, data) -> sendCode(session, data, "call"));
		server.on("passenger.phone.update", this::updatePhone);
		server.on("passenger.update-profile", this::updateProfile);
		server.on("passenger.finish-registration", this::finishRegistration);
		server.on("passenger.forgot-password", this::forgotPassword);
		server.on("passenger.push-notification.register", this::registerPush);
		server.on("passenger.social.facebook.sign-in", this::facebookSignIn);
		server.on("passenger.social.facebook.link", this::facebookLink);
	}

	/** The signed-in passenger of the session (401 if none). */
	JsonObject user(Session session) throws Failure {
		return users.get(server.userId(session));
	}

	JsonObject user(String userId) {
		return users.get(userId);
	}

	Set<String> userIds() {
		return users.keySet();
	}

	/** What other people see of a passenger (in journeys, matches). */
	JsonObject publicUser(String userId) {
		JsonObject user = users.get(userId);
		JsonObject visible = json("user_type", "passenger", "userType", "passenger");
		for (String key : new String[] {"_id", "first_name", "last_name", "profile_picture", "gender", "rating", "stats"}) {
			if (user.has(key)) {
				visible.add(key, user.get(key));
			}
		}
		return visible;
	}

	/** Sets (or with null, clears) one entry of the passenger's {@code current}, which decides the app's screens. */
	void setCurrent(String userId, String key, JsonElement value) {
		JsonObject current = users.get(userId).getAsJsonObject("current");
		if (value == null) {
			current.remove(key);
		} else {
			current.add(key, value);
		}
	}

	JsonObject current(String userId) {
		return users.get(userId).getAsJsonObject("current");
	}

	/** The 6 digits sent for a phone: the first bytes of SHA-256 of its id. */
	static String verificationCode(String phoneId) {
		return String.format("%06d", Integer.parseInt(sha256(phoneId).substring(0, 6), 16) % 1000000);
	}

	/** The oldest app version (versionCode) the config still serves; above the app's, the app asks for an update. */
	void setMinimumAndroidVersion(int versionCode) {
		config.addProperty("minimum_android_version", versionCode);
	}

	/** A registered, active passenger with a verified phone (a known account); returns its id. */
	String addPassenger(String email, String password) throws Failure {
		signUp(new Session(null, null), json("email", email, "password", password,
				"phone", json("country_code", "33", "number", "612345678")));
		JsonObject user = userWithEmail(email.toLowerCase());
		user.addProperty("first_name", email.substring(0, email.indexOf('@')));
		user.addProperty("last_name", "Passager");
		user.addProperty("status", "active");
		return string(user, "_id");
	}

	private JsonObject config(Session session, JsonObject data) {
		return unlessUnchanged("config", config, string(data, "hash"));
	}

	private JsonObject signUp(Session session, JsonObject data) throws Failure {
		String email = required(data, "email").toLowerCase();
		if (userWithEmail(email) != null) {
			throw new UserFailure(409, 1003, "Email already registered");
		}
		JsonObject user = json("_id", hex(12), "user_type", "passenger", "userType", "passenger", "email", email,
				"locale", string(data, "locale"), "status", "unverified_phone", "rating", 1.0,
				"stats", json("number_of_journeys", 0, "number_of_pool_journeys", 0), "votes", json("up", 0, "down", 0),
				"flags", json("is_facebook_linked", false), "phones", new JsonArray(), "current", new JsonObject(),
				"payments", new JsonArray());
		String userId = string(user, "_id");
		String password = required(data, "password");
		users.put(userId, user);
		if (string(data, "promo_code") != null) {
			try {
				server.payments.submit(userId, string(data, "promo_code"));
			} catch (Failure invalidCode) {
				users.remove(userId);
				throw invalidCode;
			}
		}
		passwords.put(userId, password);
		String phoneId = data.has("phone") ? addPhone(user, data.getAsJsonObject("phone")) : null;
		return json("access_token", server.signIn(session, userId), "phone_id", phoneId);
	}

	/** By email and password, or by an access token still valid. */
	private JsonObject signIn(Session session, JsonObject data) throws Failure {
		String userId = null;
		if (data.has("token")) {
			userId = server.userId(string(data, "token"));
		} else {
			JsonObject user = userWithEmail(required(data, "email").toLowerCase());
			if (user != null && passwords.get(string(user, "_id")).equals(string(data, "password"))) {
				userId = string(user, "_id");
			}
		}
		if (userId == null) {
			throw new UserFailure(401, 1002, "Wrong email or password");
		}
		return json("access_token", server.signIn(session, userId));
	}

	private JsonObject me(Session session, JsonObject data) throws Failure {
		return unlessUnchanged("user", user(session), string(data, "hash"));
	}

	private JsonObject signOut(Session session, JsonObject data) throws Failure {
		server.signOut(session);
		return new JsonObject();
	}

	private JsonObject verifyPhone(Session session, JsonObject data) throws Failure {
		JsonObject user = user(session);
		String phoneId = string(phone(user, required(data, "phone_id")), "_id");
		if (!verificationCode(phoneId).equals(string(data, "verification_code"))) {
			throw new UserFailure(400, 3003, "Invalid verification code");
		}
		if ("unverified_phone".equals(string(user, "status"))) {
			user.addProperty("status", "unfinished_registration");
		}
		return new JsonObject();
	}

	private JsonObject sendCode(Session session, JsonObject data, String how) throws Failure {
		JsonObject phone = phone(user(session), required(data, "phone_id"));
		System.out.println("Verification code for +" + string(phone, "country_code") + " " + string(phone, "number")
				+ " (" + how + "): " + verificationCode(string(phone, "_id")));
		return new JsonObject();
	}

	/** Replaces the phone not yet verified; the new one gets a new code. */
	private JsonObject updatePhone(Session session, JsonObject data) throws Failure {
		JsonObject user = user(session);
		if (!"unverified_phone".equals(string(user, "status"))) {
			throw new Failure(409, 1008, "Phone already verified");
		}
		user.add("phones", new JsonArray());
		addPhone(user, object(data, "phone"));
		return new JsonObject();
	}

	private JsonObject updateProfile(Session session, JsonObject data) throws Failure {
		JsonObject user = user(session);
		String userId = string(user, "_id");
		if (data.has("password")) {
			JsonObject password = data.getAsJsonObject("password");
			if (!passwords.get(userId).equals(string(password, "old"))) {
				throw new UserFailure(401, 1002, "Wrong password");
			}
			passwords.put(userId, required(password, "new"));
		}
		String email = string(data, "email");
		if (email != null && !email.equalsIgnoreCase(string(user, "email"))) {
			if (userWithEmail(email.toLowerCase()) != null) {
				throw new UserFailure(409, 1003, "Email already registered");
			}
			user.addProperty("email", email.toLowerCase());
		}
		for (String key : new String[] {"first_name", "last_name", "gender", "locale"}) {
			if (string(data, key) != null) {
				user.addProperty(key, string(data, key));
			}
		}
		if (data.has("profile_picture") && string(data.getAsJsonObject("profile_picture"), "data") != null) {
			JsonObject picture = data.getAsJsonObject("profile_picture");
			String name = String.valueOf(string(picture, "filename")).toLowerCase();
			user.addProperty("profile_picture", "data:image/" + (name.endsWith(".png") ? "png" : "jpeg") + ";base64,"
					+ string(picture, "data"));
		}
		return new JsonObject();
	}

	private JsonObject finishRegistration(Session session, JsonObject data) throws Failure {
		JsonObject user = user(session);
		if ("unverified_phone".equals(string(user, "status"))) {
			throw new Failure(409, 1008, "Phone not verified");
		}
		if ("unfinished_registration".equals(string(user, "status"))) {
			user.addProperty("status", "active");
		}
		return new JsonObject();
	}

	private JsonObject forgotPassword(Session session, JsonObject data) throws Failure {
		String email = required(data, "email").toLowerCase();
		if (userWithEmail(email) == null) {
			throw new UserFailure(404, 1004, "No account with this email");
		}
		// This only prints a random reset token: no email goes out and the token is not stored.
		System.out.println("Password reset link sent to " + email + ": reset-" + hex(8));
		return new JsonObject();
	}

	private JsonObject registerPush(Session session, JsonObject data) throws Failure {
		user(session).addProperty("push_token", required(data, "token"));
		return new JsonObject();
	}

	/** Issues a Facebook access token for the Facebook user (id, names, email), as Facebook's login does. */
	String facebookToken(JsonObject facebookUser) {
		// Tokens come from this method, not from Facebook's login, and facebookUserOf accepts only
		// those in this map, so an access token from Facebook itself gets a 401 here.
		String token = "EAA" + hex(32);
		facebookTokens.put(token, facebookUser);
		return token;
	}

	/** The Facebook user an access token issued stands for, or null. */
	JsonObject facebookUser(String token) {
		return facebookTokens.get(token);
	}

	/** The Facebook user of the access token signs in the account linked to it by facebook.link, else 5006. */
	private JsonObject facebookSignIn(Session session, JsonObject data) throws Failure {
		String userId = facebookLinks.get(string(facebookUserOf(data), "id"));
		if (userId == null) {
			throw new Failure(404, 5006, "Facebook account not registered");
		}
		return json("access_token", server.signIn(session, userId));
	}

	private JsonObject facebookLink(Session session, JsonObject data) throws Failure {
		JsonObject user = user(session);
		facebookLinks.put(string(facebookUserOf(data), "id"), string(user, "_id"));
		user.getAsJsonObject("flags").addProperty("is_facebook_linked", true);
		return new JsonObject();
	}

	private JsonObject facebookUserOf(JsonObject data) throws Failure {
		JsonObject facebookUser = facebookTokens.get(required(data, "access_token"));
		if (facebookUser == null) {
			throw new Failure(401, 1002, "Invalid Facebook access token");
		}
		return facebookUser;
	}

	/** Adds a phone to verify, prints its code; returns its id. */
	private String addPhone(JsonObject user, JsonObject number) throws Failure {
		JsonObject phone = json("_id", hex(12), "country_code", required(number, "country_code"),
				"number", required(number, "number"), "created", date(server.now()));
		user.getAsJsonArray("phones").add(phone);
		System.out.println("Verification code for +" + string(phone, "country_code") + " " + string(phone, "number")
				+ " (SMS): " + verificationCode(string(phone, "_id")));
		return string(phone, "_id");
	}

	private static JsonObject phone(JsonObject user, String phoneId) throws Failure {
		for (JsonElement phone : user.getAsJsonArray("phones")) {
			if (phoneId.equals(string(phone.getAsJsonObject(), "_id"))) {
				return phone.getAsJsonObject();
			}
		}
		throw new Failure(404, 1004, "No such phone");
	}

	String userId(String email) throws Failure {
		JsonObject user = userWithEmail(email.toLowerCase());
		if (user == null) {
			throw new Failure(404, 1004, "No account " + email);
		}
		return string(user, "_id");
	}

	private JsonObject userWithEmail(String email) {
		for (JsonObject user : users.values()) {
			if (email.equals(string(user, "email"))) {
				return user;
			}
		}
		return null;
	}

	/** {key: value, hash}; the value left out when the app already has it (its hash is the one sent). */
	private static JsonObject unlessUnchanged(String key, JsonObject value, String knownHash) {
		JsonObject answer = new JsonObject();
		String hash = sha256(value.toString());
		if (!hash.equals(knownHash)) {
			answer.add(key, value);
		}
		answer.addProperty("hash", hash);
		return answer;
	}

	static String sha256(String text) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
