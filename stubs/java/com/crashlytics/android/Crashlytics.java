package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit (not served): starts its crash reporter core.
 */
public class Crashlytics extends Kit {
	private final CrashlyticsCore core;

	Crashlytics(CrashlyticsCore core) {
		this.core = core;
	}

	@Override
	public void onStart() {
		if (core != null) {
			core.onStart();
		}
	}

	public static class Builder {
		private CrashlyticsCore core;

		public Builder core(CrashlyticsCore core) {
			this.core = core;
			return this;
		}

		public Crashlytics build() {
			return new Crashlytics(core);
		}
	}
}
