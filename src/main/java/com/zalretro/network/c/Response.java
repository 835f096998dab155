package com.zalretro.network.c;

/**
 * Marker type for results passed to ReadinessTracker.onSuccess.
 */
public interface Response {
}
