package com.garsadex.pocket.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Drawables of segmented buttons (two or more buttons side by side, one checked), made in code so
 * each screen can use its own colours.
 */
public class DrawableUtils {

    /** Positions of a button in its row. */
    public static final int POSITION_LEFT = 1;
    public static final int POSITION_RIGHT = 2;

    private static final float CORNER_DP = 4f;
    private static final float STROKE_DP = 1f;

    private DrawableUtils() {
    }

    /** Text colours: normalColor, and checkedColor when checked, selected or pressed. */
    public static ColorStateList createColorStateList(int normalColor, int checkedColor) {
        int[][] states = new int[][] { new int[] { android.R.attr.state_checked },
                new int[] { android.R.attr.state_selected }, new int[] { android.R.attr.state_pressed }, new int[] {} };
        int[] colors = new int[] { checkedColor, checkedColor, checkedColor, normalColor };
        return new ColorStateList(states, colors);
    }

    private static GradientDrawable shape(Context context, int position, int fillColor, int strokeColor) {
        float density = context.getResources().getDisplayMetrics().density;
        float r = CORNER_DP * density;
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(fillColor);
        d.setStroke(Math.max(1, (int) (STROKE_DP * density)), strokeColor);
        float[] radii;
        if (position == POSITION_LEFT) {
            radii = new float[] { r, r, 0, 0, 0, 0, r, r };
        } else if (position == POSITION_RIGHT) {
            radii = new float[] { 0, 0, r, r, r, r, 0, 0 };
        } else {
            radii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
        }
        d.setCornerRadii(radii);
        return d;
    }

    /**
     * Background of the button at position (POSITION_LEFT, POSITION_RIGHT, else a middle one):
     * filled with normalFill, and with checkedFill when checked, selected or pressed; outlined
     * in checkedFill.
     */
    public static Drawable createSegmentBackground(Context context, int position, int normalFill, int checkedFill) {
        StateListDrawable sld = new StateListDrawable();
        Drawable checked = shape(context, position, checkedFill, checkedFill);
        sld.addState(new int[] { android.R.attr.state_checked }, checked);
        sld.addState(new int[] { android.R.attr.state_selected }, checked);
        sld.addState(new int[] { android.R.attr.state_pressed }, checked);
        sld.addState(new int[] {}, shape(context, position, normalFill, checkedFill));
        return sld;
    }
}
