package com.garsadex.pocket.map.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.map.CommonMapOptions;
import com.garsadex.pocket.map.activity.CommonChooseMapActivity;
import com.garsadex.pocket.map.activity.CommonReviewMapActivity;
import com.garsadex.pocket.map.activity.PwReviewWithTwoPointMapActivity;

/**
 * Opens the common map screens: choosing a location, viewing one location, viewing a route between two.
 */
public final class MapLauncher {

    private MapLauncher() {
    }

    /** Opens the map to choose a location; listener gets the chosen point. */
    public static void openChooseMap(Context context, CommonMapOptions options,
                                     CommonChooseMapActivity.ChooseListener listener) {
        Intent intent = new Intent(context, CommonChooseMapActivity.class);
        intent.putExtra("extra_map_options", options);
        intent.putExtra("extra_choose_listener", listener);
        start(context, intent);
    }

    /** Shows one location on the map, with navigation to it. */
    public static void showLocation(Context context, CommonMapOptions options, LocationPointInfo location) {
        Intent intent = new Intent(context, CommonReviewMapActivity.class);
        if (options != null) {
            intent.putExtra("extra_map_options", options);
        }
        intent.putExtra("extra_review_location", location);
        start(context, intent);
    }

    public static void showLocation(Context context, LocationPointInfo location) {
        showLocation(context, null, location);
    }

    /** Shows the route from start to end on the map. */
    public static void showRoute(Context context, LocationPointInfo start, LocationPointInfo end) {
        Intent intent = new Intent(context, PwReviewWithTwoPointMapActivity.class);
        intent.putExtra("extra_review_location", start);
        intent.putExtra("extra_target_location", end);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
