/*
 * Static map helpers: a great-circle distance in meters, a way to open a transit route between two
 * points in the AMap app with a web page as fallback, and two position comparisons.
 */
package com.garsadex.pocket.map;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.RoutePara;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_MapPostion;
import com.garsadex.pocket.utils.IntentUtils;

public class MapUtils {

    /**
     * Converts degrees to radians, e.g. 180 gives π.
     */
    private static double toRadians(double angdeg) {
        return Math.PI * angdeg / 180.0;
    }

    // 计算单位为米
    public static double calculateDistance(double latitude1, double longitude1,
            double latitude2, double longitude2) {
        double lat1 = toRadians(latitude1);
        double lon1 = toRadians(longitude1);
        double lat2 = toRadians(latitude2);
        double lon2 = toRadians(longitude2);
        // Haversine formula on a sphere of radius 6378.137 km, times 1000 for meters. E.g. two
        // points 0.01° of latitude apart give about 1113 m.
        double dis =
                Math.asin(Math.sqrt(Math.pow(Math.sin((lat1 - lat2) / 2.0), 2.0)
                                + Math.cos(lat1) * Math.cos(lat2)
                                * Math.pow(Math.sin((lon1 - lon2) / 2.0), 2.0)))
                        * 2.0 * 6378.137
                        * 1000.0;
        return Math.round(dis * 10000.0) / 10000;
    }

    /**
     * Tries the AMap transit route first. If that throws AMapException, it shows a toast and opens
     * a web route page instead. In the page address the coordinates go longitude first, printed by
     * %f with six decimals, and any failure opening it is only logged.
     */
    public static void openNavigation(Context context, LatLng your, LatLng customer) {
        try {
            RoutePara rp = new RoutePara();
            rp.setStartName("\u6211\u7684\u4f4d\u7f6e");
            rp.setStartPoint(your);
            rp.setEndName("\u76ee\u7684\u5730");
            rp.setEndPoint(customer);
            AMapUtils.openAMapTransitRoute(rp, context);
        } catch (AMapException e) {
            e.printStackTrace();
            AppLogger.debug("open navi", "exception:" + e.toString());

            Toast.makeText(context,
                    "\u4e3a\u8fbe\u5230\u66f4\u597d\u7684\u5bfc\u822a\u6548\u679c\uff0c\u8bf7\u5b89\u88c5\u6700\u65b0\u7248\u7684\u9ad8\u5fb7\u5730\u56fe",
                    Toast.LENGTH_SHORT)
                    .show();
            try {
                String url =
                        String.format(
                                "http://m.amap.com/navigation/buslist/saddr=%1$f,%2$f,我的位置"
                                        + "&daddr=%3$f,%4$f,目的地&saddr_lonlat=&daddr_lonlat="
                                        + "&maddr=&sort=&addPassing=remove",
                                your.longitude, your.latitude, customer.longitude,
                                customer.latitude);
                IntentUtils.openUrl(context, url);
            } catch (Exception e1) {
                AppLogger.debug("open navi", "exception:" + e1.toString());

            }
        }
    }

    /**
     * 判断两个坐标是否变化了（同一位置, 返回:false; 变化了, 返回:true）
     */
    public static boolean isPositionChanged(PB_MapPostion p1, PB_MapPostion p2) {
        // Compares the lat and lon fields exactly, so any difference at all counts as changed.
        return p1.lat != p2.lat || p1.lon != p2.lon;
    }

    /**
     * 判断两个坐标是否同一位置
     */
    public static boolean isSamePosition(LatLng l1, LatLng l2) {
        // 不用使用 x.x.equals(y.y)方法, 因为double值等于是不准确的
        return l1 == l2
                || (Math.abs(l1.latitude - l2.latitude) < 1e-5 && Math.abs(l1.longitude
                        - l2.longitude) < 1e-4);
    }

}
