/*
 * Thin wrapper that hands both points straight to MapUtils.openNavigation.
 */
package com.garsadex.pocket.map;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

/**
 * 打开导航：从 from 到 to。
 */
public class MapNavigator {
    public static void navigate(Context context, LatLng from, LatLng to) {
        MapUtils.openNavigation(context, from, to);
    }
}
