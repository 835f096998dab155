package com.logging.core;

import android.util.Log;

/** Stand-in for the error logging library (not served): writes the exception to the Android log. */
public final class ErrorLogger {
	private ErrorLogger() {
	}

	public static void logException(Throwable e, String message) {
		Log.e("ErrorLogger", message, e);
	}
}
