/*
 * These are the two load states of a Place, which starts and clears to ADDRESS.
 */
package com.zalretro.passenger.ride.model

enum class LoadState {
    LOADING,
    ADDRESS,
}
