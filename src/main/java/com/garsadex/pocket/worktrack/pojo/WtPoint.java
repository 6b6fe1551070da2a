/*
 * Converts protobuf location points into WtPoint objects, singly through fromProto or as a list
 * through fromList, which calls fromProto for each element.
 */
package com.garsadex.pocket.worktrack.pojo;

import com.garsadex.pocket.protobuf.worktrack.PB_WtPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 员工定位对象
 */
public class WtPoint {

    // 经度
    public float longitude;

    // 纬度
    public float latitude;

    // 精度
    public float radius;

    // 时间
    public long time;

    // 位置信息
    public String position;

    // 点位类型
    public int type;

    /**
     * Returns null rather than an empty list when the input is null or empty, and skips null
     * entries.
     */
    public static List<WtPoint> fromList(List<PB_WtPoint> points) {
        List<WtPoint> list = null;
        if (points != null && points.size() > 0) {
            list = new ArrayList<WtPoint>();
            for (PB_WtPoint p : points) {
                WtPoint point = fromProto(p);
                if (point != null) {
                    list.add(point);
                }
            }
        }
        return list;
    }

    public static WtPoint fromProto(PB_WtPoint point) {
        if (point == null) {
            return null;
        }
        WtPoint p = new WtPoint();
        // Each absent numeric field keeps its zero default, so a point with no coordinates reads
        // as 0,0.
        if (point.longitude != null) {
            p.longitude = point.longitude;
        }
        if (point.latitude != null) {
            p.latitude = point.latitude;
        }
        if (point.time != null) {
            p.time = point.time;
        }
        if (point.type != null) {
            p.type = point.type;
        } else {
            // A missing type becomes 2, which WtEvent's nearest-point search never picks because
            // it only takes type 1.
            p.type = 2; // 默认点位类型
        }
        if (point.radius != null) {
            p.radius = point.radius;
        }
        // The address string is copied as is and may be null.
        p.position = point.addr;
        return p;
    }

    @Override
    public String toString() {
        return "WtPoint{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", time=" + time +
                ", type=" + type +
                ", radius=" + radius +
                ", position='" + position + '\'' +
                '}';
    }
}
