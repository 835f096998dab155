package splyt.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.android.gms.gcm.GcmConnectionServer;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the app's backend, the Splyt WebSocket API (not to be had): a WebSocket server on 127.0.0.1
 * speaking the app's protocol. Subprotocol {@code splyt-protocol}; one JSON message a text frame; every
 * request answered once by {@code id} with {@code success} and {@code data} or {@code error}; pushes; answers
 * zlib+base64 coded for clients that accept zlib; the ECDH key exchange and AES-128-GCM encrypted requests
 * (PROTOCOL.md 2.4: secp256r1, base64 X.509 keys, AES key = first 16 bytes of SHA-256 of the secret).
 * State in memory. Sessions: the {@code x-access-token} header of the connection, or a sign-in on it.
 * A handler is added with {@link #on}; the handlers: accounts {@link PassengerApi}, places {@link Geo}, drivers and
 * prices {@link Fleet}, rides {@link Rides}, shared rides {@link Pool}, payments and promo codes {@link Payments}.
 * The world runs on a simulated clock, moved one second a step by {@link #advance} (request {@code devtools.advance
 * {seconds}}); on its own ({@code main}, {@code --port N}, default 2001) it steps once a second of real time.
 * The service area's centre: system property {@code standin.centre=lat,lng} (default Paris).
 */
public class SplytStandInServer extends WebSocketServer {

	/** Answers one request method: the answer's data, computed from the request's data, or a Failure. */
	public interface Handler {
		JsonObject handle(Session session, JsonObject data) throws Failure;
	}

	/** An error answer, as the app reads it: errgr (the group, like an HTTP status) and errno. */
	public static class Failure extends Exception {
		final int errgr;
		final int errno;

		public Failure(int errgr, int errno, String message) {
			super(message);
			this.errgr = errgr;
			this.errno = errno;
		}

		JsonObject toJson() {
			JsonObject error = new JsonObject();
			error.addProperty("errno", errno);
			error.addProperty("errgr", errgr);
			error.addProperty("message", getMessage());
			error.addProperty("description", getMessage());
			return error;
		}
	}

	/** An error in what the user typed or chose: its answer also carries the message as the i18n part the app shows. */
	public static class UserFailure extends Failure {
		public UserFailure(int errgr, int errno, String message) {
			super(errgr, errno, message);
		}

		@Override
		JsonObject toJson() {
			JsonObject error = super.toJson();
			error.add("i18n", json("message", getMessage()));
			return error;
		}
	}

	/** One connection: its access token (header or sign-in) and its shared keys from key exchanges, newest first. */
	public static class Session {
		final WebSocket connection;
		String token;
		final LinkedList<byte[]> keys = new LinkedList<>();

		Session(WebSocket connection, String token) {
			this.connection = connection;
			this.token = token;
		}
	}

	private static final Set<String> CURVES = Set.of("secp256r1", "prime256v1", "P-256");
	private static final int COMPRESS_FROM = 512;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final DateTimeFormatter DATE =
			DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	/** The sender id of the server's Google push project: the app's gcm_authorised_sender_id. */
	static final String PUSH_SENDER_ID = "000000000000";

	private final Map<String, Handler> handlers = new HashMap<>();
	private final Map<String, String> userIdsByToken = new HashMap<>();
	private final CountDownLatch started = new CountDownLatch(1);
	private long now = System.currentTimeMillis();
	private int notifications;
	final PassengerApi passengers;
	final Geo geo;
	final Fleet fleet;
	final Rides rides;
	final Pool pool;
	final Payments payments;

	public SplytStandInServer(int port) {
		super(new InetSocketAddress("127.0.0.1", port), List.of(new Draft_6455(Collections.emptyList(),
				List.of(new Protocol("splyt-protocol"), new Protocol("")))));
		setReuseAddr(true);
		on("passenger.ecdh-exchange", this::exchangeKeys);
		on("devtools.advance", (session, data) -> {
			advance(data.has("seconds") ? data.get("seconds").getAsInt() : 1);
			return json("now", date(now));
		});
		on("devtools.alert", (session, data) -> {
			push(session, "alert", data);
			return new JsonObject();
		});
		passengers = new PassengerApi(this);
		geo = new Geo(this);
		fleet = new Fleet(this);
		rides = new Rides(this);
		pool = new Pool(this);
		payments = new Payments(this);
	}

	public static void main(String[] args) {
		int port = 2001;
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("--port")) {
				port = Integer.parseInt(args[i + 1]);
			}
		}
		SplytStandInServer server = new SplytStandInServer(port);
		server.addAccounts(System.getProperty("standin.account"));
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> server.advance(1), 1, 1, TimeUnit.SECONDS);
		server.run();
	}

	/** Adds the known accounts of a setting, "email:password" separated by commas (none when null). */
	public void addAccounts(String accounts) {
		for (String account : accounts == null || accounts.isEmpty() ? new String[0] : accounts.split(",")) {
			try {
				passengers.addPassenger(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
			} catch (Failure e) {
				throw new IllegalArgumentException(account + ": " + e.getMessage());
			}
		}
	}

	/** Calls a request method in-process as a known account's app would (as if done on it earlier); returns the answer's data. */
	public synchronized JsonObject call(String email, String method, JsonObject data) throws Failure {
		Session session = new Session(null, null);
		signIn(session, passengers.userId(email));
		return handlers.get(method).handle(session, data);
	}

	/**
	 * Books a ride now for a known account, as its app did earlier: the request method ({@code passenger.driver-lookup.create}
	 * or {@code passenger.pool-lookup.create}) from one gazetteer place to another (their names; no dropoff if null), a
	 * standard car paid on board.
	 */
	public void book(String email, String method, String from, String to) throws Failure {
		call(email, method, json("pickup", Geo.place(from), "dropoff", to == null ? null : Geo.place(to), "configuration",
				json("journey_type", "classic", "booking_type", "now", "payment_type", "cash-on-board", "car_type", "standard")));
	}

	/** Books a classic ride now for a known account, as its app did earlier, paid online with the payment method. */
	public void bookPaid(String email, String from, String to, String paymentId) throws Failure {
		call(email, "passenger.driver-lookup.create", json("pickup", Geo.place(from), "dropoff", Geo.place(to), "payment_id",
				paymentId, "configuration", json("journey_type", "classic", "booking_type", "now", "payment_type", "online",
						"car_type", "standard")));
	}

	/** Books a classic ride ahead for a known account, as its app did earlier: leaving in the minutes given, paid on board. */
	public void bookAhead(String email, String from, String to, int minutes) throws Failure {
		call(email, "passenger.driver-lookup.create", json("pickup", Geo.place(from), "dropoff", Geo.place(to), "departure_time",
				date(now() + minutes * 60_000L), "configuration", json("journey_type", "classic", "booking_type", "future",
						"payment_type", "cash-on-board", "car_type", "standard")));
	}

	/**
	 * The driver of the account's ride drops the passenger before the pickup: {@code canceled} (the driver cancels), or
	 * {@code not_show} once arrived (the passenger did not come: charged the car type's cancellation fee).
	 */
	public synchronized void driverDrops(String email, String state) throws Failure {
		rides.dropByDriver(passengers.userId(email), state);
	}

	/** The account of the email as the server holds it: the Passenger JSON the app reads (status, names, phones). */
	public synchronized JsonObject account(String email) throws Failure {
		return passengers.user(passengers.userId(email));
	}

	/** The code the server sent (printed) for the account's newest phone. */
	public synchronized String verificationCode(String email) throws Failure {
		JsonArray phones = account(email).getAsJsonArray("phones");
		return PassengerApi.verificationCode(string(phones.get(phones.size() - 1).getAsJsonObject(), "_id"));
	}

	/** Whether an app's connection is signed in to the account (its session not dropped). */
	public synchronized boolean signedIn(String email) throws Failure {
		String userId = passengers.userId(email);
		for (WebSocket connection : getConnections()) {
			Session session = connection.getAttachment();
			if (session != null && session.token != null && userId.equals(userIdsByToken.get(session.token))) {
				return true;
			}
		}
		return false;
	}

	/** The points where the account asked for the service outside its area (register-interest), oldest first. */
	public synchronized List<JsonObject> interests(String email) {
		try {
			String userId = passengers.userId(email);
			return geo.interests.stream().filter(interest -> userId.equals(string(interest, "user_id")))
					.map(interest -> interest.getAsJsonObject("location")).toList();
		} catch (Failure e) {
			throw new IllegalArgumentException(email + ": " + e.getMessage());
		}
	}

	/** Issues a Facebook access token for the Facebook user (id, first_name, last_name, email), as Facebook's login does. */
	public synchronized String facebookToken(JsonObject facebookUser) {
		return passengers.facebookToken(facebookUser);
	}

	/** The Facebook user an access token issued stands for, or null. */
	public synchronized JsonObject facebookUser(String token) {
		return passengers.facebookUser(token);
	}

	/** The oldest app version (versionCode) still served; the app asks older versions to update. */
	public void setMinimumAndroidVersion(int versionCode) {
		passengers.setMinimumAndroidVersion(versionCode);
	}

	/** Starts a server (port 0: any free port) and waits until it listens; its clock moves only by {@link #advance}. */
	public static SplytStandInServer open(int port) throws InterruptedException {
		SplytStandInServer server = new SplytStandInServer(port);
		server.start();
		if (!server.started.await(10, TimeUnit.SECONDS)) {
			throw new IllegalStateException("stand-in server did not start");
		}
		return server;
	}

	public void on(String method, Handler handler) {
		handlers.put(method, handler);
	}

	/** The simulated time, in ms. */
	public synchronized long now() {
		return now;
	}

	/** Moves the simulated clock on, one second a step: the drivers drive, searches, rides and offers go on. */
	public synchronized void advance(int seconds) {
		for (int i = 0; i < seconds; i++) {
			now += 1000;
			fleet.tick();
			rides.tick();
			pool.tick();
			payments.tick();
		}
	}

	/** Sends a push (a message the app never answers) on the session's connection. */
	public void push(Session session, String method, JsonObject data) {
		JsonObject push = new JsonObject();
		push.addProperty("type", "push");
		push.addProperty("method", method);
		push.add("data", data);
		if (session.connection.isOpen()) {
			session.connection.send(push.toString());
		}
		System.out.println("push " + method);
	}

	/** Sends a push on every connection of the user. */
	public void push(String userId, String method, JsonObject data) {
		for (WebSocket connection : getConnections()) {
			Session session = connection.getAttachment();
			if (session != null && session.token != null && userId.equals(userIdsByToken.get(session.token))) {
				push(session, method, data);
			}
		}
	}

	/**
	 * Sends the user's phone a notification of a ride event, to the push token the app registered, through Google's push
	 * service (its stand-in, GcmConnectionServer): the keys the app reads (SplytNotification.fromGcm), the type a
	 * NotificationType code.
	 */
	void notification(String userId, int type, String title, String message) {
		String token = string(passengers.user(userId), "push_token");
		if (token != null) {
			boolean sent = GcmConnectionServer.send(PUSH_SENDER_ID, token, Map.of("id", String.valueOf(++notifications),
					"type", String.valueOf(type), "title", title, "message", message, "origin", "splyt"));
			System.out.println("notification " + type + (sent ? "" : " not delivered"));
		}
	}

	/** Binds a user to the session under a new access token, which the app sends again on later connections. */
	public String signIn(Session session, String userId) {
		session.token = hex(24);
		userIdsByToken.put(session.token, userId);
		return session.token;
	}

	public String userId(Session session) throws Failure {
		return userId(session.token);
	}

	public String userId(String token) throws Failure {
		String userId = token == null ? null : userIdsByToken.get(token);
		if (userId == null) {
			throw new Failure(401, 1001, "Not signed in");
		}
		return userId;
	}

	/** Ends the session's token; the other connections that used it are told with a system.error push. */
	public void signOut(Session session) throws Failure {
		userId(session);
		userIdsByToken.remove(session.token);
		for (WebSocket connection : getConnections()) {
			Session other = connection.getAttachment();
			if (other != session && session.token.equals(other.token)) {
				other.token = null;
				push(other, "system.error", new Failure(401, 1020, "Signed out").toJson());
			}
		}
		session.token = null;
	}

	@Override
	public void onStart() {
		System.out.println("Stand-in backend listening on ws://127.0.0.1:" + getPort() + "/");
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket connection, ClientHandshake handshake) {
		String token = handshake.getFieldValue("x-access-token");
		connection.setAttachment(new Session(connection, token.isEmpty() ? null : token));
	}

	@Override
	public void onClose(WebSocket connection, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket connection, Exception e) {
		e.printStackTrace();
	}

	@Override
	public synchronized void onMessage(WebSocket connection, String text) {
		JsonObject request = JsonParser.parseString(text).getAsJsonObject();
		if (!"request".equals(string(request, "type"))) {
			return;
		}
		String method = string(request, "method");
		JsonObject answer = new JsonObject();
		answer.addProperty("id", string(request, "id"));
		answer.addProperty("type", "response");
		try {
			Handler handler = handlers.get(method);
			if (handler == null) {
				throw new Failure(404, 404, "Unknown method " + method);
			}
			JsonObject data = handler.handle(connection.getAttachment(), decode(connection.getAttachment(), request));
			answer.addProperty("success", true);
			setData(answer, data, request.has("accept") && request.get("accept").toString().contains("\"zlib\""));
		} catch (Failure failure) {
			answer.addProperty("success", false);
			answer.add("error", failure.toJson());
		}
		System.out.println(method + " -> " + (answer.get("success").getAsBoolean() ? "ok" : answer.get("error")));
		connection.send(answer.toString());
	}

	private JsonObject exchangeKeys(Session session, JsonObject data) throws Failure {
		if (!CURVES.contains(required(data, "curve_name"))) {
			throw new Failure(400, 1000, "Unsupported curve " + string(data, "curve_name"));
		}
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
			generator.initialize(new ECGenParameterSpec("secp256r1"));
			KeyPair keyPair = generator.generateKeyPair();
			KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
			agreement.init(keyPair.getPrivate());
			agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(
					new X509EncodedKeySpec(Base64.getDecoder().decode(required(data, "public_key")))), true);
			session.keys.addFirst(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret()), 16));
			if (session.keys.size() > 4) {
				session.keys.removeLast();
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("public_key", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
			return answer;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new Failure(400, 1000, "Invalid public key");
		}
	}

	/** The request's data: an object as it is (even if its encoding says otherwise), a coded string decoded. */
	private static JsonObject decode(Session session, JsonObject request) throws Failure {
		JsonElement data = request.get("data");
		if (data == null || data.isJsonNull()) {
			return new JsonObject();
		}
		if (data.isJsonObject()) {
			return data.getAsJsonObject();
		}
		List<JsonElement> encoding = new ArrayList<>(request.getAsJsonArray("encoding").asList());
		Collections.reverse(encoding);
		try {
			Object value = data.getAsString();
			for (JsonElement coding : encoding) {
				String coder = string(coding.getAsJsonObject(), "coder");
				if (coder.equals("base64")) {
					value = Base64.getDecoder().decode((String) value);
				} else if (coder.equals("pkcrypt")) {
					value = decrypt(session, (byte[]) value);
				} else if (coder.equals("zlib")) {
					value = inflate((byte[]) value);
				} else {
					throw new Failure(400, 1000, "Unsupported coder " + coder);
				}
			}
			return JsonParser.parseString((String) value).getAsJsonObject();
		} catch (RuntimeException | DataFormatException e) {
			throw new Failure(400, 1000, "Cannot decode data");
		}
	}

	/** AES-GCM with the newest shared key that opens it: the message names no key, its tag tells. */
	private static String decrypt(Session session, byte[] sealed) throws Failure {
		for (byte[] key : session.keys) {
			try {
				Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
				return new String(cipher.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8);
			} catch (GeneralSecurityException e) {
				// not this key
			}
		}
		throw new Failure(400, 1000, "Cannot decrypt data: no matching key exchange");
	}

	private static String inflate(byte[] deflated) throws DataFormatException {
		Inflater inflater = new Inflater(true);
		inflater.setInput(deflated);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (!inflater.finished() && !inflater.needsInput()) {
			out.write(buffer, 0, inflater.inflate(buffer));
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Large data goes raw-deflated and base64 coded to a client that accepts zlib. */
	private static void setData(JsonObject answer, JsonObject data, boolean zlib) {
		byte[] json = data.toString().getBytes(StandardCharsets.UTF_8);
		if (!zlib || json.length < COMPRESS_FROM) {
			answer.add("data", data);
			return;
		}
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		deflater.setInput(json);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		JsonArray encoding = new JsonArray();
		for (String coder : new String[] {"zlib", "base64"}) {
			JsonObject coding = new JsonObject();
			coding.addProperty("coder", coder);
			encoding.add(coding);
		}
		answer.add("encoding", encoding);
		answer.addProperty("data", Base64.getEncoder().encodeToString(out.toByteArray()));
	}

	static String string(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	static String required(JsonObject data, String key) throws Failure {
		String value = string(data, key);
		if (value == null || value.isEmpty()) {
			throw new Failure(400, 1000, "Missing " + key);
		}
		return value;
	}

	static String date(long time) {
		return DATE.format(Instant.ofEpochMilli(time));
	}

	static long time(String date) throws Failure {
		try {
			return Instant.from(DATE.parse(date)).toEpochMilli();
		} catch (RuntimeException e) {
			throw new Failure(400, 1000, "Invalid date " + date);
		}
	}

	static JsonObject object(JsonObject data, String key) throws Failure {
		if (!data.has(key) || !data.get(key).isJsonObject()) {
			throw new Failure(400, 1000, "Missing " + key);
		}
		return data.getAsJsonObject(key);
	}

	/** A JSON object from alternating keys and values (null values left out). */
	static JsonObject json(Object... keysAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			if (value instanceof JsonElement) {
				object.add((String) keysAndValues[i], (JsonElement) value);
			} else if (value instanceof Number) {
				object.addProperty((String) keysAndValues[i], (Number) value);
			} else if (value instanceof Boolean) {
				object.addProperty((String) keysAndValues[i], (Boolean) value);
			} else if (value != null) {
				object.addProperty((String) keysAndValues[i], value.toString());
			}
		}
		return object;
	}

	static String hex(int bytes) {
		byte[] random = new byte[bytes];
		RANDOM.nextBytes(random);
		return hex(random);
	}

	static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
