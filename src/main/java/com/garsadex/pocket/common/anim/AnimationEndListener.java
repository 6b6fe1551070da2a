package com.garsadex.pocket.common.anim;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Animator listener for callers that only need one of the hooks, usually onAnimationEnd; the
 * others do nothing.
 */
public class AnimationEndListener extends AnimatorListenerAdapter {
}
