package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Fabric (crash reporting host, not served): keeps and starts the kits it is given.
 */
public final class Fabric {
	private static Fabric instance;
	private final List<Kit> kits;

	private Fabric(List<Kit> kits) {
		this.kits = kits;
	}

	public static synchronized Fabric with(Context context, Kit... kits) {
		if (instance == null) {
			instance = new Fabric(new ArrayList<>(Arrays.asList(kits)));
			for (Kit kit : instance.kits) {
				// Each kit starts here on the calling thread, before with returns; real Fabric
				// initializes its kits on background threads.
				kit.onStart();
			}
		}
		return instance;
	}
}
