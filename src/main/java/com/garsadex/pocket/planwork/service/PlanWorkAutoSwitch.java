/*
 * Keeps the signed-in user's plan-work state for today and sends plan-work requests. A sync
 * response is split into three Gson-serialized entries (shift, clocks, info) in a per-user
 * preference file, and the read methods rebuild today's views from them only while the stored
 * shift date is the current server day. Background work (clock submission, resync after a change
 * push, extra-clock submission, settings save) runs on one single-thread executor in submission
 * order, and writes to the stored entries share one lock. fetchDayData, queryTable,
 * getStaffRecords and getUserSetting run on the caller's thread and return a filled CallbackInfo.
 */
package com.garsadex.pocket.planwork.service;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.event.PwDateChangeEvent;
import com.garsadex.pocket.planwork.event.SecondClockEvent;
import com.garsadex.pocket.planwork.pojo.PwDayClocks;
import com.garsadex.pocket.planwork.pojo.PwDayDetail;
import com.garsadex.pocket.planwork.pojo.PwDayInfo;
import com.garsadex.pocket.planwork.pojo.PwDayShift;
import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.planwork.vo.PwClockInfoVo;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;
import com.garsadex.pocket.planwork.vo.PwUseDayDataVo;
import com.garsadex.pocket.planwork.vo.PwDetailVo;
import com.garsadex.pocket.planwork.vo.PwUseSetVo;
import com.garsadex.pocket.protobuf.PB_PwAwokeSet;
import com.garsadex.pocket.protobuf.PB_PwClockException;
import com.garsadex.pocket.protobuf.PB_PwClockExtraReq;
import com.garsadex.pocket.protobuf.PB_PwClockExtraRsp;
import com.garsadex.pocket.protobuf.PB_PwUserGetAutoSignReq;
import com.garsadex.pocket.protobuf.PB_PwUserGetAutoSignRsp;
import com.garsadex.pocket.protobuf.PB_PwUserGetDateListReq;
import com.garsadex.pocket.protobuf.PB_PwUserGetDateListRsp;
import com.garsadex.pocket.protobuf.PB_PwUserGetDetailListReq;
import com.garsadex.pocket.protobuf.PB_PwUserGetDetailListRsp;
import com.garsadex.pocket.protobuf.PB_PwUserSet;
import com.garsadex.pocket.protobuf.PB_PwUserSetAutoSignReq;
import com.garsadex.pocket.protobuf.PB_PwUserSetAutoSignRsp;
import com.garsadex.pocket.protobuf.PB_PwBase;
import com.garsadex.pocket.protobuf.PB_PwChangePush;
import com.garsadex.pocket.protobuf.PB_PwClock;
import com.garsadex.pocket.protobuf.PB_PwClockReq;
import com.garsadex.pocket.protobuf.PB_PwClockRsp;
import com.garsadex.pocket.protobuf.PB_PwSyncCtrl;
import com.garsadex.pocket.protobuf.PB_PwSyncReq;
import com.garsadex.pocket.protobuf.PB_PwSyncRsp;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 计划排班的当天数据与自动打卡开关.
 * <p>
 * 当天的排班 (记录、班次、打卡) 由同步 (PW_SYNC) 取得, 按用户存在本地 (Gson), 打卡经 PW_CLOCK
 * (ProtocolCodes.tv, 排班签到) 发送. 开关与"已同步"标记也存在本地.
 * 补打卡、排班表、员工记录与自动打卡设置经各自的协议码 (80/15, 80/28-31) 发送.
 */
public class PlanWorkAutoSwitch {

    private static final String TAG = "PlanWorkAutoSwitch";
    /**
     * Preference file shared by the switch flags and the cached day; key() suffixes every key in
     * it with the user id.
     */
    private static final String PREFS_NAME = "planwork_auto";
    /**
     * Category of PW_SYNC, used as the server type for both the sync send and the clock send
     * below.
     */
    private static final short SERVER_TYPE = (short) ProtocolCodes.toCategory(ProtocolCodes.PW_SYNC);
    /** 排班签到 (80/5). */
    private static final int CLOCK_CODE = ProtocolCodes.tv;
    /**
     * Value of the clock exception_type that getLateDayDetail looks for.
     */
    private static final int LATE = 0;
    /** PB_PwClockResult: 外勤, 迟到, 早退. */
    private static final int OUT = 2, LATE_RESULT = 3, EARLY = 4;

    /**
     * One worker thread, so queued clocks, resyncs and saves run one at a time in the order they
     * were queued.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Gson GSON = new Gson();
    /**
     * Guards the writes to the stored day entries so that save, addClock and resetSwitch do not
     * interleave; reads do not take it.
     */
    private static final Object LOCK = new Object();

    private PlanWorkAutoSwitch() {
    }

    // ======== 开关 ========

    public static boolean isOpened() {
        // Defaults to false for a user who has never set it.
        return prefs().getBoolean(key("opened"), false);
    }

    public static void setOpened(boolean opened) {
        prefs().putBoolean(key("opened"), opened);
    }

    public static boolean isSynced() {
        return prefs().getBoolean(key("synced"), false);
    }

    public static void setSynced(boolean synced) {
        prefs().putBoolean(key("synced"), synced);
    }

    /** 关掉自动打卡; clearData 为 true 时连本地的当天数据一起清掉. */
    public static void resetSwitch(boolean clearData) {
        setOpened(false);
        if (clearData) {
            // The three entries are removed together under LOCK, and the synced flag is cleared
            // afterwards, so isPlanWorkEnabled turns false.
            synchronized (LOCK) {
                PreferenceStore store = prefs();
                store.remove(key("day_info"));
                store.remove(key("day_shift"));
                store.remove(key("day_clocks"));
            }
            setSynced(false);
        }
    }

    // ======== 当天数据 ========

    /** 向服务端同步当天的排班, 存下后返回 (在调用线程上, 不要在界面线程上调). */
    public static Callback.CallbackInfo<PwUseDayDataVo> fetchDayData() {
        final Callback.CallbackInfo<PwUseDayDataVo> result = new Callback.CallbackInfo<PwUseDayDataVo>();
        new ProtoRequest2<PB_PwSyncRsp>() {
            @Override
            public com.squareup.wire.Message buildRequest() {
                PB_PwSyncCtrl ctrl = new PB_PwSyncCtrl();
                // Asks for today's clocks and the server time, with no future days.
                ctrl.clocks = true;
                ctrl.server_time = true;
                ctrl.future_days = 0;
                PB_PwSyncReq req = new PB_PwSyncReq();
                req.sync_ctrl = ctrl;
                return req;
            }

            @Override
            public void onResponse(PB_PwSyncRsp rsp) throws IOException {
                // A null response fails with EMPTY_RESULT and a negative result code fails with
                // that code; in both cases nothing is stored.
                if (rsp == null) {
                    fail(result, ErrorCodes.EMPTY_RESULT);
                } else if (rsp.result != null && rsp.result < 0) {
                    fail(result, rsp.result);
                } else {
                    // The response is stored first and the value is then rebuilt from storage, so
                    // data matches what later cached reads return. The synced flag is not set
                    // here.
                    save(rsp);
                    result.data = build();
                }
            }
        }.send(SERVER_TYPE, ProtocolCodes.PW_SYNC, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // Any delivery to this callback marks the result failed, using EMPTY_RESULT when
                // the info carries no error flag.
                fail(result, info.error ? info.errorCode : ErrorCodes.EMPTY_RESULT);
            }
        });
        // Returned after send; the caller reads error and data from it, and data stays null on
        // failure.
        return result;
    }

    /** 本地存下的当天数据, 不是今天的或没有时为 null. */
    public static PwUseDayDataVo getCachedDayData() {
        // Rebuilt from storage on every call; a stored day from yesterday gives null, so just
        // after midnight callers fall back to a sync.
        return isLocalDataValid() ? build() : null;
    }

    /** 今天的数据: 本地有效时用本地的, 否则向服务端同步. */
    public static PwUseDayDataVo getTodayData() {
        PwUseDayDataVo cached = getCachedDayData();
        // This may go to the network on the calling thread, and a failed sync returns null.
        return cached != null ? cached : fetchDayData().data;
    }

    /** 本地存有今天的班次. */
    public static boolean isLocalDataValid() {
        PwDayShift shift = read("day_shift", PwDayShift.class);
        // Validity rests only on the stored shift date being the same day as the server time; the
        // info and clock entries are not checked.
        return shift != null && TimeUtils.isSameDay(shift.date, PlanWorkTime.getServerTime());
    }

    /** 今天的各次打卡. */
    public static List<PwClockInfoVo> getClockInfos() {
        List<PwClockInfoVo> infos = new ArrayList<PwClockInfoVo>();
        // Returns an empty list, never null, when the stored day is stale or has no clocks; null
        // entries, and entries that fromPb turns into null, are dropped.
        PwDayClocks clocks = isLocalDataValid() ? read("day_clocks", PwDayClocks.class) : null;
        if (clocks != null && clocks.clockList != null) {
            for (PB_PwClock pb : clocks.clockList) {
                PwClockInfoVo info = pb == null ? null : PwClockInfoVo.fromPb(pb);
                if (info != null) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    /** 今天的各个班次 (已配上打卡); 没有本地数据时为 null. */
    public static PwDayDetail getTodayDetail() {
        PwDayShift shift = isLocalDataValid() ? read("day_shift", PwDayShift.class) : null;
        if (shift == null) {
            return null;
        }
        PwDayDetail detail = new PwDayDetail();
        detail.shiftItems = new ArrayList<PwShiftItemVo>();
        // An invalid or empty shift still gives a detail, with an empty item list.
        if (PwDayShift.isValidShift(shift.pwShift) && shift.pwShift.details != null) {
            List<PwShiftItemVo> items = PwShiftItemVo.fromPbList(shift.pwShift.details);
            for (PwShiftItemVo item : items) {
                // Items go through shiftItemForward with the stored date, are sorted by their
                // natural order, and only then have today's clocks bound to them.
                PwUseDayDataVo.shiftItemForward(shift.date, item);
            }
            Collections.sort(items);
            PwShiftItemVo.bindClocks(items, getClockInfos());
            detail.shiftItems.addAll(items);
        }
        return detail;
    }

    /** 今天的迟到打卡 (还没有附上说明的) 放在 clockInfo; 没有时为 null. */
    public static PwDayDetail getLateDayDetail() {
        PwDayClocks clocks = isLocalDataValid() ? read("day_clocks", PwDayClocks.class) : null;
        if (clocks == null || clocks.clockList == null) {
            return null;
        }
        for (PB_PwClock pb : clocks.clockList) {
            // Picks the first stored clock, in list order, whose exception type is LATE and which
            // has no attachments yet.
            if (pb != null && pb.exception != null && pb.exception.exception_type != null
                    && pb.exception.exception_type == LATE
                    && (pb.exception.attachment == null || pb.exception.attachment.isEmpty())) {
                // The late clock is attached to the full day detail, or to an empty detail when
                // that is null.
                PwDayDetail detail = getTodayDetail();
                if (detail == null) {
                    detail = new PwDayDetail();
                }
                detail.clockInfo = PwClockInfoVo.fromPb(pb);
                return detail;
            }
        }
        return null;
    }

    /** 排班变更推送: 标为未同步, 在后台重新同步. */
    public static void apply(PB_PwChangePush push) {
        // Cleared at once and set again only if the background sync succeeds, so a failed sync
        // leaves it false.
        setSynced(false);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Callback.CallbackInfo<PwUseDayDataVo> info = fetchDayData();
                if (!info.error) {
                    setSynced(true);
                } else {
                    AppLogger.warn(TAG, "resync after push failed: " + info.errorCode);
                }
            }
        });
    }

    // ======== 打卡 ========

    /** 在后台发送打卡 (照片已上传; hasPhoto 为 false 时照片上传失败, 不发送). */
    public static void apply(final PB_PwClock clock, boolean hasPhoto) {
        // Without a photo the clock is only logged and dropped; nothing is stored for a later
        // retry.
        if (!hasPhoto) {
            AppLogger.warn(TAG, "clock not sent: photo upload failed");
            return;
        }
        submitClock(clock, null);
    }

    /** 在后台发送打卡; 成功后加入本地打卡, 回调 info.data 为这次打卡 (PwClockInfoVo). */
    public static void submitClock(final PB_PwClock clock, final Callback callback) {
        // Runs on the shared executor, so clocks are sent one after another in call order.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The same callback is also given to send, alongside the success and error reports
                // made from onResponse.
                new ProtoRequest2<PB_PwClockRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_PwClockReq req = new PB_PwClockReq();
                        req.clock = clock;
                        return req;
                    }

                    @Override
                    public void onResponse(PB_PwClockRsp rsp) throws IOException {
                        if (rsp == null) {
                            CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                            return;
                        }
                        if (rsp.result != null && rsp.result < 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                            return;
                        }
                        // The caller's PB_PwClock is changed in place: the server's id, time and
                        // exception are written onto it before it is stored.
                        if (rsp.clock_id != null) {
                            clock.clock_id = rsp.clock_id;
                        }
                        if (rsp.clock_time != null) {
                            clock.clock_time = rsp.clock_time;
                        }
                        Integer result = rsp.clock_result;
                        if (result != null && result >= OUT && result <= EARLY) {
                            // 外勤/迟到/早退记为这次打卡的异常 (PB_PwClockExceptionType 2/0/1), 其状态即为结果码
                            clock.exception = new PB_PwClockException();
                            // clock_result 2 keeps type 2, 3 gives 3 - 3 = 0 (LATE), and 4 gives
                            // 1.
                            clock.exception.exception_type = result == OUT ? 2 : result - LATE_RESULT;
                        }
                        // Only accepted clocks are appended to the stored day, so getClockInfos
                        // sees them without a new sync.
                        addClock(clock);
                        PwClockInfoVo info = PwClockInfoVo.fromPb(clock);
                        // resultCode copies the raw clock_result, including values outside 2 to 4.
                        if (info != null && rsp.clock_result != null) {
                            info.resultCode = rsp.clock_result;
                        }
                        CallbackUtils.successCallback(callback, info);
                    }
                }.send(SERVER_TYPE, CLOCK_CODE, callback);
            }
        });
    }

    /** 补打卡 (异常说明, PW_CLOCK_EXTRA) 在后台发出, images 不在其中; 结果为 SecondClockEvent, 成功时 data 为这次打卡. */
    public static void submit(final PB_PwClockExtraReq request, List<?> images) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // PlanworkFormApi.call returns its CallbackInfo on this executor thread before the
                // event is built.
                Callback.CallbackInfo<PB_PwClockExtraRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_CLOCK_EXTRA,
                        new ProtoRequest2<PB_PwClockExtraRsp>() {
                            @Override
                            public com.squareup.wire.Message buildRequest() {
                                return request;
                            }
                        });
                SecondClockEvent event = new SecondClockEvent();
                event.success = !info.error;
                event.errorCode = info.errorCode;
                if (!info.error) {
                    // On success the request's own clock is updated in place with the server's id
                    // and time and becomes the event's data; unlike submitClock, it is not added
                    // to the stored day clocks.
                    PB_PwClock clock = request.clock;
                    if (info.data.clock_id != null) clock.clock_id = info.data.clock_id;
                    if (info.data.clock_time != null) clock.clock_time = info.data.clock_time;
                    PwClockInfoVo vo = PwClockInfoVo.fromPb(clock);
                    if (info.data.clock_result != null) vo.resultCode = info.data.clock_result;
                    event.data = vo;
                }
                EventBus.getDefault().post(event);
                if (event.success) EventBus.getDefault().post(new PwDateChangeEvent(true)); // the main screen's row reloads
            }
        });
    }

    /**
     * 排班表 (PW_USER_GET_DETAIL_LIST): 排班 linkId 的记录 recordId, pid 不为 0 时只有此人; data 为 PwDetailVo.
     * 在后台线程调用.
     */
    @SuppressWarnings("unchecked")
    public static <T> Callback.CallbackInfo<T> queryTable(long linkId, long recordId, int dataType, long pid) {
        // The request is built, and the call made, on the calling thread.
        final PB_PwUserGetDetailListReq req = new PB_PwUserGetDetailListReq();
        req.b_id = linkId;
        req.r_b_id = recordId;
        req.type = dataType;
        // pid 0 leaves the field unset and also tells fromResponse that the table covers everyone.
        if (pid != 0) req.pid = pid;
        Callback.CallbackInfo<PB_PwUserGetDetailListRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_USER_GET_DETAIL_LIST,
                new ProtoRequest2<PB_PwUserGetDetailListRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        return req;
                    }
                });
        Callback.CallbackInfo<T> out = new Callback.CallbackInfo<T>();
        out.error = info.error;
        out.errorCode = info.errorCode;
        if (!info.error) {
            // Because the cast is unchecked, the caller's T must be PwDetailVo, or a
            // ClassCastException surfaces where data is used.
            out.data = (T) PwDetailVo.fromResponse(info.data, dataType, pid == 0);
            // A successful call whose response builds no table becomes a PW_NOT_RECORD failure.
            if (out.data == null) fail(out, ErrorCodes.PW_NOT_RECORD);
        }
        return out;
    }

    /** 本人在排班 serverId 中的记录 (PW_USER_GET_DATE_LIST), lastKey 之前的 count 个: dataList 为 PwRecordVo. */
    @SuppressWarnings("unchecked")
    public static <T> Callback.CallbackInfo<T> getStaffRecords(long serverId, long lastKey, int count, int type) {
        final PB_PwUserGetDateListReq req = new PB_PwUserGetDateListReq();
        req.b_id = serverId;
        req.last_date = lastKey;
        // count is widened to long for the request; type is not sent and only shapes the records
        // built afterwards.
        req.count = (long) count;
        Callback.CallbackInfo<PB_PwUserGetDateListRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_USER_GET_DATE_LIST,
                new ProtoRequest2<PB_PwUserGetDateListRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        return req;
                    }
                });
        // r_bss is read only when the call succeeded, so an error passes null records along with
        // the error info.
        return (Callback.CallbackInfo<T>) PlanworkFormApi.records(info, info.error ? null : info.data.r_bss, type);
    }

    /** 本人的自动打卡设置 (PW_USER_GET_AUTO_SIGN): data 为 PwUseSetVo. 在后台线程调用. */
    @SuppressWarnings("unchecked")
    public static <T> Callback.CallbackInfo<T> getUserSetting() {
        Callback.CallbackInfo<PB_PwUserGetAutoSignRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_USER_GET_AUTO_SIGN,
                new ProtoRequest2<PB_PwUserGetAutoSignRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        return new PB_PwUserGetAutoSignReq();
                    }
                });
        Callback.CallbackInfo<T> out = new Callback.CallbackInfo<T>();
        out.error = info.error;
        out.errorCode = info.errorCode;
        if (!info.error) {
            PwUseSetVo vo = PwUseSetVo.fromPb(info.data.user);
            // A response without a user still yields a default PwUseSetVo, so a successful result
            // never has null data.
            out.data = (T) (vo != null ? vo : new PwUseSetVo());
        }
        return out;
    }

    /** 保存自动打卡设置 (PW_USER_SET_AUTO_SIGN) 在后台发出; 成功时 data 为 Boolean.TRUE. */
    public static void saveUserSetting(boolean autoSign, List<PwUseSetVo.PwAwokeSetVo> twoTimes,
                                       List<PwUseSetVo.PwAwokeSetVo> fourTimes, final Callback callback) {
        // The request is built on the calling thread before the background send, so later changes
        // to the lists passed in do not alter it.
        final PB_PwUserSetAutoSignReq req = new PB_PwUserSetAutoSignReq();
        req.user = new PB_PwUserSet();
        req.user.pid = MoaApplication.getInstance2().getCurrentUserId();
        req.user.auto_sign = autoSign;
        req.user.device_type = 1;
        req.user.twice_awoke_set = new ArrayList<PB_PwAwokeSet>();
        // Two-time sets come first and four-time sets after them, all in one twice_awoke_set list;
        // a null list adds nothing.
        for (List<PwUseSetVo.PwAwokeSetVo> sets : Arrays.asList(twoTimes, fourTimes)) {
            if (sets == null) continue;
            for (PwUseSetVo.PwAwokeSetVo set : sets) {
                req.user.twice_awoke_set.add(set.toPb());
            }
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Callback.CallbackInfo<PB_PwUserSetAutoSignRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_USER_SET_AUTO_SIGN,
                        new ProtoRequest2<PB_PwUserSetAutoSignRsp>() {
                            @Override
                            public com.squareup.wire.Message buildRequest() {
                                return req;
                            }
                        });
                Callback.CallbackInfo<Boolean> out = new Callback.CallbackInfo<Boolean>();
                out.error = info.error;
                out.errorCode = info.errorCode;
                if (!info.error) out.data = Boolean.TRUE;
                // The outcome is handed to PlanworkFormApi.post together with the caller's
                // callback.
                PlanworkFormApi.post(callback, out);
            }
        });
    }

    // ======== 内部 ========

    private static void fail(Callback.CallbackInfo<?> info, int code) {
        // Only the error fields change; data keeps whatever it had.
        info.error = true;
        info.errorCode = code;
    }

    /** 同步应答中的当天记录、班次与打卡存到本地. */
    /** 把同步应答 (如建联时的同步) 存到本地. */
    public static void saveSync(PB_PwSyncRsp rsp) {
        // A null response is ignored; otherwise the synced flag is set after storing, unlike
        // fetchDayData, which leaves it alone.
        if (rsp != null) {
            save(rsp);
            setSynced(true);
        }
    }

    private static void save(PB_PwSyncRsp rsp) {
        // A response without a date is stored under the current server time, so it counts as
        // today's.
        long date = rsp.date != null ? rsp.date : PlanWorkTime.getServerTime();
        PwDayShift shift = new PwDayShift();
        shift.date = date;
        // Missing flags are stored as false.
        shift.blank = rsp.blank != null && rsp.blank;
        shift.none = rsp.none != null && rsp.none;
        shift.using = rsp.using != null && rsp.using;
        shift.pwShift = rsp.now_sf;
        PwDayInfo info = null;
        // Without a base record, info stays null and the day_info entry is removed below, so an
        // earlier sync's plan is not combined with this day.
        if (rsp.now_r_bs != null && rsp.now_r_bs.bs != null) {
            PB_PwBase base = rsp.now_r_bs.bs;
            info = new PwDayInfo();
            info.pwId = base.b_id != null ? base.b_id : 0;
            info.pwType = base.type != null ? base.type : 0;
            info.pwRecordId = rsp.now_r_bs.r_b_id != null ? rsp.now_r_bs.r_b_id : 0;
            // deviation and range get the same value, and pwPosition and location below share one
            // PwPosition object.
            info.deviation = info.range = base.deviation != null ? base.deviation : 0;
            info.version = base.version != null ? base.version : 0;
            PwPosition position = new PwPosition(); // a plan without a place: none to be near, the clock takes the last fix
            info.pwPosition = info.location = position;
            if (base.gps_location != null && base.gps_location.point != null) {
                // A missing coordinate is stored as 0.
                position.latitude = base.gps_location.point.latitude != null ? base.gps_location.point.latitude : 0;
                position.longitude = base.gps_location.point.longitude != null ? base.gps_location.point.longitude : 0;
                position.address = base.gps_location.point.address;
            }
        }
        // The clock list is copied into a new ArrayList, and a missing list becomes an empty one.
        PwDayClocks clocks = new PwDayClocks(date,
                rsp.now_clocks != null ? new ArrayList<PB_PwClock>(rsp.now_clocks) : new ArrayList<PB_PwClock>());
        // All three entries are written under LOCK so the writes do not interleave with addClock
        // or resetSwitch.
        synchronized (LOCK) {
            PreferenceStore store = prefs();
            store.putString(key("day_shift"), GSON.toJson(shift));
            store.putString(key("day_clocks"), GSON.toJson(clocks));
            if (info != null) {
                store.putString(key("day_info"), GSON.toJson(info));
            } else {
                store.remove(key("day_info"));
            }
        }
    }

    private static void addClock(PB_PwClock clock) {
        synchronized (LOCK) {
            // Read, append and write happen under one lock so that concurrent writers cannot drop
            // each other's clock.
            PwDayClocks clocks = read("day_clocks", PwDayClocks.class);
            if (clocks == null) {
                // With nothing stored, a new list is dated by the clock's date, or by server time
                // when that is missing.
                clocks = new PwDayClocks(clock.date != null ? clock.date : PlanWorkTime.getServerTime(),
                        new ArrayList<PB_PwClock>());
            }
            if (clocks.clockList == null) {
                clocks.clockList = new ArrayList<PB_PwClock>();
            }
            clocks.clockList.add(clock);
            prefs().putString(key("day_clocks"), GSON.toJson(clocks));
        }
    }

    private static PwUseDayDataVo build() {
        // Without a stored shift there is no day; info and clocks may still be null and are passed
        // on as they are.
        PwDayShift shift = read("day_shift", PwDayShift.class);
        if (shift == null) {
            return null;
        }
        return PwUseDayDataVo.build(read("day_info", PwDayInfo.class), shift, read("day_clocks", PwDayClocks.class));
    }

    private static <T> T read(String name, Class<T> type) {
        String json = prefs().getString(key(name));
        // A missing key and malformed JSON both give null, so callers treat a corrupt entry like
        // an absent one.
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            AppLogger.warn(TAG, "bad cached " + name);
            return null;
        }
    }

    private static PreferenceStore prefs() {
        // A new store object is made on each call, always for the same file.
        return new PreferenceStore(MoaApplication.getInstance2(), PREFS_NAME);
    }

    private static String key(String name) {
        // Keys are per user: for user id 1001, "day_shift" becomes "day_shift_1001", so switching
        // accounts never reads another user's day.
        return name + "_" + MoaApplication.getInstance2().getCurrentUserId();
    }
}
