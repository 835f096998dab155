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

import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import splyt.standin.SplytStandInServer.Failure;
import splyt.standin.SplytStandInServer.Session;
import splyt.standin.SplytStandInServer.UserFailure;

/**
 * Payments and promo codes: cards added (number checked by Luhn, not expired; one ending in 0002 is declined when
 * charged; one ending in 3220 asks for 3-D Secure: added, and pushed, once its holder confirms on the issuer's page,
 * {@link #THREE_DS_MS} later) or deleted; rides paid online by charging the passenger's payment method, a failed charge left as an
 * outstanding payment to retry; promo codes (three letters and two digits: that many euros off the next ride) and
 * referral codes (each passenger's own, for a new passenger; the referrer's reward comes with the newcomer's first ride).
 */
final class Payments {

	static final int REFERRAL_AMOUNT = 500;
	static final long THREE_DS_MS = 10_000;
	private static final Pattern PROMO_CODE = Pattern.compile("[A-Z]{3}(\\d{2})");

	private final SplytStandInServer server;
	private final Set<String> declined = new HashSet<>();
	private final Map<String, List<JsonObject>> outstanding = new HashMap<>();
	private final Map<String, List<JsonObject>> promos = new HashMap<>();
	private final Map<String, JsonObject> referrals = new HashMap<>();
	/** Cards waiting for their holder's 3-D Secure confirmation: the user, the card, when asked. */
	private final List<Object[]> securing = new ArrayList<>();

	Payments(SplytStandInServer server) {
		this.server = server;
		server.on("passenger.payment.add-card", this::addCard);
		server.on("passenger.payment.add-s2p", this::addSign2Pay);
		server.on("passenger.payment.delete", this::delete);
		server.on("passenger.payment.outstanding.list",
				(session, data) -> json("outstanding_payments", Rides.array(outstanding(server.userId(session)))));
		server.on("passenger.payment.outstanding.retry", this::retry);
		server.on("passenger.promo-code.submit", (session, data) -> {
			submit(server.userId(session), required(data, "promo_code"));
			return new JsonObject();
		});
		server.on("passenger.promo-code.list", this::listPromoCodes);
		server.on("passenger.referral-promo-code.get",
				(session, data) -> json("referral_promo_code", referralPromoCode(server.userId(session))));
	}

	/** The cards whose holders confirmed 3-D Secure are added and pushed to their apps. */
	void tick() {
		for (Object[] pending : new ArrayList<>(securing)) {
			if (server.now() - (long) pending[2] >= THREE_DS_MS) {
				securing.remove(pending);
				JsonObject method = (JsonObject) pending[1];
				server.passengers.user((String) pending[0]).getAsJsonArray("payments").add(method);
				server.push((String) pending[0], "passenger.payment.created", json("payment", method, "payment_id", method.get("_id")));
			}
		}
	}

	/** Before a ride: nothing left unpaid, and a payment method to charge if paid online. */
	void check(String userId, JsonObject group) throws Failure {
		if (!outstanding(userId).isEmpty()) {
			throw new Failure(402, 6001, "A payment is outstanding");
		}
		if (online(group) && method(userId, paymentId(group)) == null) {
			throw new Failure(402, 6003, "No valid payment method");
		}
	}

	/**
	 * Pays a ride's fare (less the first promo code that applies) or a cancellation fee: charged to the passenger's
	 * payment method when paid online (a fee whenever there is one), the payin on the passenger's entry in the ride.
	 */
	void pay(String userId, String journeyId, JsonObject group, int amount, boolean fare) {
		if (fare) {
			amount = discount(userId, amount, string(group.getAsJsonObject("configuration"), "journey_type"));
			JsonObject referrer = referrals.remove(userId);
			if (referrer != null) {
				referrer.addProperty("status", "pending");
				referrer.add("referral_passenger", json("first_name", server.passengers.user(userId).get("first_name")));
			}
		}
		JsonObject method = method(userId, paymentId(group));
		if (fare ? !online(group) : method == null) {
			return;
		}
		String paymentId = method == null ? paymentId(group) : string(method, "_id");
		JsonObject payin = charge(userId, paymentId, amount);
		group.getAsJsonArray("passengers").get(0).getAsJsonObject().add("payin", payin);
		if (string(payin, "status").equals("FAILED")) {
			outstanding(userId).add(json("_id", hex(12), "payment_id", paymentId, "journey_id", journeyId,
					"passenger_group_id", string(group, "_id"), "amount", amount, "currency_code", "EUR"));
			server.passengers.user(userId).addProperty("status", "outstanding_payment");
		}
	}

	/** A promo code or another passenger's referral code, given at sign-up or later. */
	void submit(String userId, String promoCode) throws Failure {
		String code = promoCode.trim().toUpperCase();
		for (JsonObject usage : promos(userId)) {
			JsonObject promo = usage.has("promo_code") ? usage.getAsJsonObject("promo_code") : usage.getAsJsonObject("referral_promo_code");
			if (code.equals(string(promo, "code"))) {
				throw new UserFailure(409, 1003, "Promo code already added");
			}
		}
		String now = date(server.now());
		for (String referrer : server.passengers.userIds()) {
			if (code.equals(referralCode(referrer))) {
				if (referrer.equals(userId) || referrals.containsKey(userId)
						|| server.passengers.user(userId).getAsJsonObject("stats").get("number_of_journeys").getAsInt() > 0) {
					throw new UserFailure(409, 1008, "Referral codes are for new passengers, from someone else");
				}
				JsonObject reward = json("_id", hex(12), "referral_promo_code", referralPromoCode(referrer), "used_count", 0,
						"created", now, "status", "waiting");
				promos(referrer).add(reward);
				referrals.put(userId, reward);
				promos(userId).add(json("_id", hex(12), "referral_promo_code", referralPromoCode(referrer), "used_count", 0,
						"created", now, "status", "pending"));
				return;
			}
		}
		Matcher matcher = PROMO_CODE.matcher(code);
		if (!matcher.matches()) {
			throw new UserFailure(404, 1004, "Unknown promo code");
		}
		promos(userId).add(json("_id", hex(12), "promo_code", json("_id", PassengerApi.sha256(code).substring(0, 24),
				"code", code, "partner_id", "ltb", "type", "fixed-discount", "amount", Integer.parseInt(matcher.group(1)) * 100,
				"usage_limit", json("per_user", 1), "journey_type", "all"), "used_count", 0, "created", now, "status", "pending"));
	}

	/** A card: number by Luhn, expiry month not past; answers the new PaymentMethod. */
	private JsonObject addCard(Session session, JsonObject data) throws Failure {
		JsonObject user = server.passengers.user(session);
		JsonObject card = object(data, "card");
		String number = required(card, "number").replaceAll("[ -]", "");
		YearMonth expiry;
		try {
			int year = Integer.parseInt(required(card, "expiry_year"));
			expiry = YearMonth.of(year < 100 ? 2000 + year : year, Integer.parseInt(required(card, "expiry_month")));
		} catch (RuntimeException e) {
			throw new Failure(400, 6003, "Invalid expiry date");
		}
		if (!number.matches("\\d{12,19}") || !luhn(number) || !String.valueOf(string(card, "cvv")).matches("\\d{3,4}")
				|| expiry.atEndOfMonth().atTime(23, 59).toInstant(ZoneOffset.UTC).toEpochMilli() < server.now()) {
			throw new Failure(400, 6003, "Card rejected");
		}
		String type = number.startsWith("4") ? "visa" : number.matches("(5[1-5]|2[2-7]).*") ? "mastercard"
				: number.matches("3[47].*") ? "amex" : "unknown";
		JsonObject method = json("_id", hex(12), "type", "card", "info", json("last_four_digits", number.substring(number.length() - 4),
				"card_type", type, "post_code", string(data, "post_code"),
				"expiry_date", date(expiry.atDay(1).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli())),
				"created", date(server.now()));
		if (number.endsWith("0002")) {
			declined.add(string(method, "_id"));
		}
		if (number.endsWith("3220")) {
			securing.add(new Object[] {server.userId(session), method, server.now()});
			String id = string(method, "_id");
			return json("status", "pending", "metadata", json("redirect_url", "https://acs.issuer.test/3ds/" + id,
					"return_url", "https://payments.standin.test/3ds/" + id));
		}
		user.getAsJsonArray("payments").add(method);
		return json("status", "succeeded", "metadata", json("payment", method));
	}

	/** A bank account by a Sign2Pay authorisation code. */
	private JsonObject addSign2Pay(Session session, JsonObject data) throws Failure {
		required(data, "code");
		JsonObject method = json("_id", hex(12), "type", "iban", "info", json("bank_name", "Sign2Pay"), "created", date(server.now()));
		server.passengers.user(session).getAsJsonArray("payments").add(method);
		return json("payment", method);
	}

	private JsonObject delete(Session session, JsonObject data) throws Failure {
		String userId = server.userId(session);
		JsonObject method = method(userId, required(data, "payment_id"));
		if (method == null) {
			throw new Failure(404, 1004, "No such payment method");
		}
		if (server.rides.usesPayment(userId, string(method, "_id"))) {
			throw new Failure(409, 6004, "A ride booked ahead is to be paid with it");
		}
		server.passengers.user(userId).getAsJsonArray("payments").remove(method);
		return new JsonObject();
	}

	/** Charges an outstanding payment again, with the payment method chosen. */
	private JsonObject retry(Session session, JsonObject data) throws Failure {
		String userId = server.userId(session);
		for (JsonObject payment : outstanding(userId)) {
			if (string(payment, "_id").equals(required(data, "outstanding_payment_id"))) {
				if (method(userId, required(data, "pay_using")) == null) {
					throw new Failure(402, 6003, "No such payment method");
				}
				JsonObject payin = charge(userId, string(data, "pay_using"), payment.get("amount").getAsInt());
				if (string(payin, "status").equals("FAILED")) {
					throw new Failure(402, 6002, "Payment method declined");
				}
				server.rides.passenger(userId, string(payment, "journey_id")).add("payin", payin);
				outstanding(userId).remove(payment);
				if (outstanding(userId).isEmpty()) {
					server.passengers.user(userId).addProperty("status", "active");
				}
				return new JsonObject();
			}
		}
		throw new Failure(404, 1004, "No such outstanding payment");
	}

	/** The passenger's promo codes, and referral codes, of the statuses asked (default pending). */
	private JsonObject listPromoCodes(Session session, JsonObject data) throws Failure {
		JsonObject answer = new JsonObject();
		for (String kind : new String[] {"promo_codes", "referral_promo_codes"}) {
			String status = "pending";
			if (data.has(kind) && data.getAsJsonObject(kind).has("conditions")) {
				status = string(data.getAsJsonObject(kind).getAsJsonObject("conditions"), "status");
			}
			JsonArray usages = new JsonArray();
			for (JsonObject usage : promos(server.userId(session))) {
				if (usage.has(kind.substring(0, kind.length() - 1)) && status.equals(string(usage, "status"))) {
					usages.add(usage);
				}
			}
			answer.add(kind, usages);
		}
		return answer;
	}

	private JsonObject referralPromoCode(String userId) {
		return json("_id", PassengerApi.sha256(userId).substring(0, 24), "code", referralCode(userId), "partner_id", "ltb",
				"type", "fixed-discount", "amount", REFERRAL_AMOUNT, "usage_limit", json("per_user", 1), "journey_type", "all");
	}

	private static String referralCode(String userId) {
		return "LTB" + userId.substring(0, 6).toUpperCase();
	}

	/** The amount less the first pending promo code for the journey type, which is then used up. */
	private int discount(String userId, int amount, String journeyType) {
		for (JsonObject usage : promos(userId)) {
			JsonObject promo = usage.has("promo_code") ? usage.getAsJsonObject("promo_code") : usage.getAsJsonObject("referral_promo_code");
			if ("pending".equals(string(usage, "status")) && List.of("all", String.valueOf(journeyType)).contains(string(promo, "journey_type"))) {
				promos(userId).remove(usage);
				return Math.max(0, amount - promo.get("amount").getAsInt());
			}
		}
		return amount;
	}

	/** A payin: SUCCESS, unless the payment method is gone or declines. */
	private JsonObject charge(String userId, String paymentId, int amount) {
		JsonObject method = method(userId, paymentId);
		boolean paid = method != null && !declined.contains(paymentId);
		if (method != null) {
			method.addProperty("last_used", date(server.now()));
		}
		System.out.println("Charge of " + amount + " EUR cents to " + paymentId + ": " + (paid ? "paid" : "declined"));
		return json("_id", hex(12), "status", paid ? "SUCCESS" : "FAILED", "amount", amount, "amount_refunded", 0,
				"currency_code", "EUR", "created", date(server.now()));
	}

	/** The passenger's payment method of that id, or the default one (the first) if no id is given. */
	private JsonObject method(String userId, String paymentId) {
		for (JsonElement method : server.passengers.user(userId).getAsJsonArray("payments")) {
			if (paymentId == null || paymentId.equals(string(method.getAsJsonObject(), "_id"))) {
				return method.getAsJsonObject();
			}
		}
		return null;
	}

	private static String paymentId(JsonObject group) {
		return string(group.getAsJsonArray("passengers").get(0).getAsJsonObject(), "payment_id");
	}

	/** Paid online: so configured, or, with no payment type given, when a payment method is named. */
	private static boolean online(JsonObject group) {
		String type = string(group.getAsJsonObject("configuration"), "payment_type");
		return type == null ? paymentId(group) != null : type.equals("online");
	}

	private static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
		}
		return sum % 10 == 0;
	}

	private List<JsonObject> outstanding(String userId) {
		return outstanding.computeIfAbsent(userId, id -> new ArrayList<>());
	}

	private List<JsonObject> promos(String userId) {
		return promos.computeIfAbsent(userId, id -> new ArrayList<>());
	}
}
