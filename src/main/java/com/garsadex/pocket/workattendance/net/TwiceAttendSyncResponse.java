/*
 * Carries one sync result as public fields, grouped by part: rules created, rules viewable, sign
 * records, then switches and server time. Each group pairs the records it returned with the ids
 * removed, and the isSync flags say whether a group was filled at all. A group that was not synced
 * leaves its lists null and its flag false.
 */
package com.garsadex.pocket.workattendance.net;

import com.garsadex.pocket.workattendance.pojo.TwiceAttendInfo;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;

import java.util.List;

/**
 * 考勤同步 (WA_SYNC) 的结果: 建立的与可查看的考勤规则, 打卡、自动签到与加班记录及其删除的 id,
 * 各项开关与服务器时间. isSyncXxx 表示这一部分本次有没有同步.
 */
public class TwiceAttendSyncResponse {
    public long serviceTime;

    public List<TwiceAttendInfo> createAttendances;
    public List<Long> deletedCreateIds;
    public List<TwiceAttendInfo> lookAttendances;
    public List<Long> deletedLookIds;

    /**
     * When false, the sign, auto-sign and overtime lists and their deleted ids below were not part
     * of this sync.
     */
    public boolean isSyncSign;
    public List<TwiceAttendItem> signAttendances;
    public List<Long> deletedSignIds;
    public List<TwiceAttendItem> autoSignAttendances;
    public List<TwiceAttendItem> overTimeSignAttendances;
    public List<Long> deletedOverTimeIds;

    public boolean autoSignEnabled;
    public boolean overTimeEnabled;
    public long signTimeLimit;
    public boolean enableLookup;
    /**
     * Says whether enableSign below carries a synced value this time.
     */
    public boolean isSyncEnableSign;
    public boolean enableSign;
    public boolean permissionChanged;
}
