/*
 * Turns a TwiceAttendInfo rule into the lists the attendance screens read: base times, weekly
 * times keyed by a Monday-first weekday, dated times with their dates, and optionally members and
 * groups from local stores. fromInfo does not set the per-sign fields from indexId to enabled;
 * they are filled in elsewhere when the record stands for one sign of a day. The getters read
 * through to info and give 0 or null when there is no rule.
 */
package com.garsadex.pocket.workattendance.model;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.cache.GroupCacheService;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.pojo.AttendType;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendInfo;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.RepeatTimeItem;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.TwiceData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * 一条考勤规则 (TwiceAttendInfo) 连同它的成员、部门和按星期/指定日期展开的打卡时间;
 * 自动签到时还带着当天某一次打卡 (上班/下班) 的时间与结果.
 */
public class AttendanceRecord {

    private static final String TAG = "AttendanceRecord";

    /** 规则本身. */
    public TwiceAttendInfo info;
    /** 同一规则 (列表页读它的 serverId、创建人). */
    public TwiceAttendInfo attendance;

    /** 考勤成员 (lookUpPids). */
    public List<Contact> members = new ArrayList<Contact>();
    /** 除去的成员 (excludePids). */
    public List<Contact> exceptMembers = new ArrayList<Contact>();
    /** 应用的部门 (gids). */
    public List<Group> groups = new ArrayList<Group>();

    /** 基础打卡时间. */
    public ArrayList<RepeatTimeItem> repeatItems = new ArrayList<RepeatTimeItem>();
    /** 每周重复的打卡时间, weekDay 0 为周一. */
    public ArrayList<TwiceData> repeatData = new ArrayList<TwiceData>();
    /** 指定日期的打卡时间. */
    public ArrayList<TwiceData> defineData = new ArrayList<TwiceData>();
    /** 与 repeatData 相同 (列表页按它分组显示). */
    public ArrayList<TwiceData> twiceDataList = repeatData;
    /** 指定日期. */
    public List<Long> customDates = new ArrayList<Long>();

    // ---- 当天的一次打卡 (自动签到) ----
    public int indexId;
    public AttendType attendType;
    public long startTime;
    public long lateTime;
    public long endTime;
    public TwiceAttendItem.AttendResultStatue status;
    public boolean enabled;

    /**
     * 由规则展开; withMembers 为 true 时从本地通讯录取成员与部门. info 为 null 时为 null.
     */
    public static AttendanceRecord fromInfo(TwiceAttendInfo info, boolean withMembers) {
        if (info == null) {
            return null;
        }
        AttendanceRecord record = new AttendanceRecord();
        record.info = info;
        record.attendance = info;
        if (info.baseInfoList != null) {
            // Replaces the empty default only when the rule has base times; the day lists below
            // are converted with these as the second argument.
            record.repeatItems = AttendanceUtils.toItems(info.baseInfoList, new ArrayList<RepeatTimeItem>());
        }
        if (info.repeatInfoList != null) {
            for (TwiceAttendInfo.DayInfo day : info.repeatInfoList) {
                if (day == null) {
                    continue;
                }
                TwiceData data = new TwiceData();
                // 存的是周日为 0, 界面上周一为 0
                data.weekDay = day.day == 0 ? 6 : day.day - 1;
                data.items = AttendanceUtils.toItems(day.baseInfoList, record.repeatItems);
                record.repeatData.add(data);
            }
        }
        if (info.defineDayInfoList != null) {
            for (TwiceAttendInfo.DefineDayInfo day : info.defineDayInfoList) {
                if (day == null) {
                    continue;
                }
                TwiceData data = new TwiceData();
                data.date = day.date;
                // Calendar.DAY_OF_WEEK (周日 1) 换成周一为 0
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(day.date);
                int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
                // Example: DAY_OF_WEEK 1 (Sunday) becomes 6, 2 (Monday) becomes 0, 7 (Saturday)
                // becomes 5. The Calendar uses the device's default time zone, so the weekday
                // depends on where the device is set.
                data.weekDay = weekDay == 1 ? 6 : weekDay - 2;
                data.items = AttendanceUtils.toItems(day.baseInfoList, record.repeatItems);
                record.defineData.add(data);
                // customDates stays parallel to defineData: one date per added day, in the same
                // order.
                record.customDates.add(day.date);
            }
        }
        if (withMembers) {
            // A database failure is logged and the record is still returned with whatever members
            // were read before it; the group query below sits outside this try.
            try {
                ContactDaoImpl contactDao = new ContactDaoImpl();
                if (info.lookUpPids != null) {
                    record.members.addAll(contactDao.listByServerIds(info.lookUpPids));
                }
                if (info.excludePids != null) {
                    record.exceptMembers.addAll(contactDao.listByServerIds(info.excludePids));
                }
            } catch (SQLException e) {
                AppLogger.error(TAG, "load members", e);
            }
            if (info.gids != null) {
                // The ids pass through a set, so a duplicated gid is queried only once.
                record.groups.addAll(new GroupCacheService().queryGroups(new HashSet<Long>(info.gids)));
            }
        }
        return record;
    }

    public long getServerId() {
        // 0 when the record has no rule; the fragments pass this on as the serverid extra.
        return info == null ? 0 : info.serverId;
    }

    public int getIndexId() {
        return indexId;
    }

    public AttendType getAttendType() {
        return attendType;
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

    public TwiceAttendItem.AttendResultStatue getStatus() {
        return status;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** 1 为 WIFI 签到, 0 为定位签到. */
    public int getSignMode() {
        return info == null ? 0 : info.locType;
    }

    public double getLongitude() {
        return info == null ? 0 : info.longitude;
    }

    public double getLatitude() {
        return info == null ? 0 : info.latitude;
    }

    public String getAddress() {
        return info == null ? null : info.address;
    }

    /** 允许的偏差 (米). */
    public double getRange() {
        return info == null ? 0 : info.errValue;
    }
}
