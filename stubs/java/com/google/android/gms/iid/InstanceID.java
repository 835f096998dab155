package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gms.gcm.GcmConnectionServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Stand-in for play-services-gcm's InstanceID (not served): this installation's id (random, kept in the app's
 * preferences), and a token for it and a sender, registered with Google's push service (its stand-in,
 * GcmConnectionServer), which delivers the sender's messages for the token to this app.
 */
public class InstanceID {

	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	private final Context context;

	private InstanceID(Context context) {
		this.context = context;
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context.getApplicationContext());
	}

	/** This installation's id, made once. */
	public String getId() {
		SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
		String id = preferences.getString("id", null);
		if (id == null) {
			byte[] random = new byte[8];
			new SecureRandom().nextBytes(random);
			id = Base64.encodeToString(random, FLAGS);
			preferences.edit().putString("id", id).commit();
		}
		return id;
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		String id = getId();
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest((id + "|" + authorizedEntity + "|" + scope).getBytes(StandardCharsets.UTF_8));
			String token = id + ":APA91b" + Base64.encodeToString(digest, FLAGS);
			GcmConnectionServer.register(token, context.getPackageName(), authorizedEntity);
			return token;
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
