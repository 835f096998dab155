package com.applog.core;

import android.util.Log;

/** Stand-in for the AppLog library (not served): writes the message to the Android log. */
public final class Logger {
	private Logger() {
	}

	public static void log(String message) {
		Log.d("AppLog", message);
	}
}
