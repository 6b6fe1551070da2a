/*
 * Keeps the current user's permission state for schedule statistics in per-user preferences, and
 * runs the statistics queries. queryApplyState asks the server on a new thread and saves the
 * status before calling back. getPermission reads it back, returning 1 when nothing has been
 * stored. The query methods block the calling thread through PlanworkFormApi.call or fetchManList.
 * They then copy the error fields with copy and turn the protobuf answer into view objects, dates
 * or contacts. A static, in-memory display mode for late and early-leave times is shared by both
 * setter and getter pairs.
 */
package com.garsadex.pocket.planwork.service;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.planwork.pojo.PwStatComParam;
import com.garsadex.pocket.planwork.vo.PwBaseVo;
import com.garsadex.pocket.planwork.vo.PwClockInfoVo;
import com.garsadex.pocket.planwork.vo.PwLinkVo;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;
import com.garsadex.pocket.planwork.vo.PwStatReportLinkVo;
import com.garsadex.pocket.planwork.vo.PwStatUserClockDetailVo;
import com.garsadex.pocket.planwork.vo.PwStatUserReportItemVo;
import com.garsadex.pocket.planwork.vo.PwStatisticsProgressVo;
import com.garsadex.pocket.protobuf.PB_PwClockDetail;
import com.garsadex.pocket.protobuf.PB_PwDayClockStat;
import com.garsadex.pocket.protobuf.PB_PwGetDayClockStatDetailReq;
import com.garsadex.pocket.protobuf.PB_PwGetDayClockStatDetailRsp;
import com.garsadex.pocket.protobuf.PB_PwGetDayClockStatListReq;
import com.garsadex.pocket.protobuf.PB_PwGetDayClockStatListRsp;
import com.garsadex.pocket.protobuf.PB_PwGetDayClockStatReq;
import com.garsadex.pocket.protobuf.PB_PwGetDayClockStatRsp;
import com.garsadex.pocket.protobuf.PB_PwGetICanLookReq;
import com.garsadex.pocket.protobuf.PB_PwGetICanLookRsp;
import com.garsadex.pocket.protobuf.PB_PwGetReportItemStatReq;
import com.garsadex.pocket.protobuf.PB_PwGetReportItemStatRsp;
import com.garsadex.pocket.protobuf.PB_PwGetReportStatDetailReq;
import com.garsadex.pocket.protobuf.PB_PwGetReportStatDetailRsp;
import com.garsadex.pocket.protobuf.PB_PwGetReportStatListReq;
import com.garsadex.pocket.protobuf.PB_PwGetReportStatListRsp;
import com.garsadex.pocket.protobuf.PB_PwGetStatListReq;
import com.garsadex.pocket.protobuf.PB_PwGetStatListRsp;
import com.garsadex.pocket.protobuf.PB_PwGetStatPermitReq;
import com.garsadex.pocket.protobuf.PB_PwGetStatPermitRsp;
import com.garsadex.pocket.protobuf.PB_PwReportClockStat;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 计划工作统计: 查看统计的权限 (PW_GET_STAT_PERMIT, 启动同步时经 savePermit 存下, 推送时经 handle 重取)
 * 与统计列表的显示方式.
 * <p>
 * 权限状态: 1 需向服务端确认 (申请中), 2 可以查看, 3 无权限 (显示申请提示); 未取到时为 1.
 */
public class PlanworkPermitHandler {

    private static final String TAG = "PlanworkPermitHandler";

    /**
     * getPermission returns the stored server status as is, so these values must match the
     * server's numbering.
     */
    public static final int PERMIT_CHECK = 1;
    public static final int PERMIT_ALLOWED = 2;
    public static final int PERMIT_DENIED = 3;

    private static final String PREFS_NAME = "planwork_permit";
    /**
     * Category for the permit request, derived from its protocol code the same way
     * PlanworkFormApi.call derives it for each request.
     */
    private static final short SERVER_TYPE = (short) ProtocolCodes.toCategory(ProtocolCodes.PW_GET_STAT_PERMIT);

    /** 迟到/早退列表的时间显示: 1 打卡时间, 2 迟到/早退时长. */
    private static int showTimeType = 1;

    private PlanworkPermitHandler() {
    }

    // ======== 权限 ========

    /** 存下服务端返回的统计权限状态. */
    public static void savePermit(PB_PwGetStatPermitRsp rsp) {
        // A null answer or a missing status leaves the stored value untouched, so getPermission
        // keeps returning the last saved status or the default.
        if (rsp == null || rsp.status == null) {
            return;
        }
        // Stored under a per-user key, so each account on the device has its own status.
        prefs().putInt(key(), rsp.status);
    }

    /** 本地的统计权限状态, 未取到时为 1 (需确认). */
    public static int getPermission() {
        // Returns PERMIT_CHECK until a status has been saved for this user.
        return prefs().getInt(key(), PERMIT_CHECK);
    }

    /** 向服务端查询统计权限 (申请状态), 存下后回调 info.data 为状态 (Integer). */
    public static void queryApplyState(final Callback callback) {
        // The request is sent from a new thread named after TAG, so this method returns
        // immediately.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ProtoRequest2<PB_PwGetStatPermitRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        return new PB_PwGetStatPermitReq();
                    }

                    @Override
                    public void onResponse(PB_PwGetStatPermitRsp rsp) throws IOException {
                        // A null answer reports EMPTY_RESULT. A negative result is passed on as
                        // the error code itself; for example, result -3 reaches the callback as
                        // error code -3. Otherwise the status is saved before success is reported.
                        // A null status is not saved, and success then carries null.
                        if (rsp == null) {
                            CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                        } else if (rsp.result != null && rsp.result < 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                        } else {
                            savePermit(rsp);
                            CallbackUtils.successCallback(callback, rsp.status);
                        }
                    }
                }.send(SERVER_TYPE, ProtocolCodes.PW_GET_STAT_PERMIT, callback);
            }
        }, TAG).start();
    }

    // ======== 显示方式 ========

    public static void setShowTimeType(int type) {
        // showTimeType is written by setShowTimeType and setSelectIndex and read by getPermitMode
        // and getSelectIndex. It lives only in memory, so it starts again at 1 when the process
        // restarts, and it is shared across users.
        showTimeType = type;
    }

    public static int getPermitMode() {
        return showTimeType;
    }

    /** 时间显示方式的选中项 (从 1 起, 与 setShowTimeType 的值相同). */
    public static int getSelectIndex() {
        return showTimeType;
    }

    public static void setSelectIndex(int index) {
        showTimeType = index;
    }

    // ======== 统计查询 (在后台线程调用, 等服务端答复) ========

    public static <T> OnReturnResultWithCode<T> queryLinks(long lastId, int count) {
        // Passing an OnReturnResultWithCode makes fetchManList also fill code with the server's
        // flag, which getLinkList does not keep.
        return PlanworkFormApi.fetchManList(new OnReturnResultWithCode<T>(), lastId, count);
    }

    /** 可申请查看的排班 (PW_GET_I_CAN_LOOK): dataList 为 PwLinkVo, 已可查看的不可选. 在后台线程调用. */
    @SuppressWarnings("unchecked")
    public static <T> Callback.CallbackInfo<T> loadLinks() {
        final PB_PwGetICanLookReq req = new PB_PwGetICanLookReq();
        // All request fields are zero. One answer is read and no paging is done.
        req.req_type = 0;
        req.bid = 0L;
        req.size = 0;
        Callback.CallbackInfo<PB_PwGetICanLookRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_GET_I_CAN_LOOK,
                new ProtoRequest2<PB_PwGetICanLookRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        return req;
                    }
                });
        // copy gives an empty dataList on success, ready for the loop below.
        Callback.CallbackInfo<T> out = copy(info);
        if (!info.error && info.data.list != null) {
            for (PB_PwGetICanLookRsp.PB_List item : info.data.list) {
                PwLinkVo link = new PwLinkVo(PwBaseVo.fromPb(item.bs));
                // An entry is selectable only when islook is missing or 0; any other value marks a
                // plan that is not selectable.
                link.available = item.islook == null || item.islook == 0;
                out.dataList.add((T) link);
            }
        }
        return out;
    }

    /** 一天的打卡统计 (PW_GET_DAY_CLOCK_STAT): dataList 为各打卡状态的人数 (PwStatisticsProgressVo). */
    @SuppressWarnings("unchecked")
    public static <T> Callback.CallbackInfo<T> queryOneDayDetail(PwStatComParam param) {
        final PB_PwGetDayClockStatReq req = new PB_PwGetDayClockStatReq();
        req.cond = PwStatComParam.toStatCond(param);
        req.split = 0;
        Callback.CallbackInfo<PB_PwGetDayClockStatRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_GET_DAY_CLOCK_STAT,
                new ProtoRequest2<PB_PwGetDayClockStatRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        return req;
                    }
                });
        Callback.CallbackInfo<T> out = copy(info);
        // Only the first element of list is read. A missing or empty list, or null stats, yields a
        // success with an empty dataList.
        if (!info.error && info.data.list != null && !info.data.list.isEmpty() && info.data.list.get(0).stats != null) {
            // split 0: 一项, 不分班次
            for (PB_PwDayClockStat st : info.data.list.get(0).stats) {
                // Each stat adds six entries, one per status in this fixed order, with types 0 to
                // 5. A null count becomes 0, and a null person_cnt gives total 0. Example:
                // person_cnt 10 with late 3 and the rest null gives (0,0,10), (1,3,10), (2,0,10)
                // and so on up to (5,0,10).
                int total = st.person_cnt != null ? st.person_cnt : 0;
                Integer[] counts = {st.ontime, st.late, st.earlygo, st.outrange, st.noclock, st.nowork};
                for (int type = 0; type < counts.length; type++) {
                    out.dataList.add((T) new PwStatisticsProgressVo(type, counts[type] != null ? counts[type] : 0, total));
                }
            }
        }
        return out;
    }

    /** 某打卡状态 (PB_PwStatType) 的人员 (PW_GET_DAY_CLOCK_STAT_LIST), lastId 之后的 count 个: dataList 为 Contact. */
    @SuppressWarnings("unchecked")
    public static <T> Callback.CallbackInfo<T> queryPersonList(PwStatComParam param, int actionType, long lastId,
                                                               int count) {
        final PB_PwGetDayClockStatListReq req = new PB_PwGetDayClockStatListReq();
        req.cond = PwStatComParam.toStatCond(param);
        req.type = actionType;
        // lastId is sent as pid, the person to continue after.
        req.pid = lastId;
        req.size = count;
        Callback.CallbackInfo<PB_PwGetDayClockStatListRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_GET_DAY_CLOCK_STAT_LIST,
                new ProtoRequest2<PB_PwGetDayClockStatListRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        return req;
                    }
                });
        Callback.CallbackInfo<T> out = copy(info);
        if (!info.error && info.data.pids != null) {
            for (Long pid : info.data.pids) {
                // Ids that ContactService cannot resolve are dropped, so a page can hold fewer
                // than count contacts even when the server sent a full page.
                Contact contact = ContactService.getContact(pid);
                if (contact != null) out.dataList.add((T) contact);
            }
        }
        return out;
    }

    /** 个人在统计范围内的月报 (PW_GET_REPORT_STAT_DETAIL): data 为 PwStatReportLinkVo. */
    @SuppressWarnings("unchecked")
    public static <T> Callback.CallbackInfo<T> queryPersonReport(PwStatComParam param, long personId) {
        final PB_PwGetReportStatDetailReq req = new PB_PwGetReportStatDetailReq();
        req.cond = PwStatComParam.toStatCond(param);
        req.pids = new ArrayList<Long>(Collections.singletonList(personId));
        Callback.CallbackInfo<PB_PwGetReportStatDetailRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_GET_REPORT_STAT_DETAIL,
                new ProtoRequest2<PB_PwGetReportStatDetailRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        return req;
                    }
                });
        Callback.CallbackInfo<T> out = copy(info);
        if (!info.error) {
            PB_PwReportClockStat stat = null;
            if (info.data.details != null) {
                // Keeps the stat of the detail whose pid equals personId; if several match, the
                // last one wins. If none match, stat stays null and is still passed to
                // PwStatReportLinkVo.fromPb.
                for (PB_PwGetReportStatDetailRsp.PB_Detail d : info.data.details) {
                    if (d.pid != null && d.pid == personId) stat = d.stat;
                }
            }
            out.data = (T) PwStatReportLinkVo.fromPb(personId, stat);
        }
        return out;
    }

    /** 个人一天的打卡 (PW_GET_DAY_CLOCK_STAT_DETAIL): data 为 PwStatUserClockDetailVo. */
    @SuppressWarnings("unchecked")
    public static <T> Callback.CallbackInfo<T> queryPunchDetail(PwStatComParam param, int actionType, long personId) {
        final PB_PwGetDayClockStatDetailReq req = new PB_PwGetDayClockStatDetailReq();
        req.cond = PwStatComParam.toStatCond(param);
        req.type = actionType;
        req.pid = personId;
        Callback.CallbackInfo<PB_PwGetDayClockStatDetailRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_GET_DAY_CLOCK_STAT_DETAIL,
                new ProtoRequest2<PB_PwGetDayClockStatDetailRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        return req;
                    }
                });
        Callback.CallbackInfo<T> out = copy(info);
        if (!info.error) {
            List<PwShiftItemVo> items = new ArrayList<PwShiftItemVo>();
            if (info.data.list != null) {
                // Details from every shift list are flattened into one list. Lists without
                // details, and details whose shift cannot be converted, are skipped.
                for (PB_PwGetDayClockStatDetailRsp.PB_List l : info.data.list) {
                    if (l.details == null) continue;
                    for (PB_PwClockDetail d : l.details) {
                        PwShiftItemVo item = PwShiftItemVo.fromPb(d.shift);
                        if (item == null) continue;
                        // Each item takes its list's sf_id, or 0 when absent. clockInfo and
                        // signRecord are set to the same PwClockInfoVo object.
                        item.shiftId = l.sf_id != null ? l.sf_id : 0;
                        item.clockInfo = item.signRecord = PwClockInfoVo.fromPb(d.clock);
                        items.add(item);
                    }
                }
            }
            // Items from different shift lists arrive in answer order, so they are sorted by
            // PwShiftItemVo's natural ordering before being shown.
            Collections.sort(items);
            // The contact is looked up locally by personId and passed on with the sorted items.
            out.data = (T) PwStatUserClockDetailVo.create(ContactService.getContact(personId), items);
        }
        return out;
    }

    /** 个人月报中某状态 (PB_PwStatType) 的各次打卡 (PW_GET_REPORT_ITEM_STAT): dataList 为 PwStatUserReportItemVo. */
    @SuppressWarnings("unchecked")
    public static <T> Callback.CallbackInfo<T> getPunchDetails(PwStatComParam param, long personId, int type) {
        final PB_PwGetReportItemStatReq req = new PB_PwGetReportItemStatReq();
        req.cond = PwStatComParam.toStatCond(param);
        req.type = type;
        req.pid = personId;
        Callback.CallbackInfo<PB_PwGetReportItemStatRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_GET_REPORT_ITEM_STAT,
                new ProtoRequest2<PB_PwGetReportItemStatRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        return req;
                    }
                });
        Callback.CallbackInfo<T> out = copy(info);
        if (!info.error && info.data.list != null) {
            for (PB_PwGetReportItemStatRsp.PB_List l : info.data.list) {
                // Every list entry is converted, with no null filtering here.
                out.dataList.add((T) PwStatUserReportItemVo.fromPb(l));
            }
        }
        return out;
    }

    /** 月报列表 (PW_GET_REPORT_STAT_LIST), 人员 lastId 之后的 count 个: dataList 为 PwStatReportLinkVo. */
    @SuppressWarnings("unchecked")
    public static <T> Callback.CallbackInfo<T> getStatReports(PwStatComParam param, Long lastId, int count) {
        final PB_PwGetReportStatListReq req = new PB_PwGetReportStatListReq();
        req.cond = PwStatComParam.toStatCond(param);
        // A null lastId is sent as 0. Entries without a pid are skipped below.
        req.pid = lastId != null ? lastId : 0L;
        req.size = count;
        Callback.CallbackInfo<PB_PwGetReportStatListRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_GET_REPORT_STAT_LIST,
                new ProtoRequest2<PB_PwGetReportStatListRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        return req;
                    }
                });
        Callback.CallbackInfo<T> out = copy(info);
        if (!info.error && info.data.list != null) {
            for (PB_PwGetReportStatListRsp.PB_List l : info.data.list) {
                if (l.pid != null) out.dataList.add((T) PwStatReportLinkVo.fromPb(l.pid, l.stat));
            }
        }
        return out;
    }

    /** 排班的统计日期 (PW_GET_STAT_LIST), lastTime 之前的 count 个: dataList 为日期 (Long). */
    @SuppressWarnings("unchecked")
    public static <T> Callback.CallbackInfo<T> getRecordTimes(long planworkPid, int planworkType, long lastTime,
                                                              int count) {
        final PB_PwGetStatListReq req = new PB_PwGetStatListReq();
        req.b_id = planworkPid;
        req.type = planworkType;
        // lastTime is sent as date, the point before which the next page of dates is read.
        req.date = lastTime;
        req.size = count;
        Callback.CallbackInfo<PB_PwGetStatListRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_GET_STAT_LIST,
                new ProtoRequest2<PB_PwGetStatListRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        return req;
                    }
                });
        Callback.CallbackInfo<T> out = copy(info);
        if (!info.error && info.data.dates != null) {
            for (Long date : info.data.dates) {
                out.dataList.add((T) date);
            }
        }
        return out;
    }

    // ======== 内部 ========

    /** 应答的错误; 成功时 dataList 为空列表, 待填. */
    private static <T> Callback.CallbackInfo<T> copy(Callback.CallbackInfo<?> info) {
        // dataList is null on failure, so callers add to it only after checking error. data is not
        // set here.
        Callback.CallbackInfo<T> out = new Callback.CallbackInfo<T>();
        out.error = info.error;
        out.errorCode = info.errorCode;
        if (!info.error) out.dataList = new ArrayList<T>();
        return out;
    }

    private static PreferenceStore prefs() {
        // A new PreferenceStore is created on every call, under the name PREFS_NAME.
        return new PreferenceStore(MoaApplication.getInstance2(), PREFS_NAME);
    }

    private static String key() {
        // Example: for current user id 42 the key is stat_permit_42, so switching accounts reads a
        // different entry.
        return "stat_permit_" + MoaApplication.getInstance2().getCurrentUserId();
    }
}
