/*
 * A Scroller that can skip its animation: while instant is true, startScroll passes a zero
 * duration, so the scroll lands on its end position at once. The one-argument constructor uses a
 * quintic ease-out curve.
 */
package com.garsadex.pocket.worktrack.wedgit;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SkippableScroller extends Scroller {

    private static final Interpolator QUINTIC_INTERPOLATOR = new Interpolator() {
        public float getInterpolation(float t) {
            // Computes (t-1)^5 + 1, an ease-out; e.g. t=0 gives 0, t=0.5 gives 0.96875 and t=1
            // gives 1.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public boolean instant;

    public void setInstant(boolean instant) {
        this.instant = instant;
    }

    public SkippableScroller(Context context) {
        this(context, QUINTIC_INTERPOLATOR);
    }

    public SkippableScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Only the duration changes; start and distance are passed through unchanged.
        if (instant) super.startScroll(startX, startY, dx, dy, 0);
        else super.startScroll(startX, startY, dx, dy, duration);
    }
}
