package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Crashlytics Answers (event analytics, not served): writes the events to the Android log.
 */
public class Answers {
	private static final Answers INSTANCE = new Answers();

	public static Answers getInstance() {
		return INSTANCE;
	}

	public void logLogin(LoginEvent event) {
		Log.i("Answers", event.toString());
	}

	public void logCustom(CustomEvent event) {
		Log.i("Answers", event.toString());
	}
}
