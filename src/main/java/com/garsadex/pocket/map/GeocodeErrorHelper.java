/*
 * Static helpers that sort location error codes into network, authorization, permission and
 * service groups and turn search result codes into user-facing Chinese messages. Each check is a
 * plain equality test on the code.
 */
package com.garsadex.pocket.map;

import com.amap.api.services.core.AMapException;
import com.garsadex.pocket.location.GarsadexLocationClient;

/**
 * 高德定位错误码与搜索（地理编码、POI）结果码的判断和说明。
 */
public class GeocodeErrorHelper {
    private static final GeocodeErrorHelper INSTANCE = new GeocodeErrorHelper();

    public static GeocodeErrorHelper getInstance() {
        return INSTANCE;
    }

    // ---- 定位错误码 ----

    /** 网络异常、单 WiFi 定位失败、飞行模式或无 SIM 卡且 WiFi 关闭 */
    public static boolean isNetworkError(int errorCode) {
        return errorCode == 2 || errorCode == 4 || errorCode == 18 || errorCode == 19;
    }

    /** Key 鉴权失败 */
    public static boolean isAuthError(int errorCode) {
        return errorCode == 7;
    }

    /** 缺少定位权限 */
    public static boolean isPermissionError(int errorCode) {
        return errorCode == GarsadexLocationClient.ERROR_NO_PERMISSION;
    }

    /** 定位服务失败：服务返回失败、启动失败、无可用定位源 */
    public static boolean isServiceError(int errorCode) {
        return errorCode == 6 || errorCode == 10 || errorCode == GarsadexLocationClient.ERROR_LOCATION_FAILED;
    }

    // ---- 搜索结果码 ----

    public static boolean isSuccess(int rCode) {
        return rCode == AMapException.CODE_AMAP_SUCCESS;
    }

    /**
     * Several codes share one message, and the authorization message appends the code; an unlisted
     * code such as 1803 yields "错误码 1803".
     */
    public static String getErrorMessage(int rCode) {
        switch (rCode) {
            case AMapException.CODE_AMAP_SUCCESS:
                return "成功";
            case 1001:
            case 1002:
            case 1008:
            case 1012:
                return "地图服务授权失败(" + rCode + ")";
            case 1802:
                return "网络连接超时";
            case 1804:
            case 1806:
                return "网络连接失败，请检查网络";
            case 1900:
                return "未知错误";
            default:
                return "错误码 " + rCode;
        }
    }
}
