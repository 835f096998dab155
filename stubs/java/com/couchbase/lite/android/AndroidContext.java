package com.couchbase.lite.android;

import android.content.Context;

import java.io.File;

/** Stand-in for Couchbase Lite 1.x's AndroidContext (not served): gives the Manager the app's files dir. */
public class AndroidContext {
	private final Context context;

	public AndroidContext(Context context) {
		this.context = context;
	}

	public File getFilesDir() {
		return context.getFilesDir();
	}
}
