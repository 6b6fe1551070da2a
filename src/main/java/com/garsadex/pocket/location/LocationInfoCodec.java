/*
 * Flat copy of a location point used for storage. encode and decode copy the same eleven fields in
 * both directions, and a null input gives null. Other fields of LocationPointInfo, such as
 * errorMessage, are not carried, so a decoded point has only what was saved. String fields are
 * shared by reference.
 */
package com.garsadex.pocket.location;

/**
 * 定位点的存储形式（转成 JSON 保存）：只保留坐标、精度、时间、地址和成功标志。
 */
public class LocationInfoCodec {
    public double latitude;
    public double longitude;
    public float radius;
    public long time;
    public boolean success;
    public int errorCode;
    public String address;
    public String shortAddress;
    public String province;
    public String city;
    public String district;

    public static LocationInfoCodec encode(LocationPointInfo info) {
        if (info == null) {
            return null;
        }
        LocationInfoCodec c = new LocationInfoCodec();
        c.latitude = info.latitude;
        c.longitude = info.longitude;
        c.radius = info.radius;
        c.time = info.time;
        c.success = info.success;
        c.errorCode = info.errorCode;
        c.address = info.address;
        c.shortAddress = info.shortAddress;
        c.province = info.province;
        c.city = info.city;
        c.district = info.district;
        return c;
    }

    public static LocationPointInfo decode(LocationInfoCodec c) {
        if (c == null) {
            return null;
        }
        // decode always builds a new point, so changing the result does not touch the stored codec
        // object.
        LocationPointInfo info = new LocationPointInfo();
        info.latitude = c.latitude;
        info.longitude = c.longitude;
        info.radius = c.radius;
        info.time = c.time;
        info.success = c.success;
        info.errorCode = c.errorCode;
        info.address = c.address;
        info.shortAddress = c.shortAddress;
        info.province = c.province;
        info.city = c.city;
        info.district = c.district;
        return info;
    }
}
