package com.zendesk.logger;

/** Stand-in for the Zendesk SDK's logger switch (obfuscated {@code com.zendesk.a.a_2}). */
public final class Logger {
	private static boolean loggable;

	private Logger() {
	}

	public static void setLoggable(boolean enabled) {
		loggable = enabled;
	}

	public static void d(String tag, String message) {
		if (loggable) {
			android.util.Log.d(tag, message);
		}
	}

	public static void w(String tag, String message) {
		android.util.Log.w(tag, message);
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}
}
