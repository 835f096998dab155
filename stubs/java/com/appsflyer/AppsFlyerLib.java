package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK (not served): keeps its settings and writes the tracked
 * events to the Android log instead of sending them.
 */
public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

	private String devKey;
	private String customerUserId;

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	public void setGCMProjectNumber(Context context, String projectNumber) {
		Log.d(TAG, "GCM project number " + projectNumber);
	}

	public void startTracking(Application application, String devKey) {
		this.devKey = devKey;
		Log.d(TAG, "Tracking started");
	}

	public void setCustomerUserId(String customerUserId) {
		this.customerUserId = customerUserId;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		if (devKey != null) {
			Log.d(TAG, eventName + " " + eventValues + " user=" + customerUserId);
		}
	}

	public void sendDeepLinkData(Activity activity) {
		if (devKey != null) {
			Log.d(TAG, "Launch " + activity.getIntent().getData());
		}
	}
}
