package com.zalretro.common.view.animation;

import com.zalretro.common.util.shared.animatable.Animatable;

/**
 *
 * Interface for animating a view.
 *
 */
public interface AnimatableView extends Animatable {
}
