/*
 * Turns local attendance tables and server replies into the objects the attendance screens use.
 * Local reads go through TwiceAttendItemDao and TwiceAttendInfoStorage on the calling thread,
 * except queryLocal, which starts its own thread. loadToday stores its result in the shared
 * cachedToday, which loadCachedData and getDraft reuse. Each server method builds a wire request,
 * sends it through call on a new thread started by async, and maps the reply, reading null fields
 * as 0 or empty. It then hands data and error state together to the callback, so callbacks run on
 * that background thread. Signing also updates the server time offset that today and pending read,
 * and syncs before answering.
 */
package com.garsadex.pocket.workattendance.api;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.message.MsgItemVo;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.*;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.workattendance.net.AttendanceRemind;
import com.garsadex.pocket.workattendance.net.AttendanceResponse;
import com.garsadex.pocket.workattendance.net.AttendanceRequest;
import com.garsadex.pocket.workattendance.net.AttendanceSettings;
import com.garsadex.pocket.workattendance.net.AutoLocResult;
import com.garsadex.pocket.workattendance.net.ChooseGroupData;
import com.garsadex.pocket.workattendance.net.DateSumResult;
import com.garsadex.pocket.workattendance.net.GetExtraStatDetailRsp;
import com.garsadex.pocket.workattendance.net.OverTimeSummary;
import com.garsadex.pocket.workattendance.net.SignInRequest;
import com.garsadex.pocket.workattendance.net.SignInResult;
import com.garsadex.pocket.workattendance.net.SignRecordList;
import com.garsadex.pocket.workattendance.net.WaPersonReportRsp;
import com.garsadex.pocket.workattendance.net.WaPersonReportSubsRsp;
import com.garsadex.pocket.workattendance.net.PersonReportTypeData;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.workattendance.net.WaStatus;
import com.garsadex.pocket.workattendance.net.WaUserSetting;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.pocket.workattendance.pojo.AttachmentList;
import com.garsadex.pocket.workattendance.pojo.BoundInfo;
import com.garsadex.pocket.workattendance.pojo.TimedWaData;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.pocket.workattendance.pojo.WaSignResult;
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
import com.garsadex.pocket.workattendance.sync.AttendanceSyncHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 考勤数据的读取. 从本地库读的部分 (当天的考勤, 当前要打的那次卡, 待办, 本地的考勤规则), 以及向服务器请求的
 * 部分 (签到, 统计, 报表, 设置, 同步; 协议号见 AttendanceRequest). 带回调的请求在后台线程上发出, 回调也在那里.
 */
public class AttendanceDataLoader {

    /**
     * Used both as the log tag and as the name of every thread that async starts.
     */
    private static final String TAG = AttendanceDataLoader.class.getSimpleName();

    /** 最近一次读出的当天考勤 */
    private static volatile AttendanceData cachedToday;

    /** 按服务器时间的今天零点 */
    private static long today() {
        // Adds the server time offset before taking the day start, so near midnight the day can
        // differ from the device's: with an offset of +60000 ms, a device time 30 s before
        // midnight already gives the next day's start.
        return TimeUtils.getDayStart(System.currentTimeMillis() + ApplicationUtils.getServerTimeOffset());
    }

    private static TwiceAttendItem findItem(long date) {
        // Any database error is logged and read as no attendance for that day, so callers only
        // ever see an item or null.
        try {
            return new TwiceAttendItemDao().findUnOverByData(date);
        } catch (Exception e) {
            AppLogger.error(TAG, "find attendance of " + date, e);
            return null;
        }
    }

    /** 今天的考勤 (没有为 null), 同时记下供 loadCachedData 用; 记下当前用户是否建过考勤 (本地存的规则), 是否有应用设置 */
    public static AttendanceData loadToday() {
        AttendanceData data = AttendanceData.create(findItem(today()));
        // The result is cached even when it is null; since loadCachedData reloads on null, a day
        // without attendance is read from the database again on every such call.
        cachedToday = data;
        // created starts false, and |= keeps it true once any stored rule was created by the
        // current user; with no stored rules it stays false.
        boolean created = false;
        try {
            for (TwiceAttendInfo rule : new TwiceAttendInfoStorage().queryAll()) {
                // equals is called on the current user's id, so a rule with a null createdBy
                // simply does not match.
                created |= MoaApplication.getInstance2().getCurrentUserIdString().equals(rule.createdBy);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "query created attendances", e);
        }
        // Set even after a failed query, then holding whatever matches were found before the
        // error.
        com.garsadex.pocket.workattendance.wedgit.commonUtil.AttendanceCacheManager.getInstance().hasCreated = created;
        // a day's attendance has its reminders and 自动签到 (SettingAPPActivity loads them only then)
        com.garsadex.pocket.workattendance.wedgit.commonUtil.AttendanceCacheManager.getInstance().hasAppSetting = data != null;
        return data;
    }

    public static AttendanceData loadCachedData() {
        AttendanceData data = cachedToday;
        // Returns the last loadToday result and reads the database again only while nothing, or
        // null, was stored.
        return data != null ? data : loadToday();
    }

    /**
     * 本地的考勤规则, 按 serverId 从大到小, 从 offset 以下取 count 条 (offset 为 0 从头);
     * 在后台读, 结果 (AttendanceRecord 列表) 交给 callback.
     */
    public static void queryLocal(final long offset, final int count, final Callback callback) {
        // Each query starts its own thread; the callback runs on that thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback.CallbackInfo<AttendanceRecord> info = new Callback.CallbackInfo<AttendanceRecord>();
                ArrayList<AttendanceRecord> records = new ArrayList<AttendanceRecord>();
                try {
                    // loadAttendanceRecords reads every rule in one page by passing
                    // Integer.MAX_VALUE as count.
                    for (TwiceAttendInfo attendInfo : new TwiceAttendInfoStorage().queryPage(offset, count)) {
                        // Rules for which fromInfo gives null are left out, so a page can hold
                        // fewer than count records.
                        AttendanceRecord record = AttendanceRecord.fromInfo(attendInfo, true);
                        if (record != null) {
                            records.add(record);
                        }
                    }
                    // dataList is set only when the whole query succeeded; on an exception it
                    // stays unset, and error is true instead.
                    info.dataList = records;
                } catch (Exception e) {
                    AppLogger.error(TAG, "query local attendance", e);
                    info.error = true;
                }
                // With a null callback the query still runs, and its result is dropped.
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
            // The rule versions are read once and shared by the first two lists.
            List<IdVersion> rules = new TwiceAttendInfoStorage().listVersions();
            // Rules go to first unless the type is SYNC_LOOK, and to second unless it is
            // SYNC_MANAGER: SYNC_SIGN and null fill both, SYNC_MANAGER fills only first, SYNC_LOOK
            // only second, and any other type fills both as well.
            if (type != RequestType.SYNC_LOOK && rules != null) {
                first.addAll(rules);
            }
            if (type != RequestType.SYNC_MANAGER && rules != null) {
                second.addAll(rules);
            }
            // Sign and overtime versions are read only for SYNC_SIGN or a null type, the full
            // sync.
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
            // An error part way through leaves the lists filled as far as they got; syncNow still
            // sends them.
            AppLogger.error(TAG, "load sync versions", e);
        }
    }

    /** date (当天零点) 当前要打的那次卡 */
    public static AttendResult loadAttendance(long date) {
        // Reads on the calling thread; the result is null when that day has no item.
        return toResult(findItem(date));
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
        // Null data, e.g. from loadToday on a day without attendance, means nothing is pending.
        if (data == null) {
            return null;
        }
        // Server-corrected now, on the same clock that today() uses.
        long now = System.currentTimeMillis() + ApplicationUtils.getServerTimeOffset();
        for (AttendanceData.SignInVo vo : data.signInVos) {
            // Only valid slots of the requested type that have a rule are checked; null entries
            // are skipped.
            if (vo == null || !vo.valid || vo.rule == null || vo.rule.twiceType != type) {
                continue;
            }
            // A slot counts as signed when its record has a positive signTime or a status that
            // isDone accepts; a slot with no record is still open.
            if (vo.record != null && (vo.record.signTime > 0 || isDone(vo.record.status))) {
                continue;
            }
            long deadline = type == AttendType.B_WORK ? vo.rule.lateTime : vo.rule.endTime;
            // With beginTime 8:00 and lateTime 9:00 on a B_WORK slot, at 8:30 the on-time check
            // returns data, at 9:10 only the late check does, and at 7:50 neither; the deadline
            // itself already counts as late.
            if (late ? now >= deadline : (now >= vo.rule.beginTime && now < deadline)) {
                // The whole data is returned for the first matching slot; which slot matched is
                // not reported.
                return data;
            }
        }
        return null;
    }

    /** 今天有自动签到异常还没写原因时为今天的考勤 (草稿), 否则 null */
    public static AttendanceData getDraft() {
        // Reads the cache, so the answer reflects the last loadToday, which may be older than the
        // database.
        AttendanceData data = loadCachedData();
        if (data != null) {
            for (AttendanceData.SignInVo vo : data.signInVos) {
                // Only WA_AUTO_SIGN_EXCEPTION_NO_REASON marks a draft; other exception states do
                // not.
                if (vo != null && vo.record != null
                        && vo.record.status == TwiceAttendItem.AttendResultStatue.WA_AUTO_SIGN_EXCEPTION_NO_REASON) {
                    return data;
                }
            }
        }
        return null;
    }

    private static boolean isDone(TwiceAttendItem.AttendResultStatue status) {
        // These statuses count as finished; WA_NOT_START and any status not listed leave a slot
        // open, and a draft also counts as finished here.
        return status == TwiceAttendItem.AttendResultStatue.WA_SIGN_SUCCESS
                || status == TwiceAttendItem.AttendResultStatue.WA_SIGN_EXCEPTION
                || status == TwiceAttendItem.AttendResultStatue.WA_INVALID
                || status == TwiceAttendItem.AttendResultStatue.WA_AUTO_SIGN_EXCEPTION_NO_REASON;
    }

    private static TwiceAttendItem.AttendResult resultOf(TwiceAttendItem item, int index) {
        // Linear search for the first result with the slot's index; null when there is none or the
        // list itself is null.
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
            // No item means no result: the caller receives null rather than an empty AttendResult.
            return null;
        }
        List<TwiceAttendItem.AttendData> rules = new ArrayList<TwiceAttendItem.AttendData>();
        if (item.dataList != null) {
            for (TwiceAttendItem.AttendData rule : item.dataList) {
                if (rule != null) {
                    // Null slots are dropped before sorting, so the comparator never sees them.
                    rules.add(rule);
                }
            }
        }
        Collections.sort(rules, Collections.<TwiceAttendItem.AttendData>reverseOrder()); // compareTo puts the last slot first

        AttendResult r = new AttendResult();
        r.id = item.serverId;
        r.address = item.address;
        r.latitude = item.latitude;
        r.longitude = item.longitude;
        r.radius = item.errValue;
        r.positions = item.positionList;
        // Any Wi-Fi entry makes locType 1, otherwise it is 0; checkAutoLocation passes it on.
        r.locType = CollectionUtils.isNotEmpty(item.wifiList) ? 1 : 0;
        if (rules.isEmpty()) {
            // Without slots only the id and place fields are set; times, index and status keep
            // their defaults.
            return r;
        }
        // After the sort, signInTime is the first slot's begin and signOutTime the last slot's
        // end, spanning the whole day.
        r.signInTime = rules.get(0).beginTime;
        r.signOutTime = rules.get(rules.size() - 1).endTime;

        TwiceAttendItem.AttendData current = null;
        TwiceAttendItem.AttendResult currentResult = null;
        // Walks the slots in sorted order and stops at the first one with no result or an
        // unfinished one; if all are finished, the loop ends with current at the last slot. E.g.
        // slot 1 signed and slot 2 without a result gives slot 2 with WA_NOT_START.
        for (TwiceAttendItem.AttendData rule : rules) {
            TwiceAttendItem.AttendResult result = resultOf(item, rule.index);
            // current and currentResult are updated before the break check, so they hold the slot
            // where the loop stopped.
            current = rule;
            currentResult = result;
            if (result == null || !isDone(result.status)) {
                break;
            }
        }
        // rules is not empty here, so the loop ran at least once and current is set.
        r.indexId = current.index;
        r.attendType = current.twiceType;
        r.startTime = current.beginTime;
        r.lateTime = current.lateTime;
        r.endTime = current.endTime;
        // workTime carries the same value as lateTime.
        r.workTime = current.lateTime;
        r.open = current.isEnable;
        // A slot without a result reports WA_NOT_START.
        r.status = currentResult == null ? TwiceAttendItem.AttendResultStatue.WA_NOT_START : currentResult.status;
        if (currentResult != null) {
            r.orderId = currentResult.orderId;
            r.time = currentResult.signTime;
        }
        // signRequired is true only for an enabled slot that is not yet finished;
        // checkAutoLocation decides from it whether auto-sign locates first.
        r.signRequired = current.isEnable && !isDone(r.status);
        return r;
    }

    // ---- server calls ----

    /** Runs a request off the calling thread; callbacks are called on that thread. */
    private static void async(Runnable task) {
        // Each request gets a new thread named TAG, and its callbacks run on that thread.
        new Thread(task, TAG).start();
    }

    private static <T extends com.squareup.wire.Message> Callback.CallbackInfo<T> call(
            com.squareup.wire.Message req, int code, Class<T> type) {
        // Blocks until the reply arrives or the call fails; the returned info carries error,
        // errorCode and the reply parsed as type.
        return AttendanceRequest.call(req, code, type);
    }

    /**
     * Most callback-based server methods end here with their mapped data; sync reports through
     * CallbackUtils, and the bound-phone calls use loadResult.
     */
    private static void deliver(Callback callback, Callback.CallbackInfo<?> info, Object data) {
        AttendanceRequest.deliver(callback, info, data);
    }

    private static <T> void loadResult(LoadCallback<T> callback, Callback.CallbackInfo<?> info, T value) {
        // A null callback leaves the result unused; the request has already been sent.
        if (callback == null) {
            return;
        }
        if (info.error) {
            // Errors pass only the code; the tip is always empty.
            callback.onError(info.errorCode, "");
        } else {
            callback.onSuccess(value);
        }
    }

    private static List<Long> list(Long... values) {
        // Null values are dropped; list(date) with a primitive long always yields exactly one
        // element.
        List<Long> list = new ArrayList<Long>();
        for (Long v : values) {
            if (v != null) {
                list.add(v);
            }
        }
        return list;
    }

    /** 同步考勤 (type 为要同步的部分, null 全部), 结果交给 handler. */
    public static void sync(final Callback handler, final RequestType type) {
        async(new Runnable() {
            @Override
            public void run() {
                // syncNow runs on the async thread, so the handler hears back there.
                syncNow(handler, type);
            }
        });
    }

    /**
     * Runs on the current thread; signNow calls it directly so that the sync finishes before the
     * sign is delivered.
     */
    private static void syncNow(Callback handler, RequestType type) {
        List<IdVersion> first = new ArrayList<IdVersion>();
        List<IdVersion> second = new ArrayList<IdVersion>();
        List<IdVersion> third = new ArrayList<IdVersion>();
        List<IdVersion> fourth = new ArrayList<IdVersion>();
        // The four lists are filled from the local versions for the given type before the request
        // is built from them.
        loadSyncVersions(first, second, third, fourth, type);
        Callback.CallbackInfo<PB_WaSyncRsp> info = call(
                AttendanceRequest.buildSyncRequest(first, second, third, fourth, type), ProtocolCodes.WA_SYNC,
                PB_WaSyncRsp.class);
        if (info.error) {
            // On error only the error code reaches the handler; on success
            // AttendanceRequest.handleSyncResponse gets the parsed reply.
            CallbackUtils.errorCallback(handler, info.errorCode);
        } else {
            AttendanceRequest.handleSyncResponse(info.data, handler);
        }
    }

    /** 规则 id 的考勤日期, date 之前 count 天 (0 从头): data 为 AttendanceResponse (日期与加班的日期). */
    public static void load(final long id, final long date, final int count, final boolean deleted, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaSyncDateListReq req = new PB_WaSyncDateListReq();
                req.id = id;
                req.date = date;
                req.count = count;
                req.deleted = deleted;
                Callback.CallbackInfo<PB_WaSyncDateListRsp> info = call(req, AttendanceRequest.WA_SYNC_DATE_LIST,
                        PB_WaSyncDateListRsp.class);
                AttendanceResponse response = new AttendanceResponse();
                // dates is never null and is an empty list when the call failed or the reply had
                // none; overtimeDates stays null in those cases.
                response.dates = info.data == null || info.data.dates == null ? new ArrayList<Long>() : info.data.dates;
                response.overtimeDates = info.data == null ? null : info.data.extra_dates;
                // The response is delivered even on error, together with the call's error state.
                deliver(callback, info, response);
            }
        });
    }

    private static ArrayList<AttendanceRecord> toRecords(List<PB_WaInfo> infos) {
        ArrayList<AttendanceRecord> records = new ArrayList<AttendanceRecord>();
        // Rules that fromInfo rejects are dropped, as in queryLocal.
        for (TwiceAttendInfo info : AttendanceRequest.toInfos(infos)) {
            AttendanceRecord record = AttendanceRecord.fromInfo(info, true);
            if (record != null) {
                records.add(record);
            }
        }
        return records;
    }

    /** 服务器上的考勤规则, 从 offset (上一页最后的 id, 0 从头) 起 count 条: dataList 为 AttendanceRecord. */
    public static BackgroundTask<Void, Void, Void> syncFromServer(final long offset, final int count,
                                                                final RequestType type, final Callback callback) {
        // Returned already started, so the caller can cancel it; cancelling only stops the
        // delivery, since isCancelled is checked after the request has returned.
        BackgroundTask<Void, Void, Void> task = new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                PB_WaGetListReq req = new PB_WaGetListReq();
                // The page cursor is the last rule id of the previous page, not a count of rules.
                req.last_id = offset;
                req.count = count;
                Callback.CallbackInfo<PB_WaGetListRsp> info = call(req, AttendanceRequest.WA_GET_LIST, PB_WaGetListRsp.class);
                if (!isCancelled()) {
                    // A reply without data still delivers an empty list.
                    deliver(callback, info, info.data == null ? new ArrayList<AttendanceRecord>() : toRecords(info.data.wa_infos));
                }
                return null;
            }
        };
        task.execute();
        return task;
    }

    /** 本地的全部考勤规则: dataList 为 AttendanceRecord. */
    public static void loadAttendanceRecords(Callback callback) {
        // Integer.MAX_VALUE as count reads every local rule in one page.
        queryLocal(0, Integer.MAX_VALUE, callback);
    }

    public static void create(final TwiceAttendInfo attendInfo, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaCreateReq req = new PB_WaCreateReq();
                // toPb of a null attendInfo gives an empty PB_WaInfo, so the request is still
                // sent.
                req.wa_info = toPb(attendInfo);
                Callback.CallbackInfo<PB_WaCreateRsp> info = call(req, AttendanceRequest.WA_CREATE, PB_WaCreateRsp.class);
                // The callback gets the new rule's server id from the reply, or null when there is
                // no reply.
                deliver(callback, info, info.data == null ? null : info.data.id);
            }
        });
    }

    public static void modify(final TwiceAttendInfo attendInfo, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaModifyReq req = new PB_WaModifyReq();
                req.wa_info = toPb(attendInfo);
                Callback.CallbackInfo<PB_WaModifyRsp> info = call(req, AttendanceRequest.WA_MODIFY, PB_WaModifyRsp.class);
                // As for create: the id from the reply, or null.
                deliver(callback, info, info.data == null ? null : info.data.id);
            }
        });
    }

    public static void deleteByIds(final ArrayList<Long> ids, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaDeleteReq req = new PB_WaDeleteReq();
                req.ids = ids;
                Callback.CallbackInfo<PB_WaDeleteRsp> info = call(req, AttendanceRequest.WA_DELETE, PB_WaDeleteRsp.class);
                // The ids that were sent are delivered back, whatever the reply holds.
                deliver(callback, info, ids);
            }
        });
    }

    /** 已删除的考勤规则 (规则 lastId 与删除时间 lastTime 之后 count 条): data 为 SignRecordList. */
    public static void loadDeletedList(final long lastTime, final long lastId, final int count, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaGetDeleteListReq req = new PB_WaGetDeleteListReq();
                req.last_delete_time = lastTime;
                req.last_id = lastId;
                req.count = count;
                Callback.CallbackInfo<PB_WaGetDeleteListRsp> info = call(req, AttendanceRequest.WA_GET_DELETE_LIST,
                        PB_WaGetDeleteListRsp.class);
                SignRecordList list = new SignRecordList();
                // records starts empty, so a failed call still delivers a list; totalCount then
                // keeps its default.
                list.records = new ArrayList<TimedWaData>();
                if (info.data != null) {
                    list.totalCount = info.data.total_count == null ? 0 : info.data.total_count;
                    if (info.data.delete_infos != null) {
                        for (PB_WaDeleteInfo d : info.data.delete_infos) {
                            // Entries without a rule are skipped, so records can be shorter than
                            // the reply's list.
                            if (d == null || d.wa_info == null) {
                                continue;
                            }
                            TimedWaData data = new TimedWaData();
                            data.detail = AttendanceRecord.fromInfo(AttendanceRequest.toInfo(d.wa_info), true);
                            // A missing delete time reads as 0.
                            data.time = d.delete_time == null ? 0 : d.delete_time;
                            list.records.add(data);
                        }
                    }
                }
                deliver(callback, info, list);
            }
        });
    }

    public static void restoreWorkAttendance(final long id, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaRecoverReq req = new PB_WaRecoverReq();
                req.id = id;
                Callback.CallbackInfo<PB_WaRecoverRsp> info = call(req, AttendanceRequest.WA_RECOVER, PB_WaRecoverRsp.class);
                // The id that was sent is delivered back.
                deliver(callback, info, id);
            }
        });
    }

    /**
     * Builds the wire form of a rule for create and modify.
     */
    private static PB_WaInfo toPb(TwiceAttendInfo info) {
        PB_WaInfo pb = new PB_WaInfo();
        if (info == null) {
            // A null info gives an empty message rather than null.
            return pb;
        }
        pb.id = info.serverId;
        pb.gids = info.gids;
        pb.look_up_pids = info.lookUpPids;
        pb.exclude_pids = info.excludePids;
        // The single position is always set, even when latitude, longitude and address are unset.
        PB_WaPosition position = new PB_WaPosition();
        position.longitude = info.longitude;
        position.latitude = info.latitude;
        position.address = info.address;
        pb.position = position;
        pb.deviation_value = info.errValue;
        pb.location_type = info.locType;
        pb.valid = info.isValid;
        // positions stays unset when the rule has none, rather than becoming an empty list.
        if (info.positions != null) {
            pb.positions = new ArrayList<PB_WaPosition>();
            for (WaPosition p : info.positions) {
                PB_WaPosition item = new PB_WaPosition();
                item.longitude = p.longitude;
                item.latitude = p.latitude;
                item.address = p.address;
                pb.positions.add(item);
            }
        }
        pb.base_infos = toPb(info.baseInfoList);
        // repeat is sent only when the rule has a repeat list; each DayInfo becomes one week-day
        // entry with its own work times.
        if (info.repeatInfoList != null) {
            pb.repeat = new PB_WaRepeat();
            pb.repeat.week_day_times = new ArrayList<PB_WaWeekDayTime>();
            for (TwiceAttendInfo.DayInfo d : info.repeatInfoList) {
                PB_WaWeekDayTime day = new PB_WaWeekDayTime();
                day.day = d.day;
                day.work_times = toPb(d.baseInfoList);
                pb.repeat.week_day_times.add(day);
            }
        }
        return pb;
    }

    private static List<PB_WaBaseInfo> toPb(List<TwiceAttendInfo.BaseInfo> infos) {
        // null in, null out, so missing base infos stay unset in the message.
        if (infos == null) {
            return null;
        }
        List<PB_WaBaseInfo> list = new ArrayList<PB_WaBaseInfo>();
        for (TwiceAttendInfo.BaseInfo b : infos) {
            PB_WaBaseInfo base = new PB_WaBaseInfo();
            base.index = b.index;
            PB_WaTime time = new PB_WaTime();
            time.begin_time = b.bT;
            time.late_time = b.lT;
            time.end_time = b.eT;
            base.time = time;
            // Enum values map by ordinal, so the local enums and PB_WaType and PB_WaStatus must
            // declare their constants in the same order: an adType with ordinal 1 becomes
            // PB_WaType.values()[1].
            base.type = b.adType == null ? null : PB_WaType.values()[b.adType.ordinal()];
            base.status = b.adStatus == null ? null : PB_WaStatus.values()[b.adStatus.ordinal()];
            list.add(base);
        }
        return list;
    }

    // ---- signing ----

    private static PB_WaSignReq toSignReq(SignInRequest request, boolean auto) {
        // Built from the caller's SignInRequest; the same builder serves manual, automatic and
        // reason-written signs.
        PB_WaPersonSign sign = new PB_WaPersonSign();
        // serverId wins when non-zero; 0 falls back to workAttendanceId.
        sign.id = request.serverId != 0 ? request.serverId : request.workAttendanceId;
        sign.index = request.getIndex();
        sign.order_id = request.orderId;
        sign.sign_wa_time = request.time;
        sign.unique_code = request.deviceUid;
        sign.location_type = request.locType;
        // auto is true only on the AutoLocResult path of signIn.
        sign.auto_sign = auto;
        sign.type = request.waType;
        sign.position = request.position;
        sign.out_type = request.outSideType;
        sign.reason = request.attachments;
        // The BSSID is sent as the Wi-Fi identity and the SSID as its name; no Wi-Fi leaves
        // wifi_info unset.
        if (request.wifiInfo != null) {
            PB_WaWifiInfo wifi = new PB_WaWifiInfo();
            wifi.identity = request.wifiInfo.bssid;
            wifi.name = request.wifiInfo.ssid;
            sign.wifi_info = wifi;
        }
        PB_WaSignReq req = new PB_WaSignReq();
        req.person_wa_sign = sign;
        // Each sign carries the app's version name.
        req.client_version = ActivityUtils.getVersionName(MoaApplication.getInstance2());
        return req;
    }

    /**
     * Null numeric fields of the reply read as 0, while rangeType, timeType and boundType are
     * copied as they are.
     */
    private static SignInResult toSignResult(SignInRequest request, PB_WaSignRsp rsp) {
        SignInResult r = new SignInResult();
        // serverId is taken from the request, not from the reply.
        r.serverId = request.serverId;
        // Without a reply, e.g. after a failed call, only serverId is set, and moreAddressList
        // stays null.
        if (rsp != null) {
            r.orderId = rsp.order_id == null ? 0 : rsp.order_id;
            r.setSignResult(rsp.sign_wa_result);
            r.rangeType = rsp.range_type;
            r.timeType = rsp.time_type;
            r.signTime = rsp.sign_wa_time == null ? 0 : rsp.sign_wa_time;
            r.time = rsp.server_current_time == null ? 0 : rsp.server_current_time;
            r.boundType = rsp.bound_type;
            r.wifiMatch = rsp.wifi_sign_match_type == null ? 0 : rsp.wifi_sign_match_type;
            r.pointType = rsp.point_type == null ? 0 : rsp.point_type;
            if (rsp.extra_position != null) {
                r.latitude = rsp.extra_position.latitude == null ? 0 : rsp.extra_position.latitude;
                r.longitude = rsp.extra_position.longitude == null ? 0 : rsp.extra_position.longitude;
                r.address = rsp.extra_position.address;
            }
            // With a reply, moreAddressList is never null; it is empty when the reply had no extra
            // positions.
            r.moreAddressList = new ArrayList<WaPosition>();
            if (rsp.extra_positions != null) {
                for (PB_WaPosition p : rsp.extra_positions) {
                    r.moreAddressList.add(WaPosition.fromProto(p));
                }
            }
        }
        return r;
    }

    /**
     * Runs on the caller's thread in this order: send, adjust the clock, sync, deliver.
     */
    private static void signNow(SignInRequest request, boolean auto, Callback callback) {
        Callback.CallbackInfo<PB_WaSignRsp> info = call(toSignReq(request, auto), AttendanceRequest.WA_SIGN, PB_WaSignRsp.class);
        // The offset is server time minus device time at receipt: a reply time of 1,000,060,000
        // read at a device time of 1,000,000,000 stores +60,000 ms, which today and pending then
        // add.
        if (!info.error && info.data != null && info.data.server_current_time != null) {
            ApplicationUtils.setServerTimeOffset(info.data.server_current_time - System.currentTimeMillis());
        }
        // The sync runs on this same thread and finishes before deliver; its outcome goes to
        // AttendanceSyncHandler, not to the callback.
        if (!info.error) {
            // the accepted sign is stored with today's attendance before the caller reloads it
            syncNow(new AttendanceSyncHandler(), RequestType.SYNC_SIGN);
        }
        // The result is built even on error, from whatever reply there is.
        deliver(callback, info, toSignResult(request, info.data));
    }

    /** 打卡: data 为 SignInResult. */
    public static void signIn(final SignInRequest request, final Callback callback, final boolean auto) {
        async(new Runnable() {
            @Override
            public void run() {
                // Everything, the sync included, runs on the async thread.
                signNow(request, auto, callback);
            }
        });
    }

    /** 自动打卡: 定位方式与 Wi-Fi 取自 locResult. */
    public static void signIn(SignInRequest request, AutoLocResult locResult, Callback callback) {
        if (locResult != null) {
            // locResult overwrites the request's locType and wifiInfo in place; a null locResult
            // leaves them as the caller set them.
            request.locType = locResult.locType;
            request.wifiInfo = locResult.wifiInfo;
        }
        signIn(request, callback, true);
    }

    /** 补写异常原因后的打卡. */
    public static void submitSign(SignInRequest request, Callback callback, boolean overtime) {
        // Sets overtime on the caller's own request object before sending it.
        request.overtime = overtime;
        signIn(request, callback, false);
    }

    /** 自动打卡要不要先定位: 该打的卡还没打时要, 定位方式随考勤. */
    public static AutoLocResult checkAutoLocation(AttendResult attendance) {
        AutoLocResult result = new AutoLocResult();
        // Locates first only when the attendance says a sign is still required; a null attendance
        // gives no location and locType 0.
        result.startLoc = attendance != null && attendance.signRequired;
        result.locType = attendance == null ? 0 : attendance.locType;
        return result;
    }

    // ---- local ----

    /** 加班打卡的模板: 最近的一条考勤. */
    public static TwiceAttendItem getOvertimeTemplate() {
        try {
            // Errors are logged and give null, the same as no item.
            return new TwiceAttendItemDao().findLatestItem();
        } catch (Exception e) {
            AppLogger.error(TAG, "overtime template", e);
            return null;
        }
    }

    /** data 的加班时段换成它考勤中的加班安排. */
    public static AttendanceData toOvertimeData(AttendanceData data) {
        if (data == null) {
            return null;
        }
        // Mutates and returns the same data: the overtime list is emptied, then filled from the
        // rule's slots when there are any.
        data.overtimeList.clear();
        if (data.info != null && data.info.attendDataList != null) {
            data.overtimeList.addAll(data.info.attendDataList);
        }
        return data;
    }

    /** data 的考勤地点: 位置列表的第一个, 没有时为考勤规则的经纬度与地址. */
    public static void initPositions(AttendanceData data) {
        if (data == null || data.info == null) {
            return;
        }
        // The first listed position wins; without any, a position is built from the rule's own
        // coordinates and address.
        if (CollectionUtils.isNotEmpty(data.info.positionList)) {
            data.location = data.info.positionList.get(0);
        } else {
            WaPosition position = new WaPosition();
            position.latitude = data.info.latitude;
            position.longitude = data.info.longitude;
            position.address = data.info.address;
            data.location = position;
        }
    }

    /** 考勤的待办: 该打而没打的卡 (WA), 自动签到异常待写原因 (WA_DRAFT). */
    public static List<MsgItemVo> loadUntreatItems() {
        List<MsgItemVo> items = new ArrayList<MsgItemVo>();
        // loadToday refreshes cachedToday first, so getDraft below reads today's fresh data.
        AttendanceData today = loadToday();
        if (today == null || today.info == null) {
            return items;
        }
        // At most one WA item is added, however many of the three checks match.
        if (getClockIn(today) != null || getClockInLate(today) != null || getClockOut(today) != null) {
            MsgItemVo vo = new MsgItemVo();
            vo.msgType = MsgItemVo.MsgType.WA;
            vo.serverId = today.info.serverId;
            // The item's time is the attendance day, not the moment of the check.
            vo.receiveTime = today.info.date;
            items.add(vo);
        }
        // A draft adds a second item, so the list holds zero, one or two entries.
        if (getDraft() != null) {
            MsgItemVo vo = new MsgItemVo();
            vo.msgType = MsgItemVo.MsgType.WA_DRAFT;
            vo.serverId = today.info.serverId;
            vo.receiveTime = today.info.date;
            items.add(vo);
        }
        return items;
    }

    /**
     * 统计前先同步: onComplete 表示开始同步, 同步完后 data 为 Boolean (可以查看别人的考勤, 见同步存下的
     * "is_enable_lookup").
     */
    public static void checkStatistics(final CompletionCallback callback) {
        // onComplete comes first, before the sync has started, to say the check is under way; the
        // Boolean comes later through the success callback.
        callback.onComplete();
        // SYNC_SIGN sends all four kinds of local versions (see loadSyncVersions).
        sync(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    CallbackUtils.errorCallback(callback, info.errorCode);
                } else {
                    // The flag is read from the preference store after the sync; a missing key, or
                    // one of another type, reads as false.
                    CallbackUtils.successCallback(callback,
                            MoaApplication.getInstance2().getKvStore().getBoolean("is_enable_lookup"));
                }
            }
        }, RequestType.SYNC_SIGN);
    }

    // ---- statistics ----

    private static PB_WaGetStatDetailRsp statDetail(long id, long date, List<Long> gids, PB_WaType type,
                                                    PB_WaStatSignKey signKey, PB_WaStatNotSignKey notSignKey,
                                                    boolean deleted, Callback.CallbackInfo<?>[] out) {
        // Shared by loadSignResult and loadSignData; the call runs on the current thread.
        PB_WaGetStatDetailReq req = new PB_WaGetStatDetailReq();
        req.id = id;
        req.date = date;
        req.gids = gids;
        req.wa_type = type;
        req.sign_key = signKey;
        req.not_sign_key = notSignKey;
        req.deleted = deleted;
        Callback.CallbackInfo<PB_WaGetStatDetailRsp> info = call(req, AttendanceRequest.WA_GET_STAT_DETAIL,
                PB_WaGetStatDetailRsp.class);
        // out[0] is always set, so callers read the error state there even when the returned data
        // is null.
        out[0] = info;
        return info.data;
    }

    private static WaSignResult toSignResult(PB_WaGetStatDetailRsp rsp) {
        WaSignResult r = new WaSignResult();
        // A null reply gives empty lists; signedIds follows the order of signRecords.
        r.signRecords = rsp == null ? new ArrayList<WorkAttendanceSumSignResponse>() : toSigns(rsp.sign_details);
        r.signedIds = new ArrayList<Long>();
        for (WorkAttendanceSumSignResponse sign : r.signRecords) {
            r.signedIds.add(sign.id);
        }
        r.unsignedIds = new ArrayList<Long>();
        if (rsp != null && rsp.not_sign_details != null) {
            for (PB_WaPersonNotSignDetail d : rsp.not_sign_details) {
                // Not-signed entries without a person id are skipped.
                if (d != null && d.pid != null) {
                    r.unsignedIds.add(d.pid);
                }
            }
        }
        return r;
    }

    /** The signs with their persons (id), whom the lists show. */
    private static ArrayList<WorkAttendanceSumSignResponse> toSigns(List<PB_WaPersonSignDetail> list) {
        return withContacts(AttendanceRequest.toSigns(list));
    }

    private static ArrayList<WorkAttendanceSumSignResponse> withContacts(ArrayList<WorkAttendanceSumSignResponse> rows) {
        List<Long> ids = new ArrayList<Long>();
        for (WorkAttendanceSumSignResponse row : rows) {
            ids.add(row.id);
        }
        // Contacts for all rows are loaded in one batch before each row reads its own.
        ContactService.loadContacts(ids);
        for (WorkAttendanceSumSignResponse row : rows) {
            row.contact = ContactService.getContact(row.id);
        }
        return rows;
    }

    /** 规则 id 在 date 那天的打卡结果 (waType 为上班 0 / 下班 1 / 其它为全部), 在调用线程上. */
    public static Callback.CallbackInfo<WaSignResult> loadSignResult(long date, long id, int waType) {
        Callback.CallbackInfo<?>[] out = new Callback.CallbackInfo[1];
        // waType 0 and 1 pick PB_WaType.values()[0] and [1]; any other value, e.g. 2, sends no
        // type and asks for all signs.
        PB_WaType type = waType == 0 || waType == 1 ? PB_WaType.values()[waType] : null;
        PB_WaGetStatDetailRsp rsp = statDetail(id, date, null, type, null, null, false, out);
        Callback.CallbackInfo<WaSignResult> info = new Callback.CallbackInfo<WaSignResult>();
        // The error state comes from the call; data is filled only on success.
        info.error = out[0].error;
        info.errorCode = out[0].errorCode;
        if (!info.error) {
            info.data = toSignResult(rsp);
        }
        return info;
    }

    /** 某天某类打卡的人: dataList 为 WorkAttendanceSumSignResponse. */
    public static void loadSignData(final long id, final long date, final List<Long> gids, final PB_WaType type,
                                    final PB_WaStatSignKey signKey, final PB_WaStatNotSignKey notSignKey,
                                    final boolean deleted, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                Callback.CallbackInfo<?>[] out = new Callback.CallbackInfo[1];
                PB_WaGetStatDetailRsp rsp = statDetail(id, date, gids, type, signKey, notSignKey, deleted, out);
                // Signed rows come first, each tagged with the rule id by ofRule.
                ArrayList<WorkAttendanceSumSignResponse> rows = ofRule(id, toSignResult(rsp).signRecords);
                // the not-signed (未签到/未签退) are rows of their persons
                ArrayList<WorkAttendanceSumSignResponse> missed = new ArrayList<WorkAttendanceSumSignResponse>();
                // A null reply or list gives no not-signed rows; each not-signed row holds only
                // the person id and, after withContacts, the contact.
                for (PB_WaPersonNotSignDetail d : rsp == null || rsp.not_sign_details == null
                        ? Collections.<PB_WaPersonNotSignDetail>emptyList() : rsp.not_sign_details) {
                    if (d != null && d.pid != null) {
                        WorkAttendanceSumSignResponse row = new WorkAttendanceSumSignResponse();
                        row.id = d.pid;
                        missed.add(row);
                    }
                }
                rows.addAll(withContacts(missed));
                // The rows are delivered with the call's own info, so an error still comes with a
                // possibly empty list.
                deliver(callback, out[0], rows);
            }
        });
    }

    /** 考勤分析某天 date 的各规则汇总, 规则 lastId (0 从头) 之后 count 条 (在调用线程上): dataList 为 DateSumResult 的各条. */
    public static Callback.CallbackInfo loadDateSums(long date, long lastId, int count) {
        PB_WaDaDateSumListReq req = new PB_WaDaDateSumListReq();
        // The paging cursor lastId goes in the request's id field.
        req.id = lastId;
        req.date = date;
        req.count = count;
        Callback.CallbackInfo<PB_WaDaDateSumListRsp> info = call(req, AttendanceRequest.WA_DA_DATE_SUM_LIST,
                PB_WaDaDateSumListRsp.class);
        Callback.CallbackInfo result = new Callback.CallbackInfo();
        result.error = info.error;
        result.errorCode = info.errorCode;
        // data and dataList stay unset on error or an empty reply.
        if (!info.error && info.data != null) {
            DateSumResult sums = DateSumResult.fromRsp(info.data);
            result.data = sums;
            // dataList is the sums' own list, or null when fromRsp gives none.
            result.dataList = sums == null ? null : sums.dateSums;
        }
        return result;
    }

    /** 外勤 (出差、外出等) 的人数, waType 为当天的打卡类别 (2 签到范围外, 6 签退范围外): data 为 WaStatus. */
    public static void loadOutsideStat(final long id, final long date, final List<Long> gids, final int waType,
                                       final int index, final boolean deleted, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaGetOutStatSumReq req = new PB_WaGetOutStatSumReq();
                req.id = id;
                // A single date, sent as a one-element list.
                req.dates = list(date);
                req.gids = gids;
                // The screen's waType is turned into the request's type by
                // AttendanceUtils.getSignQueryParams.
                req.wa_type = AttendanceUtils.getSignQueryParams(waType).type;
                req.index = index;
                req.deleted = deleted;
                Callback.CallbackInfo<PB_WaGetOutStatSumRsp> info = call(req, AttendanceRequest.WA_GET_OUT_STAT_SUM,
                        PB_WaGetOutStatSumRsp.class);
                WaStatus status = new WaStatus();
                if (info.data != null && CollectionUtils.isNotEmpty(info.data.out_stat_sums)) {
                    // Only the first sum is read, since the request asked for one date; counts
                    // missing in it read as 0.
                    PB_WaOutStatSum sum = info.data.out_stat_sums.get(0);
                    status.fieldPersonnelCount = sum.field_personnel == null ? 0 : sum.field_personnel;
                    status.businessTravelCount = sum.business_travel == null ? 0 : sum.business_travel;
                    status.otherCount = sum.other == null ? 0 : sum.other;
                    status.updateTime = sum.date == null ? 0 : sum.date;
                }
                deliver(callback, info, status);
            }
        });
    }

    /** 外勤打卡的明细: dataList 为 WorkAttendanceSumSignResponse. */
    public static void loadOutSideSigns(final long id, final long date, final List<Long> gids, final PB_WaType type,
                                        final PB_WaOutType outType, final long orderId, final int count,
                                        final int index, final boolean deleted, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaGetOutStatDetailReq req = new PB_WaGetOutStatDetailReq();
                req.id = id;
                req.date = date;
                req.gids = gids;
                req.wa_type = type;
                req.out_type = outType;
                req.order_id = orderId;
                req.count = count;
                req.index = index;
                req.deleted = deleted;
                Callback.CallbackInfo<PB_WaGetOutStatDetailRsp> info = call(req, AttendanceRequest.WA_GET_OUT_STAT_DETAIL,
                        PB_WaGetOutStatDetailRsp.class);
                // Rows get their contacts and the rule id, as in loadReportDetail.
                deliver(callback, info, ofRule(id, toSigns(info.data == null ? null : info.data.out_sign_details)));
            }
        });
    }

    /** 加班的人数 (工作日与非工作日): data 为 OverTimeSummary. */
    public static void loadOverTimeSummary(final long id, final ArrayList<Long> dates, final boolean deleted,
                                           final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaGetExtraStatSumReq req = new PB_WaGetExtraStatSumReq();
                req.id = id;
                req.extra_dates = dates;
                req.deleted = deleted;
                Callback.CallbackInfo<PB_WaGetExtraStatSumRsp> info = call(req, AttendanceRequest.WA_GET_EXTRA_STAT_SUM,
                        PB_WaGetExtraStatSumRsp.class);
                OverTimeSummary summary = new OverTimeSummary();
                // moreAddressList starts empty, so it is never null; the counts start at their
                // defaults and are summed.
                summary.moreAddressList = new ArrayList<WaPosition>();
                if (info.data != null && info.data.extra_stat_sums != null) {
                    for (PB_WaExtraStatSum sum : info.data.extra_stat_sums) {
                        if (sum == null) {
                            continue;
                        }
                        // Counts add up over all returned sums: extra_sign values of 3 and 2 give
                        // a workOverTimeCount of 5, and missing values add 0.
                        summary.workOverTimeCount += sum.extra_sign == null ? 0 : sum.extra_sign;
                        summary.unworkOverTimeCount += sum.extra_not_sign == null ? 0 : sum.extra_not_sign;
                        // originalAddress keeps the address of the first sum that has an extra
                        // position.
                        if (sum.extra_position != null && summary.originalAddress == null) {
                            summary.originalAddress = sum.extra_position.address;
                        }
                        if (sum.extra_positions != null) {
                            for (PB_WaPosition p : sum.extra_positions) {
                                summary.moreAddressList.add(WaPosition.fromProto(p));
                            }
                        }
                    }
                }
                deliver(callback, info, summary);
            }
        });
    }

    /** 加班打卡的人 (signKey) 或未加班的人 (notSignKey), 带联系人: dataList 为 GetExtraStatDetailRsp. */
    public static void loadExtraStatDetails(final long id, final long date, final List<Long> gids,
                                            final PB_WaExtraStatSignKey signKey, final PB_WaExtraStatNotSignKey notSignKey,
                                            final boolean deleted, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaGetExtraStatDetailReq req = new PB_WaGetExtraStatDetailReq();
                req.id = id;
                req.date = date;
                req.gids = gids;
                req.extra_sign_key = signKey;
                req.extra_not_sign_key = notSignKey;
                req.deleted = deleted;
                Callback.CallbackInfo<PB_WaGetExtraStatDetailRsp> info = call(req,
                        AttendanceRequest.WA_GET_EXTRA_STAT_DETAIL, PB_WaGetExtraStatDetailRsp.class);
                ArrayList<GetExtraStatDetailRsp> list = new ArrayList<GetExtraStatDetailRsp>();
                if (info.data != null && info.data.extra_sign_details != null) {
                    for (PB_WaExtraPersonSignDetail d : info.data.extra_sign_details) {
                        if (d == null) {
                            continue;
                        }
                        // endTime/extraTime: the sign-in and sign-out times; isApproved/isValid: that
                        // sign was out of range; minValue/maxValue: its bound-phone type.
                        GetExtraStatDetailRsp r = new GetExtraStatDetailRsp();
                        r.statId = d.pid == null ? 0 : d.pid;
                        r.startTime = d.order_id == null ? 0 : d.order_id; // the list's page cursor
                        if (d.extra_sign_time != null) {
                            r.endTime = d.extra_sign_time.begin_work_sign_time == null ? 0 : d.extra_sign_time.begin_work_sign_time;
                            r.extraTime = d.extra_sign_time.end_work_sign_time == null ? 0 : d.extra_sign_time.end_work_sign_time;
                        }
                        // count is the number of sign entries, null ones included.
                        r.count = d.sign_details == null ? 0 : d.sign_details.size();
                        if (d.sign_details != null) {
                            for (PB_WaExtraSignDetail sign : d.sign_details) {
                                if (sign == null) {
                                    continue;
                                }
                                // An end-of-work sign fills isValid and maxValue, any other type
                                // fills isApproved and minValue; a missing bound type reads as -1,
                                // and a later sign of the same kind overwrites an earlier one.
                                boolean out = sign.range_type == PB_WaSignRangeType.WA_RANGE_TYPE_OUT;
                                int bound = sign.bound_type == null ? -1 : sign.bound_type;
                                if (sign.type == PB_WaType.WA_END_WORK) {
                                    r.isValid = out;
                                    r.maxValue = bound;
                                } else {
                                    r.isApproved = out;
                                    r.minValue = bound;
                                }
                            }
                        }
                        list.add(r);
                    }
                }
                // Not-signed persons follow the signed ones, with only statId and the contact set.
                if (info.data != null && info.data.extra_not_sign_details != null) {
                    for (PB_WaExtraPersonNotSignDetail d : info.data.extra_not_sign_details) {
                        if (d != null && d.pid != null) {
                            GetExtraStatDetailRsp r = new GetExtraStatDetailRsp();
                            r.statId = d.pid;
                            list.add(r);
                        }
                    }
                }
                List<Long> pids = new ArrayList<Long>();
                for (GetExtraStatDetailRsp r : list) {
                    pids.add(r.statId);
                }
                // One batch load for all persons, then each row reads its own contact.
                ContactService.loadContacts(pids);
                for (GetExtraStatDetailRsp r : list) {
                    r.contact = ContactService.getContact(r.statId);
                }
                deliver(callback, info, list);
            }
        });
    }

    /** 规则 id 在 date 那天可选的分组与考勤时段: data 为 ChooseGroupData. */
    public static void loadDetail(final long id, final long date, final List<Long> gids, final boolean deleted,
                                  final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaGetStatSumReq req = new PB_WaGetStatSumReq();
                req.id = id;
                req.dates = list(date);
                req.gids = gids;
                req.deleted = deleted;
                Callback.CallbackInfo<PB_WaGetStatSumRsp> info = call(req, AttendanceRequest.WA_GET_STAT_SUM,
                        PB_WaGetStatSumRsp.class);
                ChooseGroupData data = new ChooseGroupData();
                if (info.data != null && info.data.stat_sums != null) {
                    for (PB_WaStatSum sum : info.data.stat_sums) {
                        if (sum == null) {
                            continue;
                        }
                        // Each day's sum adds two items, begin of work then end of work, so
                        // waTypeItems holds twice as many entries as there are sums.
                        data.waTypeItems.add(toTypeItem(sum, PB_WaType.WA_BEGIN_WORK, sum.begin_work_on_time,
                                sum.begin_work_late, sum.begin_work_out, sum.begin_work_no_sign));
                        data.waTypeItems.add(toTypeItem(sum, PB_WaType.WA_END_WORK, sum.end_work_on_time,
                                sum.end_work_early, sum.end_work_out, sum.end_work_no_sign));
                        if (sum.group_stats != null) {
                            for (PB_WaGroupStat g : sum.group_stats) {
                                // Groups without an id are skipped, and member counts default to
                                // 0; groups from every sum land in the same list.
                                if (g == null || g.gid == null) {
                                    continue;
                                }
                                com.garsadex.pocket.roster.vo.DepartChooseGroup group =
                                        new com.garsadex.pocket.roster.vo.DepartChooseGroup();
                                group.groupId = g.gid;
                                group.memberCount = g.count == null ? 0 : g.count;
                                data.groups.add(group);
                            }
                        }
                    }
                }
                deliver(callback, info, data);
            }
        });
    }

    private static int count(Integer value) {
        // Null counts read as 0.
        return value == null ? 0 : value;
    }

    /** One sign (begin or end of work) of a day's statistics: on time, late/early, outside, not signed. */
    private static com.garsadex.pocket.workattendance.net.WaTypeItem toTypeItem(PB_WaStatSum sum, PB_WaType type,
            Integer onTime, Integer late, Integer outside, Integer noSign) {
        com.garsadex.pocket.workattendance.net.WaTypeItem item = new com.garsadex.pocket.workattendance.net.WaTypeItem();
        item.waType = type;
        item.timestamp = sum.date == null ? 0 : sum.date;
        item.onTimeCount = count(onTime);
        // countM carries the same value as onTimeCount.
        item.countM = item.onTimeCount;
        // The late or early count goes to beginLaterCount for begin of work and to endLaterCount
        // otherwise; the other field keeps its default.
        if (type == PB_WaType.WA_BEGIN_WORK) {
            item.beginLaterCount = count(late);
        } else {
            item.endLaterCount = count(late);
        }
        item.outsideCount = count(outside);
        item.noSignCount = count(noSign);
        // Overtime signs come from the whole day's sum, so both items of a day show the same
        // number.
        item.extraCount = count(sum.extra_sign_cnt);
        item.enabled = true;
        item.positions = new ArrayList<WaPosition>();
        if (sum.positions != null) {
            for (PB_WaPosition p : sum.positions) {
                item.positions.add(WaPosition.fromProto(p));
            }
        }
        return item;
    }

    /** 规则 id 下各分组的状态: dataList 为 WorkAttendanceGroupStatueResponse. */
    public static void loadGroupStatus(final long id, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaSyncGroupStatusReq req = new PB_WaSyncGroupStatusReq();
                req.id = id;
                Callback.CallbackInfo<PB_WaSyncGroupStatusRsp> info = call(req, AttendanceRequest.WA_SYNC_GROUP_STATUS,
                        PB_WaSyncGroupStatusRsp.class);
                List<com.garsadex.pocket.workattendance.net.WorkAttendanceGroupStatueResponse> list =
                        new ArrayList<com.garsadex.pocket.workattendance.net.WorkAttendanceGroupStatueResponse>();
                if (info.data != null && info.data.group_statuses != null) {
                    for (PB_WaSetGroupStatus g : info.data.group_statuses) {
                        if (g == null) {
                            continue;
                        }
                        com.garsadex.pocket.workattendance.net.WorkAttendanceGroupStatueResponse r =
                                new com.garsadex.pocket.workattendance.net.WorkAttendanceGroupStatueResponse();
                        // A missing group id reads as 0; sub-group ids are added to the row's own
                        // list.
                        r.groupId = g.gid == null ? 0 : g.gid;
                        r.groupStatus = g.status;
                        if (g.sub_gids != null) {
                            r.groupIds.addAll(g.sub_gids);
                        }
                        list.add(r);
                    }
                }
                deliver(callback, info, list);
            }
        });
    }

    // ---- reports ----

    /** 个人报表中的打卡明细 (dates 为 yyyyMMdd): dataList 为 WorkAttendanceSumSignResponse. */
    public static void loadReportDetail(final long id, final long pid, final List<Integer> dates,
                                        final PB_WaPersonReportDetailType type, final int index, final boolean deleted,
                                        final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaGetPersonReportDetailReq req = new PB_WaGetPersonReportDetailReq();
                req.id = id;
                req.pid = pid;
                req.dates = dates;
                req.report_type = type;
                req.index = index;
                req.deleted = deleted;
                Callback.CallbackInfo<PB_WaGetPersonReportDetailRsp> info = call(req,
                        AttendanceRequest.WA_GET_PERSON_REPORT_DETAIL, PB_WaGetPersonReportDetailRsp.class);
                deliver(callback, info, ofRule(id, toSigns(info.data == null ? null : info.data.details)));
            }
        });
    }

    /** The signs of the rule id: a row's place, tapped, looks up the rule's place by the row's extraTime. */
    private static ArrayList<WorkAttendanceSumSignResponse> ofRule(long id, ArrayList<WorkAttendanceSumSignResponse> rows) {
        for (WorkAttendanceSumSignResponse row : rows) {
            // Mutates the rows in place: extraTime is overwritten with the rule id on every row.
            row.extraTime = id;
        }
        return rows;
    }

    /** 同上, date 所在月 (毫秒, null 为全部) 的各天. */
    public static void loadReportDetail(long id, long pid, Long date, PB_WaPersonReportDetailType type, long index,
                                        boolean deleted, Callback callback) {
        List<Integer> dates = new ArrayList<Integer>();
        // A null date sends an empty date list.
        if (date != null) {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTimeInMillis(date);
            c.set(java.util.Calendar.DAY_OF_MONTH, 1);
            // From the first of the month, one yyyyMMdd integer is added per day until the month
            // changes, with month + 1 because Calendar.MONTH counts from 0. A day in a 30-day
            // month M of year Y gives 30 entries, from Y*10000 + M*100 + 1 up to Y*10000 + M*100 +
            // 30.
            for (int month = c.get(java.util.Calendar.MONTH); c.get(java.util.Calendar.MONTH) == month;
                 c.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
                dates.add(c.get(java.util.Calendar.YEAR) * 10000 + (month + 1) * 100 + c.get(java.util.Calendar.DAY_OF_MONTH));
            }
        }
        // index is narrowed to int.
        loadReportDetail(id, pid, dates, type, (int) index, deleted, callback);
    }

    /** 同上, 报表 startDate 至 endDate (同一月) 的各天. */
    public static void loadPersonReportDetail(long id, long pid, long startDate, PB_WaPersonReportDetailType type, long endDate,
                                              boolean deleted, Callback callback) {
        // Only startDate's month is requested, starting from index 0.
        loadReportDetail(id, pid, Long.valueOf(startDate), type, 0, deleted, callback);
    }

    /**
     * Builds one person's month report; month is any time within the month and sets the day range
     * of every entry.
     */
    private static WaPersonReportRsp toReport(PB_WaPersonReport pb, long month) {
        WaPersonReportRsp r = new WaPersonReportRsp();
        // timestamp carries the person id, not a time.
        r.timestamp = pb.pid == null ? 0 : pb.pid;
        r.statusA = pb.sign_type == null ? 0 : pb.sign_type;
        // statusB is 0 for perfect attendance and 1 otherwise, a missing flag included.
        r.statusB = Boolean.TRUE.equals(pb.perfect_attendance) ? 0 : 1;
        r.statusC = pb.normal_cnt == null ? 0 : pb.normal_cnt;
        if (pb.pid != null) {
            // Contacts are loaded one person at a time, so a month report loads once per row.
            ContactService.loadContacts(Collections.singletonList(pb.pid));
            r.contact = ContactService.getContact(pb.pid);
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(month);
        c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        // start is the start of the first day of month's month; end is one millisecond before the
        // next month's first day starts, so the range covers the whole month.
        long start = TimeUtils.getDayStart(c.getTimeInMillis());
        c.add(java.util.Calendar.MONTH, 1);
        long end = TimeUtils.getDayStart(c.getTimeInMillis()) - 1;
        for (PB_WaPersonReportSubs subs : pb.report_subs == null
                ? Collections.<PB_WaPersonReportSubs>emptyList() : pb.report_subs) {
            WaPersonReportSubsRsp sub = new WaPersonReportSubsRsp();
            sub.reportType = subs.index == null ? 0 : subs.index;
            for (PB_WaPersonReportSumData d : subs.sum_datas == null
                    ? Collections.<PB_WaPersonReportSumData>emptyList() : subs.sum_datas) {
                PersonReportTypeData type = new PersonReportTypeData();
                type.reportCount = d.report_type == null ? 0 : d.report_type;
                // normalCount and count both take cnt, and reportCount takes report_type.
                type.normalCount = type.count = d.cnt == null ? 0 : d.cnt;
                type.reportDate = month;
                type.detailKey = sub.reportType;
                type.startDate = start;
                type.endDate = end;
                if (d.dates != null) {
                    type.types.addAll(d.dates);
                }
                sub.typeDataList.add(type);
            }
            r.subReports.add(sub);
        }
        return r;
    }

    /** 个人月报: data 为 WaPersonReportRsp. */
    public static void loadPersonalReport(final Callback callback, final long id, final long pid, final long month,
                                          final boolean deleted) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaGetMonthReportPersonSumReq req = new PB_WaGetMonthReportPersonSumReq();
                req.id = id;
                req.pid = pid;
                req.month = month;
                req.deleted = deleted;
                Callback.CallbackInfo<PB_WaGetMonthReportPersonSumRsp> info = call(req,
                        AttendanceRequest.WA_GET_MONTH_REPORT_PERSON_SUM, PB_WaGetMonthReportPersonSumRsp.class);
                // Without a person report the callback gets null data, together with the call's
                // info.
                deliver(callback, info, info.data == null || info.data.person_report == null ? null
                        : toReport(info.data.person_report, month));
            }
        });
    }

    /** 月报 (lastPid 之后 count 人): dataList 为 WaPersonReportRsp. */
    public static void loadMonthReport(final Callback callback, final long id, final long month, final long lastPid,
                                       final int count, final boolean deleted) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaGetMonthReportListReq req = new PB_WaGetMonthReportListReq();
                req.id = id;
                req.month = month;
                req.last_pid = lastPid;
                req.count = count;
                req.deleted = deleted;
                Callback.CallbackInfo<PB_WaGetMonthReportListRsp> info = call(req,
                        AttendanceRequest.WA_GET_MONTH_REPORT_LIST, PB_WaGetMonthReportListRsp.class);
                List<WaPersonReportRsp> reports = new ArrayList<WaPersonReportRsp>();
                if (info.data != null && info.data.person_reports != null) {
                    for (PB_WaPersonReport pb : info.data.person_reports) {
                        // Null entries are skipped; each report builds its own month range.
                        if (pb != null) {
                            reports.add(toReport(pb, month));
                        }
                    }
                }
                deliver(callback, info, reports);
            }
        });
    }

    // ---- settings ----

    /** 提醒与自动打卡的设置: data 为 AttendanceSettings. */
    public static void loadSettings(final Boolean oldAutoSign, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaGetUserSettingReq req = new PB_WaGetUserSettingReq();
                // did and pid are the application's current values.
                req.did = MoaApplication.getInstance2().getCurrentDid();
                req.pid = MoaApplication.getInstance2().getCurrentUserId();
                req.old_auto_sign = oldAutoSign;
                Callback.CallbackInfo<PB_WaGetUserSettingRsp> info = call(req, AttendanceRequest.WA_GET_USER_SETTING,
                        PB_WaGetUserSettingRsp.class);
                AttendanceSettings settings = new AttendanceSettings();
                settings.reminds = new ArrayList<AttendanceRemind>();
                if (info.data != null) {
                    // A missing auto_sign reads as false, and missing minutes or index read as 0.
                    settings.autoSign = Boolean.TRUE.equals(info.data.auto_sign);
                    if (info.data.awoke_settings != null) {
                        for (PB_WaUserAwokeSetting a : info.data.awoke_settings) {
                            if (a == null) {
                                continue;
                            }
                            AttendanceRemind remind = new AttendanceRemind();
                            remind.waType = a.type;
                            // Only an explicit true enables a reminder.
                            remind.enabled = Boolean.TRUE.equals(a.valid);
                            remind.onWorkTime = a.minute_before_late == null ? 0 : a.minute_before_late;
                            remind.offWorkTime = a.minute_after_late == null ? 0 : a.minute_after_late;
                            remind.session = a.index == null ? 0 : a.index;
                            settings.reminds.add(remind);
                        }
                    }
                }
                deliver(callback, info, settings);
            }
        });
    }

    public static void saveSettings(final boolean autoSign, final List<AttendanceRemind> reminds, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaSetUserSettingReq req = new PB_WaSetUserSettingReq();
                req.auto_sign = autoSign;
                // device_type is always sent as 1.
                req.device_type = 1;
                // The list is always sent, and is empty when reminds is null.
                req.awoke_settings = new ArrayList<PB_WaUserAwokeSetting>();
                if (reminds != null) {
                    for (AttendanceRemind remind : reminds) {
                        PB_WaUserAwokeSetting a = new PB_WaUserAwokeSetting();
                        a.type = remind.waType;
                        a.valid = remind.enabled;
                        a.minute_before_late = remind.onWorkTime;
                        a.minute_after_late = remind.offWorkTime;
                        a.index = remind.session;
                        req.awoke_settings.add(a);
                    }
                }
                Callback.CallbackInfo<PB_WaSetUserSettingRsp> info = call(req, AttendanceRequest.WA_SET_USER_SETTING,
                        PB_WaSetUserSettingRsp.class);
                // The value that was sent is delivered back, not one read from the reply.
                deliver(callback, info, autoSign);
            }
        });
    }

    /** 一次打卡的异常原因 (附件): data 为 AttachmentList. */
    public static void loadReason(final WaUserSetting setting, final boolean deleted, final Callback callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaGetExceptionReasonReq req = new PB_WaGetExceptionReasonReq();
                if (setting != null) {
                    // filled crosswise by the reason screen: the rule in beginTime, the person in
                    // endTime, the sign's time in userId
                    req.user_type = setting.userType;
                    req.id = setting.beginTime;
                    req.pid = setting.endTime;
                    req.wa_type = setting.waType;
                    req.date = setting.userId;
                    req.index = setting.level;
                }
                // deleted is set even without a setting; the other fields then stay unset.
                req.deleted = deleted;
                Callback.CallbackInfo<PB_WaGetExceptionReasonRsp> info = call(req,
                        AttendanceRequest.WA_GET_EXCEPTION_REASON, PB_WaGetExceptionReasonRsp.class);
                AttachmentList list = new AttachmentList();
                if (info.data != null) {
                    list.attachments = info.data.reason;
                    list.total = info.data.bound_type; // the sign's bound type, for the screen's phone-binding hint
                }
                deliver(callback, info, list);
            }
        });
    }

    // ---- bound phone ----

    private static void boundStatus(final int opType, final Integer status, final LoadCallback<Integer> callback) {
        // Shared by the three bound-phone calls; the result goes through loadResult, so the
        // callback gets onSuccess, or onError with an empty tip.
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaBoundStatusReq req = new PB_WaBoundStatusReq();
                // opType as used here: 0 by loadBindPhoneSetting, 2 by loadBindPhoneStatus, and 1
                // with a status by setBindingStatus; the two reads send no status.
                req.op_type = opType;
                req.bound_status = status;
                Callback.CallbackInfo<PB_WaBoundStatusRsp> info = call(req, AttendanceRequest.WA_BOUND_STATUS,
                        PB_WaBoundStatusRsp.class);
                // A missing status reads as 0.
                loadResult(callback, info, info.data == null || info.data.bound_status == null ? 0 : info.data.bound_status);
            }
        });
    }

    /** 考勤绑定手机的开关 (企业设置, 0 关). */
    public static void loadBindPhoneSetting(LoadCallback<Integer> callback) {
        boundStatus(0, null, callback);
    }

    /** 当前用户绑定手机的状态. */
    public static void loadBindPhoneStatus(LoadCallback<Integer> callback) {
        boundStatus(2, null, callback);
    }

    public static void setBindingStatus(final int status, final LoadCallback<Boolean> callback) {
        // The returned status is not used: any success becomes true.
        boundStatus(1, status, new LoadCallback<Integer>() {
            @Override
            public void onSuccess(Integer value) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onError(int errorCode, String tip) {
                if (callback != null) {
                    // Errors pass through unchanged, with the empty tip that loadResult gives.
                    callback.onError(errorCode, tip);
                }
            }
        });
    }

    /** 当前用户绑定的设备. */
    public static void loadBoundInfo(final LoadCallback<BoundInfo> callback) {
        async(new Runnable() {
            @Override
            public void run() {
                PB_WaBoundInfoReq req = new PB_WaBoundInfoReq();
                req.op_type = 0;
                Callback.CallbackInfo<PB_WaBoundInfoRsp> info = call(req, AttendanceRequest.WA_BOUND_INFO,
                        PB_WaBoundInfoRsp.class);
                BoundInfo bound = null;
                if (info.data != null && info.data.bound_info != null) {
                    // onSuccess receives null when the reply has no bound info.
                    bound = new BoundInfo(info.data.bound_info.unique_code, info.data.bound_info.device_info);
                }
                loadResult(callback, info, bound);
            }
        });
    }
}
