package com.garsadex.pocket.utils;

import android.content.Context;
import android.view.View;

import com.garsadex.procuratorate.R;

/**
 * Backgrounds of the rows of a grouped list: the first row has rounded top corners, the last
 * rounded bottom corners, a lone row all four, the others none.
 */
public class ItemBackgrounds {

    /** Where a row stands in its group. */
    public enum Position {
        TOP, MIDDLE, BOTTOM, SINGLE
    }

    private ItemBackgrounds() {
    }

    private static void apply(View view, int resId, boolean clickable) {
        view.setBackgroundResource(resId);
        view.setClickable(clickable);
    }

    /** The background of the position; clickable rows show the pressed state. */
    public static void apply(Context context, View view, Position position, boolean clickable) {
        switch (position == null ? Position.SINGLE : position) {
        case TOP:
            applyTop(context, view, clickable);
            break;
        case MIDDLE:
            applyMiddle(context, view, clickable);
            break;
        case BOTTOM:
            applyBottom(context, view, clickable);
            break;
        default:
            applySingle(context, view, clickable);
            break;
        }
    }

    public static void applyTop(Context context, View view, boolean clickable) {
        apply(view, R.drawable.item_top_click_style, clickable);
    }

    public static void applyMiddle(Context context, View view, boolean clickable) {
        apply(view, R.drawable.item_middle_click_style, clickable);
    }

    public static void applyBottom(Context context, View view, boolean clickable) {
        apply(view, R.drawable.item_bottom_click_style, clickable);
    }

    public static void applySingle(Context context, View view, boolean clickable) {
        apply(view, R.drawable.item_single_click_style, clickable);
    }
}
