/*
 * Holds one attendance slot for one day as public fields with getters. Only getMultiAddressInfo
 * computes anything: it joins the positions into one line.
 */
package com.garsadex.pocket.workattendance.data;

import com.garsadex.pocket.workattendance.pojo.AttendType;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;
import com.garsadex.pocket.workattendance.pojo.WaPosition;

import java.util.List;

/**
 * 某一天当前要打的那次卡 (自动签到与提醒用): 规则的时间与地点, 以及这次卡的状态.
 * 时间都是毫秒时刻.
 */
public class AttendResult {

    /** 考勤规则的 serverId */
    public long id;
    /** 第几次上下班 */
    public int indexId;
    public AttendType attendType;
    /**
     * Outcome of this slot, as a TwiceAttendItem status.
     */
    public TwiceAttendItem.AttendResultStatue status;
    /** 考勤是否开启 (有效且当天要上班) */
    public boolean open;
    /** 这次卡要打 (不是休息日, 也没有打过) */
    public boolean signRequired;
    public long startTime;
    public long lateTime;
    public long endTime;
    /** 上班时间 (过了就不再自动签到) */
    public long workTime;
    public long signInTime;
    public long signOutTime;
    public String address;
    public double latitude;
    public double longitude;
    /** 允许的偏差, 米 */
    public double radius;
    /** 0 位置, 1 Wi-Fi */
    public int locType;
    /**
     * Places for multi-location attendance, read by getMultiAddressInfo.
     */
    public List<WaPosition> positions;
    /** 这次卡的打卡记录 id 与打卡时间 (没打时为 0) */
    public long orderId;
    public long time;

    /**
     * Returns the same value as getServerId.
     */
    public long getId() {
        return id;
    }

    /** 即考勤规则的 serverId */
    public long getServerId() {
        return id;
    }

    public long getOrderId() {
        return orderId;
    }

    public long getTime() {
        return time;
    }

    public int getIndexId() {
        return indexId;
    }

    public AttendType getAttendType() {
        return attendType;
    }

    public TwiceAttendItem.AttendResultStatue getStatus() {
        return status;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isSignRequired() {
        return signRequired;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getLateTime() {
        return lateTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getWorkTime() {
        return workTime;
    }

    public long getSignInTime() {
        return signInTime;
    }

    public long getSignOutTime() {
        return signOutTime;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    public int getLocType() {
        return locType;
    }

    public List<WaPosition> getPositions() {
        return positions;
    }

    /** 多地点考勤的地点, 写日志用 */
    public String getMultiAddressInfo() {
        // Null or empty positions give an empty string.
        if (positions == null || positions.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (WaPosition p : positions) {
            // The separator goes only between entries, so two positions give "A(30.1,120.2);
            // B(30.3,120.4)".
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(p.address).append('(').append(p.latitude).append(',').append(p.longitude).append(')');
        }
        return sb.toString();
    }
}
