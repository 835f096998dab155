package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's kit base class (Fabric is not served): a service started by {@link Fabric#with}.
 */
public abstract class Kit {
	public void onStart() {
	}
}
