/*
 * Converts between a rule's check-in entries (BaseInfo) and the editable time items
 * (RepeatTimeItem), and builds statistics query keys from a numeric detail type. It also formats
 * times, dates, distances and contact text for display, and reads sync state. toItems and
 * toBaseInfos mirror each other: items are matched by their index field rather than list position,
 * with an even index meaning start of work and odd meaning end. Sync helpers keep no state of
 * their own; each call opens a PreferenceStore or reads the application's key-value store.
 */
package com.garsadex.pocket.workattendance.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.protobuf.PB_WaOutType;
import com.garsadex.pocket.protobuf.PB_WaSignBoundType;
import com.garsadex.pocket.protobuf.PB_WaSignRangeType;
import com.garsadex.pocket.protobuf.PB_WaSignResult;
import com.garsadex.pocket.protobuf.PB_WaSignTimeType;
import com.garsadex.pocket.protobuf.PB_WaStatSignKey;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workattendance.constants.AttendanceCategory;
import com.garsadex.pocket.workattendance.pojo.AttendType;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendInfo;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.RepeatTimeItem;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.SignQueryParams;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.TwiceData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 考勤的公共小工具: 时间条目与规则之间的换算, 星期/日期的查找, 统计查询条件, 显示用的文字, 同步状态.
 */
public class AttendanceUtils {

    /**
     * Preference key under which saveErrorCode writes the last sync result in the per-device,
     * per-server store.
     */
    private static final String KEY_ERROR_CODE = "sync_error_code";

    // ---- 时间条目 (RepeatTimeItem) 与规则 (BaseInfo)

    /**
     * 规则里的上下班时间展开成界面的时间条目: 以 template (基础条目) 为底, 规则中有的条目选中并取其时间.
     * 每个 BaseInfo 是一次打卡 (同步所读的 PB_WaBaseInfo: 第 index 次, 上班或下班), 对应条目 index, 时间为其标准时间 lT.
     */
    public static ArrayList<RepeatTimeItem> toItems(List<TwiceAttendInfo.BaseInfo> infos, ArrayList<RepeatTimeItem> template) {
        // Starts from copyItems(template), so items appended below go to the returned list and not
        // to the template list; null infos returns that copy as is.
        ArrayList<RepeatTimeItem> items = copyItems(template);
        if (infos == null) {
            return items;
        }
        for (int i = 0; i < infos.size(); i++) {
            TwiceAttendInfo.BaseInfo info = infos.get(i);
            if (info == null) {
                continue;
            }
            // An info whose index has no template item gets a new item appended at the end, so the
            // result can be longer than the template.
            setItem(items, info.index, info.lT);
        }
        return items;
    }

    private static void setItem(ArrayList<RepeatTimeItem> items, int index, long time) {
        RepeatTimeItem item = getItem(items, index);
        if (item == null) {
            item = new RepeatTimeItem();
            item.index = index;
            // A new item's position is set equal to its index, since it has no template slot of
            // its own.
            item.position = index;
            items.add(item);
        }
        // Both flags are set, so isChecked and hasSelected will count this item.
        item.checkState = 1;
        item.selected = 1;
        item.time = formatTimeOfDay(time);
        item.value = item.time;
    }

    /** 一天一次上下班: 条目 0 与 1 成一对 */
    public static List<TwiceAttendInfo.BaseInfo> toOneTime(ArrayList<RepeatTimeItem> items) {
        return toBaseInfos(items, 1);
    }

    /** 一天两次上下班: 条目 0/1 与 2/3 各成一对 */
    public static List<TwiceAttendInfo.BaseInfo> toTwoTime(ArrayList<RepeatTimeItem> items) {
        return toBaseInfos(items, 2);
    }

    /** 每个选中的条目一次打卡 (同 toItems 所读): index 为条目序号, 偶数上班、奇数下班, 时间为标准时间. */
    private static List<TwiceAttendInfo.BaseInfo> toBaseInfos(ArrayList<RepeatTimeItem> items, int pairs) {
        List<TwiceAttendInfo.BaseInfo> list = new ArrayList<TwiceAttendInfo.BaseInfo>();
        // Only indexes 0 to pairs*2-1 are read; with toOneTime, checked items at index 2 or 3 are
        // dropped.
        for (int i = 0; i < pairs * 2; i++) {
            RepeatTimeItem item = getItem(items, i);
            if (!isChecked(item)) {
                continue;
            }
            TwiceAttendInfo.BaseInfo info = new TwiceAttendInfo.BaseInfo();
            info.index = i;
            // For example, index 3 gives E_WORK and index 2 gives B_WORK.
            info.adType = i % 2 == 0 ? AttendType.B_WORK : AttendType.E_WORK;
            info.adStatus = TwiceAttendInfo.AttendStatus.ENABLE;
            info.lT = TimeUtils.parseTime(item.time);
            // The begin and end bounds equal the standard time, so each entry is a single point
            // rather than a window.
            info.bT = info.lT;
            info.eT = info.lT;
            list.add(info);
        }
        return list;
    }

    private static boolean isChecked(RepeatTimeItem item) {
        // Either flag is enough: checkState 0 with selected 1 still counts as checked.
        return item != null && (item.checkState == 1 || item.selected != 0);
    }

    public static boolean hasSelected(List<RepeatTimeItem> items) {
        if (items != null) {
            for (RepeatTimeItem item : items) {
                if (isChecked(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean sameItems(List<RepeatTimeItem> a, List<RepeatTimeItem> b) {
        if (a == null || b == null) {
            // Null equals an empty list: null vs [] is true, null vs null is true, null vs a
            // one-item list is false.
            return a == b || (a == null ? b.isEmpty() : a.isEmpty());
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            RepeatTimeItem x = a.get(i);
            RepeatTimeItem y = b.get(i);
            // Order matters, and elements are compared with RepeatTimeItem.equals.
            if (x == null ? y != null : !x.equals(y)) {
                return false;
            }
        }
        return true;
    }

    public static ArrayList<RepeatTimeItem> copyItems(List<RepeatTimeItem> items) {
        ArrayList<RepeatTimeItem> list = new ArrayList<RepeatTimeItem>();
        if (items != null) {
            for (RepeatTimeItem item : items) {
                // Null entries stay null, so positions match the source list.
                list.add(item == null ? null : item.copy());
            }
        }
        return list;
    }

    /** 按条目的 index 找 */
    public static RepeatTimeItem getItem(List<RepeatTimeItem> items, int index) {
        if (items != null) {
            for (RepeatTimeItem item : items) {
                // The first item with a matching index wins; later duplicates are never returned.
                if (item != null && item.index == index) {
                    return item;
                }
            }
        }
        return null;
    }

    /** 按列表位置取, 越界为 null */
    public static RepeatTimeItem findItem(List<RepeatTimeItem> items, int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** 选中的打卡时间都有值 */
    public static boolean isValidTimes(List<RepeatTimeItem> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (RepeatTimeItem item : items) {
            if (isChecked(item) && TextUtils.isEmpty(item.time)) {
                return false;
            }
        }
        // Also false when nothing is checked, so an all-unchecked list is invalid even though no
        // time is missing.
        return hasSelected(items);
    }

    public static boolean isEmptyTimes(List<RepeatTimeItem> items) {
        // An unchecked list counts as empty even when its items hold times.
        return !hasSelected(items);
    }

    // ---- 星期/日期

    /** list 中与 data 同一星期的那天 (周循环) */
    public static TwiceData findData(TwiceData data, List<TwiceData> list) {
        if (data == null || list == null) {
            return null;
        }
        // Matching is by weekday only; the first entry with that weekday is returned and its date
        // is ignored.
        int weekDay = data.getWeekDay();
        for (TwiceData d : list) {
            if (d != null && d.getWeekDay() == weekDay) {
                return d;
            }
        }
        return null;
    }

    /** 早于今天 */
    public static boolean isExpired(long time) {
        // Compares with the start of the current day, so a time earlier today is not expired.
        return time < TimeUtils.getDayStart(System.currentTimeMillis());
    }

    // ---- 统计查询

    /**
     * 明细类型: 0-3 上班的正常/迟到/范围外/未签到, 4-7 下班的正常/早退/范围外/未签到, 9/10 上/下班未绑定设备.
     */
    public static SignQueryParams getSignQueryParams(int signType) {
        // Codes 0 to 3 and 9 are start of work; every other code, including 10, is end of work.
        boolean begin = signType < 4 || signType == 9;
        PB_WaStatSignKey key = new PB_WaStatSignKey();
        // Codes 9 and 10 go to case -1 before the modulo; otherwise 9 % 4 = 1 would pick the late
        // branch. Example: code 5 gives begin false and 5 % 4 = 1, so WA_TIME_EARLY. Code 3 or 7
        // falls to default and leaves the key unset.
        switch (signType == 9 || signType == 10 ? -1 : signType % 4) {
            case 0:
                key.time_type = PB_WaSignTimeType.WA_TIME_ON;
                key.range_type = PB_WaSignRangeType.WA_RANGE_TYPE_IN;
                break;
            case 1:
                key.time_type = begin ? PB_WaSignTimeType.WA_TIME_LATE : PB_WaSignTimeType.WA_TIME_EARLY;
                break;
            case 2:
                key.range_type = PB_WaSignRangeType.WA_RANGE_TYPE_OUT;
                break;
            case -1:
                key.bound_type = PB_WaSignBoundType.WA_BOUND_INVALID;
                break;
            default:
                break;
        }
        return new SignQueryParams(begin ? PB_WaType.WA_BEGIN_WORK : PB_WaType.WA_END_WORK, key);
    }

    public static TwiceAttendItem.AttendResultStatue toStatus(PB_WaSignResult result) {
        if (result == null) {
            return null;
        }
        try {
            // Mapping is by constant name; a result name with no matching AttendResultStatue
            // constant gives null rather than throwing.
            return TwiceAttendItem.AttendResultStatue.valueOf(result.name());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- 外勤类别

    public static AttendanceCategory parseOutSideMode(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            // An unknown name gives null, as an empty or null name does.
            return AttendanceCategory.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static PB_WaOutType toOutType(AttendanceCategory category) {
        if (category == null) {
            return null;
        }
        // Only these three categories have an out type; any other gives null.
        switch (category) {
            case FIELD_PERSONNEL:
                return PB_WaOutType.WA_OUT_FIELD_PERSONNEL;
            case BUSINESS_TRAVEL:
                return PB_WaOutType.WA_OUT_BUSINESS_TRAVEL;
            case OTHER:
                return PB_WaOutType.WA_OUT_OTHER;
            default:
                return null;
        }
    }

    // ---- 显示

    public static String formatDuration(long millis, Context context) {
        return TimeUtils.formatDuration(context, millis);
    }

    /** 秒换成毫秒; 一天之内的值当作今天的时刻 */
    public static long normalizeTime(long time) {
        // Values in (0, DAY) are offsets added to today's start; zero, negatives and larger values
        // go through TimeUtils.toMillis.
        if (time > 0 && time < TimeUtils.DAY) {
            return TimeUtils.getDayStart(System.currentTimeMillis()) + time;
        }
        return TimeUtils.toMillis(time);
    }

    /** 当天零点起的毫秒数 */
    public static long toTimeOfDay(long time) {
        // Uses the default time zone and drops milliseconds. Example: 13:05:30 gives
        // ((13*60+5)*60+30)*1000 = 47130000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeUtils.toMillis(time));
        return ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60L
                + calendar.get(Calendar.SECOND)) * 1000L;
    }

    private static String formatTimeOfDay(long millis) {
        long minutes = millis / TimeUtils.MINUTE;
        // The hour wraps past a day: 1530 minutes gives 25 % 24 = 1 and 30, so "01:30".
        return String.format("%02d:%02d", (minutes / 60) % 24, minutes % 60);
    }

    /** "9:0" 之类写成 "09:00" */
    public static String formatTime(String hm) {
        int minutes = TimeUtils.toComparableTime(hm);
        // A negative value from toComparableTime means the text could not be read, so it is
        // returned unchanged.
        return minutes < 0 ? hm : formatTimeOfDay(minutes * TimeUtils.MINUTE);
    }

    /** 某月某日; 也认 yyyyMMdd 形式的日期 */
    public static String formatDate(long time) {
        // Numbers strictly between 19000000 and 100000000 are read as eight-digit yyyyMMdd dates
        // and converted before formatting.
        if (time > 19000000 && time < 100000000) {
            time = TimeUtils.toMillis((int) time);
        }
        return TimeUtils.formatTime(TimeUtils.toMillis(time), TimeUtils.PATTERN_MONTH_DAY_SHORT_CN);
    }

    /** 米, 上千米用公里 */
    public static String formatDistance(long meters) {
        if (meters >= 1000) {
            // For example, 1500 gives "1.5公里" and 999 gives "999米"; the decimal separator follows
            // the default locale.
            return String.format("%.1f公里", meters / 1000f);
        }
        return meters + "米";
    }

    public static String getDepartmentName(Contact contact) {
        // Never returns null, so callers can join it directly.
        return contact == null || contact.department == null ? "" : contact.department;
    }

    public static String getPostName(Contact contact) {
        return contact == null || contact.post == null ? "" : contact.post;
    }

    /** 部门 职务 */
    public static String getDeptPost(Contact contact) {
        String dept = getDepartmentName(contact);
        String post = getPostName(contact);
        if (TextUtils.isEmpty(dept)) {
            return post;
        }
        // Joins with one space and skips an empty part; if both are empty the result is "".
        return TextUtils.isEmpty(post) ? dept : dept + " " + post;
    }

    /** 未激活 (从没登录过) 的人头像变淡 */
    public static void applyHeadTag(ImageView headIcon, Contact contact) {
        if (headIcon == null || contact == null) {
            return;
        }
        // Any activeTime above zero shows full opacity; zero or less shows half.
        headIcon.setAlpha(contact.activeTime > 0 ? 1f : 0.5f);
    }

    // ---- 同步状态 (与自动签到配置同一个文件)

    private static PreferenceStore store() {
        // The file name includes the device id and server id, so a different id pair reads and
        // writes a separate store.
        String spkey = "twiceattend_data" + ApplicationUtils.getDid() + "_" + ApplicationUtils.getServerId();
        return new PreferenceStore(MoaApplication.getInstance2(), spkey);
    }

    /** 同步结果: 0 为成功, 负数为服务器的错误码 */
    public static void saveErrorCode(long code) {
        store().putLong(KEY_ERROR_CODE, code);
    }

    private static long getErrorCode() {
        try {
            // A read failure is reported as 0, the same value as a successful sync.
            return store().getLong(KEY_ERROR_CODE, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /** 服务器说客户端版本太旧, 要升级才能用考勤 */
    public static boolean needsUpdate() {
        // A missing code reads as 0, so this is false until a sync stores exactly
        // ATTENDANCE_OLD_VERSION.
        return getErrorCode() == ErrorCodes.ATTENDANCE_OLD_VERSION;
    }

    /** 同步成功时 AttendanceSyncHandler 记下 wrk_sync_time */
    private static long getSyncTime() {
        try {
            // A read failure gives 0, so isSynced and hasSyncedToday both return false.
            return MoaApplication.getInstance2().getKvStore().getLong("wrk_sync_time");
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isSynced() {
        return getSyncTime() > 0;
    }

    public static boolean hasSyncedToday() {
        // True when the last sync is at or after the start of the current day.
        return getSyncTime() >= TimeUtils.getDayStart(System.currentTimeMillis());
    }

    /** 自动签到的总开关、个人开关与设备绑定都满足 */
    public static boolean isEnabled() {
        // The result is exactly AutoSignConfig.isTotalAutoSignOn(); nothing else is checked here.
        return AutoSignConfig.isTotalAutoSignOn();
    }
}
