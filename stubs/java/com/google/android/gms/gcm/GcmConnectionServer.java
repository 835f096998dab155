package com.google.android.gms.gcm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for Google's push service (GCM's connection server and its delivery to the phone; not to be had), in memory
 * in the process that runs the app: InstanceID registers each token it gives with the app's package and the sender it
 * is for; a server sends a message to a token as its sender; the message waits for the phone, whose push service (the
 * host) hands it to the app's listener service, the data as extras and the sender in "from".
 */
public final class GcmConnectionServer {

	/** token: the app's package and the sender. */
	private static final Map<String, String[]> registrations = new ConcurrentHashMap<>();
	/** the app's package and the message. */
	private static final Queue<Object[]> pending = new ConcurrentLinkedQueue<>();

	private GcmConnectionServer() {
	}

	public static void register(String token, String packageName, String sender) {
		registrations.put(token, new String[] {packageName, sender});
	}

	/** Sends the data to the token as the sender; false (GCM's NotRegistered, MismatchSenderId) if not registered so. */
	public static boolean send(String sender, String token, Map<String, String> data) {
		String[] registration = registrations.get(token);
		if (registration == null || !registration[1].equals(sender)) {
			return false;
		}
		Map<String, String> message = new HashMap<>(data);
		message.put("from", sender);
		// A waiting message stays until taken, unlike GCM, whose messages expire after their time
		// to live (four weeks by default).
		pending.add(new Object[] {registration[0], message});
		return true;
	}

	/** The oldest message waiting for the app of the package (taken), or null. */
	@SuppressWarnings("unchecked")
	public static Map<String, String> nextMessage(String packageName) {
		for (Iterator<Object[]> messages = pending.iterator(); messages.hasNext(); ) {
			Object[] message = messages.next();
			if (message[0].equals(packageName)) {
				messages.remove();
				return (Map<String, String>) message[1];
			}
		}
		return null;
	}
}
