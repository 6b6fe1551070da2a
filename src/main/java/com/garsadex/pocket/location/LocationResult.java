/*
 * Built from a location point. A null point becomes a failure with "no location" and zero
 * coordinates. A failed point keeps its fields and gets errorMessage as the reason, or
 * "errorCode=" plus the code, for example "errorCode=12".
 */
package com.garsadex.pocket.location;

/**
 * 自动签到使用的定位结果。
 */
public class LocationResult {
    public boolean success;
    public double latitude;
    public double longitude;
    public String address;
    /** 精度，米 */
    public float accuracy;
    public long time;
    /** 失败原因 */
    public String errorReason;

    public static LocationResult from(LocationPointInfo info) {
        LocationResult r = new LocationResult();
        if (info == null) {
            r.errorReason = "no location";
            return r;
        }
        r.success = info.success;
        r.latitude = info.latitude;
        r.longitude = info.longitude;
        r.address = info.address;
        r.accuracy = info.radius;
        r.time = info.time;
        if (!info.success) {
            r.errorReason = info.errorMessage != null ? info.errorMessage : "errorCode=" + info.errorCode;
        }
        return r;
    }
}
