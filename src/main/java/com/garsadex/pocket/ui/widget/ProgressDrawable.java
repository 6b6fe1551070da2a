package com.garsadex.pocket.ui.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;

/**
 * A bar drawn as a rounded track with a rounded fill over it; the fill leaves free a given number
 * of pixels on one side, so its width shows the value.
 */
public class ProgressDrawable {

    /** Sides the fill can be shortened from. */
    public static final int SIDE_LEFT = 0;
    public static final int SIDE_RIGHT = 1;

    private ProgressDrawable() {
    }

    public static class Builder {
        private int trackColor;
        private int fillColor;
        private float trackRadius;
        private float fillRadius;
        private int side = SIDE_RIGHT;
        private int inset;

        public Builder setColors(int trackColor, int fillColor) {
            this.trackColor = trackColor;
            this.fillColor = fillColor;
            return this;
        }

        public Builder setRadius(float trackRadius, float fillRadius) {
            this.trackRadius = trackRadius;
            this.fillRadius = fillRadius;
            return this;
        }

        /** The fill stops pixels short of the track's end on side (SIDE_LEFT or SIDE_RIGHT). */
        public Builder setInset(int side, int pixels) {
            this.side = side;
            this.inset = Math.max(0, pixels);
            return this;
        }

        /** Track below (android.R.id.background), fill above (android.R.id.progress). */
        public Drawable build() {
            GradientDrawable track = new GradientDrawable();
            track.setColor(trackColor);
            track.setCornerRadius(trackRadius);
            GradientDrawable fill = new GradientDrawable();
            fill.setColor(fillColor);
            fill.setCornerRadius(fillRadius);
            Drawable insetFill = side == SIDE_LEFT ? new InsetDrawable(fill, inset, 0, 0, 0)
                    : new InsetDrawable(fill, 0, 0, inset, 0);
            LayerDrawable layers = new LayerDrawable(new Drawable[] { track, insetFill });
            layers.setId(0, android.R.id.background);
            layers.setId(1, android.R.id.progress);
            return layers;
        }
    }
}
