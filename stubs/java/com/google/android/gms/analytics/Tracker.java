package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker (not served): adds its fields to each hit and writes the hit
 * to the Android log.
 */
public class Tracker {
	private final GoogleAnalytics analytics;
	private final Map<String, String> fields = new HashMap<>();

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		fields.put("&tid", trackingId);
	}

	public void setScreenName(String screenName) {
		fields.put("&cd", screenName);
	}

	public void setClientId(String clientId) {
		fields.put("&cid", clientId);
	}

	public void send(Map<String, String> params) {
		if (!analytics.isDryRunEnabled()) {
			Map<String, String> hit = new HashMap<>(fields);
			hit.putAll(params);
			Log.d("GAv4", hit.toString());
		}
	}
}
