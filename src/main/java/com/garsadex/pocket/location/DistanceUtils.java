/*
 * Straight-line distance in meters, delegated to LocationUtils.distance.
 */
package com.garsadex.pocket.location;

import com.amap.api.maps.model.LatLng;

/**
 * 距离计算。
 */
public class DistanceUtils {
    /** 两点直线距离，单位米 */
    public static double calculateDistance(LatLng a, LatLng b) {
        return LocationUtils.distance(a, b);
    }
}
