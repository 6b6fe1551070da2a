// Stands in for the AMap (Gaode) Android map SDK, com.amap.api.maps, which no registry serves. A plain
// map: it keeps its markers, lines, circles and camera and computes positions for real (Web Mercator);
// it draws no map tiles.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.RoutePara;

public class AMapUtils {
    private static final double EARTH_RADIUS = 6378137.0;

    /** Great-circle distance in metres. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        if (a == null || b == null) {
            return 0;
        }
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    /** The AMap app is not installed, so no route can be handed to it. */
    public static void openAMapDrivingRoute(RoutePara para, Context context) throws AMapException {
        throw new AMapException(AMapException.ERROR_NOT_AVAILABLE);
    }

    public static void openAMapTransitRoute(RoutePara para, Context context) throws AMapException {
        throw new AMapException(AMapException.ERROR_NOT_AVAILABLE);
    }

    public static void openAMapWalkingRoute(RoutePara para, Context context) throws AMapException {
        throw new AMapException(AMapException.ERROR_NOT_AVAILABLE);
    }
}
