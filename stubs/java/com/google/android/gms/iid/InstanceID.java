package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stand-in for play-services-gcm's InstanceID (not served): without Google's push service there is no
 * token to get, so getToken fails the way GCM does when the service is not available.
 */
public class InstanceID {

	private InstanceID() {
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID();
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		throw new IOException("SERVICE_NOT_AVAILABLE");
	}
}
