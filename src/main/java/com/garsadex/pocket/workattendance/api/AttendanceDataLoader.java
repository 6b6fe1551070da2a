package com.garsadex.pocket.workattendance.api;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.data.AttendResult;
import com.garsadex.pocket.workattendance.data.AttendanceData;
import com.garsadex.pocket.workattendance.model.AttendanceRecord;
import com.garsadex.pocket.workattendance.net.RequestType;
import com.garsadex.pocket.workattendance.pojo.AttendType;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendInfo;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;
import com.garsadex.pocket.workattendance.twiceattend.TwiceAttendInfoStorage;
import com.garsadex.pocket.workattendance.twiceattend.TwiceAttendItemDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 考勤数据的读取. 这里是从本地库读的部分 (当天的考勤, 当前要打的那次卡, 待办, 本地的考勤规则);
 * 向服务器请求的部分 (签到, 统计, 报表, 设置, 同步) 尚未写 (考勤的协议号不在 ProtocolCodes 里).
 */
public class AttendanceDataLoader {

    private static final String TAG = AttendanceDataLoader.class.getSimpleName();

    /** 最近一次读出的当天考勤 */
    private static volatile AttendanceData cachedToday;

    /** 按服务器时间的今天零点 */
    private static long today() {
        return TimeUtils.getDayStart(System.currentTimeMillis() + ApplicationUtils.getServerTimeOffset());
    }

    private static TwiceAttendItem findItem(long date) {
        try {
            return new TwiceAttendItemDao().findUnOverByData(date);
        } catch (Exception e) {
            AppLogger.error(TAG, "find attendance of " + date, e);
            return null;
        }
    }

    /** 今天的考勤 (没有为 null), 同时记下供 loadCachedData 用 */
    public static AttendanceData loadToday() {
        AttendanceData data = AttendanceData.create(findItem(today()));
        cachedToday = data;
        return data;
    }

    public static AttendanceData loadCachedData() {
        AttendanceData data = cachedToday;
        return data != null ? data : loadToday();
    }

    /** 本地数据变了 (同步后), 重读今天的考勤 */
    public static void reload() {
        loadToday();
    }

    /** 打卡结果变了 (自动签到后), 重读今天的考勤 */
    public static void updateData() {
        loadToday();
    }

    /**
     * 本地的考勤规则, 按 serverId 从大到小, 从 offset 以下取 count 条 (offset 为 0 从头);
     * 在后台读, 结果 (AttendanceRecord 列表) 交给 callback.
     */
    public static void queryLocal(final long offset, final int count, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback.CallbackInfo<AttendanceRecord> info = new Callback.CallbackInfo<AttendanceRecord>();
                ArrayList<AttendanceRecord> records = new ArrayList<AttendanceRecord>();
                try {
                    for (TwiceAttendInfo attendInfo : new TwiceAttendInfoStorage().queryPage(offset, count)) {
                        AttendanceRecord record = AttendanceRecord.fromInfo(attendInfo, true);
                        if (record != null) {
                            records.add(record);
                        }
                    }
                    info.dataList = records;
                } catch (Exception e) {
                    AppLogger.error(TAG, "query local attendance", e);
                    info.error = true;
                }
                if (callback != null) {
                    callback.deliver(info);
                }
            }
        }).start();
    }

    /**
     * 考勤同步请求要带的本地版本: first 建立的规则, second 可查看的规则, third 打卡记录, fourth 加班记录.
     * SYNC_MANAGER 只带建立的规则, SYNC_LOOK 只带可查看的规则, SYNC_SIGN 全带.
     */
    public static void loadSyncVersions(List<IdVersion> first, List<IdVersion> second, List<IdVersion> third,
                                        List<IdVersion> fourth, RequestType type) {
        try {
            List<IdVersion> rules = new TwiceAttendInfoStorage().listVersions();
            if (type != RequestType.SYNC_LOOK && rules != null) {
                first.addAll(rules);
            }
            if (type != RequestType.SYNC_MANAGER && rules != null) {
                second.addAll(rules);
            }
            if (type == RequestType.SYNC_SIGN || type == null) {
                TwiceAttendItemDao dao = new TwiceAttendItemDao();
                List<IdVersion> signs = dao.listUnsyncedVersions();
                if (signs != null) {
                    third.addAll(signs);
                }
                List<IdVersion> overtime = dao.listOverTimeVersions();
                if (overtime != null) {
                    fourth.addAll(overtime);
                }
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "load sync versions", e);
        }
    }

    /** date (当天零点) 当前要打的那次卡 */
    public static AttendResult loadAttendance(long date) {
        return toResult(findItem(date));
    }

    public static AttendResult loadDayResult(long date) {
        return loadAttendance(date);
    }

    public static AttendResult load(long date) {
        return loadAttendance(date);
    }

    public static AttendResult loadAttendResult(long date) {
        return loadAttendance(date);
    }

    /** 上班卡到了可打的时间还没打 (未迟到) 时为 data, 否则 null */
    public static AttendanceData getClockIn(AttendanceData data) {
        return pending(data, AttendType.B_WORK, false);
    }

    /** 上班卡已过迟到时间还没打时为 data */
    public static AttendanceData getClockInLate(AttendanceData data) {
        return pending(data, AttendType.B_WORK, true);
    }

    /** 下班卡到了可打的时间还没打时为 data */
    public static AttendanceData getClockOut(AttendanceData data) {
        return pending(data, AttendType.E_WORK, false);
    }

    /** 下班卡过了截止时间还没打时为 data */
    public static AttendanceData getClockOutLate(AttendanceData data) {
        return pending(data, AttendType.E_WORK, true);
    }

    /**
     * 有一次 type 的卡没打: late 为 false 时在 [开始, 迟到) 内, 为 true 时已过迟到时间.
     * 上班卡的迟到时间为 lateTime, 下班卡为 endTime.
     */
    private static AttendanceData pending(AttendanceData data, AttendType type, boolean late) {
        if (data == null) {
            return null;
        }
        long now = System.currentTimeMillis() + ApplicationUtils.getServerTimeOffset();
        for (AttendanceData.SignInVo vo : data.signInVos) {
            if (vo == null || !vo.valid || vo.rule == null || vo.rule.twiceType != type) {
                continue;
            }
            if (vo.record != null && (vo.record.signTime > 0 || isDone(vo.record.status))) {
                continue;
            }
            long deadline = type == AttendType.B_WORK ? vo.rule.lateTime : vo.rule.endTime;
            if (late ? now >= deadline : (now >= vo.rule.beginTime && now < deadline)) {
                return data;
            }
        }
        return null;
    }

    /** 今天有自动签到异常还没写原因时为今天的考勤 (草稿), 否则 null */
    public static AttendanceData getDraft() {
        AttendanceData data = loadCachedData();
        if (data != null) {
            for (AttendanceData.SignInVo vo : data.signInVos) {
                if (vo != null && vo.record != null
                        && vo.record.status == TwiceAttendItem.AttendResultStatue.WA_AUTO_SIGN_EXCEPTION_NO_REASON) {
                    return data;
                }
            }
        }
        return null;
    }

    private static boolean isDone(TwiceAttendItem.AttendResultStatue status) {
        return status == TwiceAttendItem.AttendResultStatue.WA_SIGN_SUCCESS
                || status == TwiceAttendItem.AttendResultStatue.WA_SIGN_EXCEPTION
                || status == TwiceAttendItem.AttendResultStatue.WA_INVALID
                || status == TwiceAttendItem.AttendResultStatue.WA_AUTO_SIGN_EXCEPTION_NO_REASON;
    }

    private static TwiceAttendItem.AttendResult resultOf(TwiceAttendItem item, int index) {
        if (item.attendResults != null) {
            for (TwiceAttendItem.AttendResult result : item.attendResults) {
                if (result != null && result.index == index) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * 这天的第一条还没打完的卡 (都打完了取最后一条), 连同考勤地点与整天的上下班时间.
     */
    static AttendResult toResult(TwiceAttendItem item) {
        if (item == null) {
            return null;
        }
        List<TwiceAttendItem.AttendData> rules = new ArrayList<TwiceAttendItem.AttendData>();
        if (item.dataList != null) {
            for (TwiceAttendItem.AttendData rule : item.dataList) {
                if (rule != null) {
                    rules.add(rule);
                }
            }
        }
        Collections.sort(rules);

        AttendResult r = new AttendResult();
        r.id = item.serverId;
        r.address = item.address;
        r.latitude = item.latitude;
        r.longitude = item.longitude;
        r.radius = item.errValue;
        r.positions = item.positionList;
        r.locType = CollectionUtils.isNotEmpty(item.wifiList) ? 1 : 0;
        if (rules.isEmpty()) {
            return r;
        }
        r.signInTime = rules.get(0).beginTime;
        r.signOutTime = rules.get(rules.size() - 1).endTime;

        TwiceAttendItem.AttendData current = null;
        TwiceAttendItem.AttendResult currentResult = null;
        for (TwiceAttendItem.AttendData rule : rules) {
            TwiceAttendItem.AttendResult result = resultOf(item, rule.index);
            current = rule;
            currentResult = result;
            if (result == null || !isDone(result.status)) {
                break;
            }
        }
        r.indexId = current.index;
        r.attendType = current.twiceType;
        r.startTime = current.beginTime;
        r.lateTime = current.lateTime;
        r.endTime = current.endTime;
        r.workTime = current.lateTime;
        r.open = current.isEnable;
        r.status = currentResult == null ? TwiceAttendItem.AttendResultStatue.WA_NOT_START : currentResult.status;
        if (currentResult != null) {
            r.orderId = currentResult.orderId;
            r.time = currentResult.signTime;
        }
        r.signRequired = current.isEnable && !isDone(r.status);
        return r;
    }
}
