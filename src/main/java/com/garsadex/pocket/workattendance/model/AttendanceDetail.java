/*
 * Builds a one-day view from an AttendanceData: a single Position plus its own copy of the data's
 * items. from fills the position from the attendance info first, then lets the location part
 * override the coordinates and the address.
 */
package com.garsadex.pocket.workattendance.model;

import com.garsadex.pocket.workattendance.data.AttendanceData;

import java.util.ArrayList;
import java.util.List;

/**
 * 一天的考勤, 供补写异常原因 (草稿) 的界面用: 考勤地点 (连同考勤的 serverId) 与各次打卡.
 */
public class AttendanceDetail {

    /**
     * Never null on an instance built by from; its fields stay 0 or null when data carries neither
     * info nor location.
     */
    public Position position;

    /** 各次的规定时段 (shift) 与打卡 (sign) */
    public List<AttendanceData.Item> records = new ArrayList<AttendanceData.Item>();

    public static class Position {
        public long serverId;
        public double latitude;
        public double longitude;
        public String address;
    }

    /** data 的考勤地点 (location, 没有时为考勤的经纬度) 与各次打卡; data 为 null 时为 null. */
    public static AttendanceDetail from(AttendanceData data) {
        if (data == null) {
            return null;
        }
        AttendanceDetail detail = new AttendanceDetail();
        Position position = new Position();
        if (data.info != null) {
            // serverId only ever comes from info; the location part does not change it.
            position.serverId = data.info.serverId;
            position.latitude = data.info.latitude;
            position.longitude = data.info.longitude;
            position.address = data.info.address;
        }
        if (data.location != null) {
            position.latitude = data.location.latitude;
            position.longitude = data.location.longitude;
            position.address = data.location.address;
        }
        detail.position = position;
        // data.items must be non-null here; its entries are copied into this object's own list.
        detail.records.addAll(data.items);
        return detail;
    }
}
