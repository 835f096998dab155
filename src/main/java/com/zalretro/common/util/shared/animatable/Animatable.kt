package com.zalretro.common.util.shared.animatable

/**
 * Something driven by one animated value, from 0 to 1 (an ObjectAnimator can animate "animValue").
 */
interface Animatable {
    var animValue: Float
}
