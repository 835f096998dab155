package com.crashlytics.android.core;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics' crash reporter (not served): when enabled, it logs uncaught exceptions to the
 * Android log before handing them on.
 */
public class CrashlyticsCore extends Kit {
	private final boolean disabled;

	CrashlyticsCore(boolean disabled) {
		this.disabled = disabled;
	}

	@Override
	public void onStart() {
		if (!disabled) {
			final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
				Log.e("Crashlytics", "Uncaught exception in " + thread.getName(), error);
				if (next != null) {
					next.uncaughtException(thread, error);
				}
			});
		}
	}

	public static class Builder {
		private boolean disabled;

		public Builder disabled(boolean disabled) {
			this.disabled = disabled;
			return this;
		}

		public CrashlyticsCore build() {
			return new CrashlyticsCore(disabled);
		}
	}
}
