package com.garsadex.pocket.workattendance.wedgit.commonUtil;

/**
 * 考勤在内存里的状态: 同步结果里的开关 (自动签到, 加班, 打卡时限, 允许打卡) 与加载考勤规则时
 * 得出的当天情况 (是否建过/关联了考勤, 是否休息日, 定位方式, 是否有应用设置).
 * 换账号时 clear, 升级数据库时 clearCache.
 */
public class AttendanceCacheManager {

    private static final AttendanceCacheManager INSTANCE = new AttendanceCacheManager();

    /** 当前用户建过考勤 */
    public boolean hasCreated;
    /** 当前用户有关联的考勤 */
    public boolean hasRelated;
    /** 今天不是工作日 */
    public boolean nonWorkday;
    /** 定位方式: 0 位置, 1 Wi-Fi */
    public int locationType;
    /** 有考勤的应用设置 */
    public boolean hasAppSetting;
    /** 进过加班打卡 */
    public boolean overtimeEntered;
    public boolean autoSignEnabled;
    public boolean overTimeEnabled;
    public long signTimeLimit;
    public boolean enableSign = true;
    /** 当前处于加班时段 */
    public boolean overTime;

    private AttendanceCacheManager() {
    }

    public static AttendanceCacheManager getInstance() {
        return INSTANCE;
    }

    /** 换账号: 全部回到初值 */
    public synchronized void clear() {
        hasCreated = false;
        hasRelated = false;
        nonWorkday = false;
        locationType = 0;
        hasAppSetting = false;
        overtimeEntered = false;
        autoSignEnabled = false;
        overTimeEnabled = false;
        signTimeLimit = 0;
        enableSign = true;
        overTime = false;
    }
}
