/*
 * Wraps the attendance protocol: it builds protobuf requests, sends them through call, turns the
 * Wire responses into the app's own objects and hands those to a Callback through deliver. call
 * returns a non-null CallbackInfo and puts error 10 in it when nothing came back. On the sync
 * path, buildSyncRequest makes the request, and the response goes through handleSyncResponse to
 * toSyncResponse and its converters (toInfo, toItem, toAutoItems, toPositions). Each query method
 * at the end sends one request, converts what it can, and then delivers either the error or the
 * converted result.
 */
package com.garsadex.pocket.workattendance.net;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.protobuf.PB_WaBaseInfo;
import com.garsadex.pocket.protobuf.PB_WaDaDateListReq;
import com.garsadex.pocket.protobuf.PB_WaDaDateListRsp;
import com.garsadex.pocket.protobuf.PB_WaGetPersonsReportInfoReq;
import com.garsadex.pocket.protobuf.PB_WaGetPersonsReportInfoRsp;
import com.garsadex.pocket.protobuf.PB_WaGetStdPositionReq;
import com.garsadex.pocket.protobuf.PB_WaGetStdPositionRsp;
import com.garsadex.pocket.protobuf.PB_WaInfo;
import com.garsadex.pocket.protobuf.PB_WaItem;
import com.garsadex.pocket.protobuf.PB_WaMyHisDateDetailReq;
import com.garsadex.pocket.protobuf.PB_WaMyHisDateDetailRsp;
import com.garsadex.pocket.protobuf.PB_WaMyHisDateListReq;
import com.garsadex.pocket.protobuf.PB_WaMyHisDateListRsp;
import com.garsadex.pocket.protobuf.PB_WaMyHisDate;
import com.garsadex.pocket.protobuf.PB_WaPersonReportInfo;
import com.garsadex.pocket.protobuf.PB_WaPersonSignDetail;
import com.garsadex.pocket.protobuf.PB_WaPosition;
import com.garsadex.pocket.protobuf.PB_WaSignResultItem;
import com.garsadex.pocket.protobuf.PB_WaSignSyncInfo;
import com.garsadex.pocket.protobuf.PB_WaSignSyncInfoItem;
import com.garsadex.pocket.protobuf.PB_WaSyncCtrl;
import com.garsadex.pocket.protobuf.PB_WaSyncReq;
import com.garsadex.pocket.protobuf.PB_WaSyncResult;
import com.garsadex.pocket.protobuf.PB_WaSyncRsp;
import com.garsadex.pocket.protobuf.PB_WaVersionInfo;
import com.garsadex.pocket.protobuf.PB_WaWeekDayTime;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.constants.AttendanceCategory;
import com.garsadex.pocket.workattendance.pojo.AttendType;
import com.garsadex.pocket.workattendance.pojo.MyHisDate;
import com.garsadex.pocket.workattendance.pojo.PersonReportSummary;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendInfo;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;
import com.garsadex.pocket.workattendance.pojo.WaDetailSummary;
import com.garsadex.pocket.workattendance.pojo.WaGetStdPosition;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 考勤的协议 (server 17). 同步之外的操作号不在 ProtocolCodes 里, 在此声明 (17/5 起).
 * 请求都在调用线程上同步发出: 空回应为错误 10, 负的 result 为该错误码, 否则交出回应 (或由它换成的对象).
 */
public class AttendanceRequest {

    /**
     * Server number that every call in this class is sent to; it matches the high byte of the
     * operation codes below.
     */
    static final short SERVER_WA = 17;

    /**
     * Each code packs the server into the high byte and the operation into the low bits:
     * 0x11000005 is 0x11 = 17 with 5, and 0x1100001A is 17 with 26.
     */
    public static final int WA_SIGN = 0x11000005; // 17/5
    public static final int WA_CREATE = 0x11000006; // 17/6
    public static final int WA_MODIFY = 0x11000007; // 17/7
    public static final int WA_DELETE = 0x11000008; // 17/8
    public static final int WA_GET_SINGLE = 0x11000009; // 17/9
    public static final int WA_GET_LIST = 0x1100000A; // 17/10
    public static final int WA_GET_STAT_SUM = 0x1100000B; // 17/11
    public static final int WA_GET_STAT_DETAIL = 0x1100000C; // 17/12
    public static final int WA_GET_EXTRA_STAT_SUM = 0x1100000D; // 17/13
    public static final int WA_GET_EXTRA_STAT_DETAIL = 0x1100000E; // 17/14
    public static final int WA_GET_OUT_STAT_SUM = 0x1100000F; // 17/15
    public static final int WA_GET_OUT_STAT_DETAIL = 0x11000010; // 17/16
    public static final int WA_GET_DELETE_LIST = 0x11000011; // 17/17
    public static final int WA_RECOVER = 0x11000012; // 17/18
    public static final int WA_GET_USER_SETTING = 0x11000013; // 17/19
    public static final int WA_SET_USER_SETTING = 0x11000014; // 17/20
    public static final int WA_GET_EXCEPTION_REASON = 0x11000015; // 17/21
    public static final int WA_SYNC_DATE_LIST = 0x11000016; // 17/22
    public static final int WA_SYNC_GROUP_STATUS = 0x11000017; // 17/23
    public static final int WA_DA_DATE_LIST = 0x11000018; // 17/24
    public static final int WA_DA_DATE_SUM_LIST = 0x11000019; // 17/25
    public static final int WA_DA_DATE_DETAIL = 0x1100001A; // 17/26
    public static final int WA_MY_HIS_DATE_LIST = 0x1100001B; // 17/27
    public static final int WA_MY_HIS_DATE_DETAIL = 0x1100001C; // 17/28
    public static final int WA_GET_STD_POSITION = 0x1100001D; // 17/29
    public static final int WA_GET_REPORT_INFO = 0x1100001E; // 17/30
    public static final int WA_GET_PERSONS_REPORT_INFO = 0x1100001F; // 17/31
    public static final int WA_GET_PERSON_REPORT_DETAIL = 0x11000020; // 17/32
    public static final int WA_GET_MONTH_REPORT_LIST = 0x11000021; // 17/33
    public static final int WA_GET_MONTH_REPORT_PERSON_SUM = 0x11000022; // 17/34
    public static final int WA_BOUND_STATUS = 0x11000023; // 17/35
    public static final int WA_BOUND_INFO = 0x11000024; // 17/36
    public static final int WA_GET_GROUP_AND_DATE_TIME_LIST = 0x11000025; // 17/37
    public static final int WA_GET_LIST_CTRL = 0x11000026; // 17/38

    /**
     * Sends req and parses the answer as type, on the calling thread. The returned info holds the
     * response in data, or error and errorCode.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Message> Callback.CallbackInfo<T> call(final Message req, int code, final Class<T> type) {
        // A one-element array lets the anonymous callback store its result where the method can
        // read it after send returns.
        final Callback.CallbackInfo<T>[] out = new Callback.CallbackInfo[1];
        Callback collector = new Callback() {
            @Override
            public <X> void deliver(CallbackInfo<X> info) {
                // Keeps the last info delivered; the unchecked cast assumes it carries a response
                // of type T.
                out[0] = (CallbackInfo<T>) info;
            }
        };
        new ProtoRequest2<Message>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
                // Parses the bytes as the requested message class with Wire before passing the
                // message to onResponse.
                onResponse(new Wire().parseFrom(in, type));
            }
        }.send(SERVER_WA, code, collector);
        // Nothing reached the collector before send returned, so the caller gets error 10 instead
        // of null and can test info.error without a null check.
        if (out[0] == null) {
            Callback.CallbackInfo<T> info = new Callback.CallbackInfo<T>();
            info.error = true;
            info.errorCode = 10;
            return info;
        }
        return out[0];
    }

    /** Delivers info's error as is, or converted data (a list goes to dataList). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(Callback callback, Callback.CallbackInfo<?> info, Object data) {
        // A null callback drops the result without any notice.
        if (callback == null) {
            return;
        }
        if (info.error) {
            CallbackUtils.errorCallback(callback, info.errorCode);
        } else if (data instanceof List) {
            Callback.CallbackInfo result = new Callback.CallbackInfo();
            result.dataList = (List) data;
            callback.deliver(result);
        } else {
            CallbackUtils.successCallback(callback, data);
        }
    }

    // ---- sync ----

    private static List<PB_WaVersionInfo> toVersionInfos(List<IdVersion> versions) {
        // A null input gives an empty list, so the request carries no null version list.
        List<PB_WaVersionInfo> list = new ArrayList<PB_WaVersionInfo>();
        if (versions != null) {
            for (IdVersion v : versions) {
                PB_WaVersionInfo info = new PB_WaVersionInfo();
                info.id = v.serverId;
                info.version = v.version;
                info.valid = v.valid;
                list.add(info);
            }
        }
        return list;
    }

    /**
     * 考勤同步请求: 建立的规则 (first)、可查看的规则 (second) 与打卡记录 (third) 的本地版本; 加班记录 (fourth)
     * 与打卡记录一同作为打卡部分. type 决定要哪几部分 (null 与 SYNC_SIGN 为全部, 同 loadSyncVersions 所带).
     */
    public static PB_WaSyncReq buildSyncRequest(List<IdVersion> first, List<IdVersion> second, List<IdVersion> third,
                                                List<IdVersion> fourth, RequestType type) {
        PB_WaSyncReq req = new PB_WaSyncReq();
        req.create_ver_infos = toVersionInfos(first);
        req.look_up_ver_infos = toVersionInfos(second);
        PB_WaSignSyncInfo signInfo = new PB_WaSignSyncInfo();
        signInfo.sync_sign_items = new ArrayList<PB_WaSignSyncInfoItem>();
        List<PB_WaVersionInfo> signs = toVersionInfos(third);
        // Overtime versions are appended after the sign versions, so the server gets one combined
        // list in that order.
        signs.addAll(toVersionInfos(fourth));
        for (PB_WaVersionInfo v : signs) {
            PB_WaSignSyncInfoItem item = new PB_WaSignSyncInfoItem();
            item.verson_info = v;
            signInfo.sync_sign_items.add(item);
        }
        req.sign_sync_info = signInfo;

        // Trace: null sets every flag true. SYNC_MANAGER keeps create_res but clears look_up_res
        // and all sign flags. SYNC_LOOK clears create_res and all sign flags. SYNC_SIGN matches
        // neither of the first two tests, so create_res and look_up_res stay true, and sign is
        // set.
        boolean all = type == null;
        boolean sign = all || type == RequestType.SYNC_SIGN;
        PB_WaSyncCtrl ctrl = new PB_WaSyncCtrl();
        ctrl.create_res = type != RequestType.SYNC_LOOK;
        ctrl.look_up_res = type != RequestType.SYNC_MANAGER;
        ctrl.sign_res = sign;
        ctrl.auto_sign_res = sign;
        ctrl.extra_sign_res = sign;
        ctrl.work_extra_sign_res = sign;
        ctrl.enable_sign_res = sign;
        ctrl.enable_look_up_res = sign;
        ctrl.location_type_res = sign;
        ctrl.more_set_res = sign;
        ctrl.person_auto_sign_res = sign;
        ctrl.bound_status = sign;
        ctrl.bound_info = sign;
        req.sync_ctrl = ctrl;
        // The app's version name goes out with every sync request.
        req.client_version = ActivityUtils.getVersionName(MoaApplication.getInstance2());
        return req;
    }

    /** Converts the sync answer for the handler (a TwiceAttendSyncResponse as data). */
    public static void handleSyncResponse(PB_WaSyncRsp rsp, Callback handler) {
        if (rsp == null) {
            CallbackUtils.errorCallback(handler, 10);
            return;
        }
        // A null result counts as success; only a negative one is an error, and it is passed on as
        // its own code.
        if (rsp.result != null && rsp.result < 0) {
            CallbackUtils.errorCallback(handler, rsp.result);
            return;
        }
        CallbackUtils.successCallback(handler, toSyncResponse(rsp));
    }

    static TwiceAttendSyncResponse toSyncResponse(PB_WaSyncRsp rsp) {
        TwiceAttendSyncResponse r = new TwiceAttendSyncResponse();
        // A missing server time becomes 0, which the sign block below treats as absent and
        // replaces with the device clock.
        r.serviceTime = rsp.server_current_time == null ? 0 : rsp.server_current_time;
        if (rsp.create_res != null) {
            r.createAttendances = toInfos(rsp.create_res.wa_infos);
            // A section missing from the response leaves the matching fields of r at their
            // defaults.
            r.deletedCreateIds = rsp.create_res.delete_ids;
        }
        if (rsp.look_up_res != null) {
            r.lookAttendances = toInfos(rsp.look_up_res.wa_infos);
            r.deletedLookIds = rsp.look_up_res.delete_ids;
        }
        // isSyncSign records whether the sign section came back at all, even when it holds no
        // items.
        r.isSyncSign = rsp.sign_res != null;
        if (rsp.sign_res != null) {
            r.signAttendances = toItems(rsp.sign_res);
            // The signs synced are today's (server time), the day the local lookups key on.
            long today = com.garsadex.pocket.utils.TimeUtils.getDayStart(r.serviceTime > 0 ? r.serviceTime
                    : System.currentTimeMillis());
            for (TwiceAttendItem item : r.signAttendances) {
                // Only undated items are stamped; an item the server dated keeps its own date.
                if (item.date == 0) {
                    item.date = today;
                }
            }
            r.deletedSignIds = rsp.sign_res.delete_ids;
        }
        // toAutoItems loops over datas without a null check, so both the section and its list are
        // checked here.
        if (rsp.auto_sign_res != null && rsp.auto_sign_res.datas != null) {
            r.autoSignAttendances = toAutoItems(rsp.auto_sign_res);
        }
        if (rsp.work_extra_sign_res != null) {
            if (rsp.work_extra_sign_res.wa_info != null) {
                List<TwiceAttendItem> overtime = new ArrayList<TwiceAttendItem>();
                // Overtime comes as a single rule without sign results, so it becomes a one-item
                // list whose attendResults is empty.
                overtime.add(toItem(rsp.work_extra_sign_res.wa_info, null));
                r.overTimeSignAttendances = overtime;
            }
            if (rsp.work_extra_sign_res.delete_id != null) {
                List<Long> ids = new ArrayList<Long>();
                ids.add(rsp.work_extra_sign_res.delete_id);
                r.deletedOverTimeIds = ids;
            }
        }
        // Presence and value are kept apart: a missing flag gives isSyncEnableSign false and
        // enableSign false, while an explicit false gives true and false.
        r.isSyncEnableSign = rsp.enable_sign_res != null;
        r.enableSign = Boolean.TRUE.equals(rsp.enable_sign_res);
        r.enableLookup = Boolean.TRUE.equals(rsp.enable_look_up_res);
        r.autoSignEnabled = Boolean.TRUE.equals(rsp.person_auto_sign_res);
        // Overtime counts as enabled whenever its section exists, even if it holds neither an item
        // nor a delete id.
        r.overTimeEnabled = rsp.work_extra_sign_res != null;
        return r;
    }

    static WaPosition toPosition(PB_WaPosition pb) {
        // A null proto gives null rather than an empty position.
        return pb == null ? null : WaPosition.fromProto(pb);
    }

    static List<WaPosition> toPositions(List<PB_WaPosition> list) {
        List<WaPosition> out = new ArrayList<WaPosition>();
        if (list != null) {
            for (PB_WaPosition pb : list) {
                // Null entries are dropped and a null list gives an empty one; toInfos and toSigns
                // follow the same rule.
                if (pb != null) {
                    out.add(WaPosition.fromProto(pb));
                }
            }
        }
        return out;
    }

    public static List<TwiceAttendInfo> toInfos(List<PB_WaInfo> list) {
        List<TwiceAttendInfo> out = new ArrayList<TwiceAttendInfo>();
        if (list != null) {
            for (PB_WaInfo pb : list) {
                if (pb != null) {
                    out.add(toInfo(pb));
                }
            }
        }
        return out;
    }

    /** A rule: id, members, position and deviation, work times. */
    public static TwiceAttendInfo toInfo(PB_WaInfo pb) {
        // pb itself must be non-null; each optional field falls back to 0, null or the default
        // shown.
        TwiceAttendInfo info = new TwiceAttendInfo();
        info.serverId = pb.id == null ? 0 : pb.id;
        info.gids = pb.gids;
        info.lookUpPids = pb.look_up_pids;
        info.excludePids = pb.exclude_pids;
        if (pb.position != null) {
            info.longitude = pb.position.longitude == null ? 0 : pb.position.longitude;
            info.latitude = pb.position.latitude == null ? 0 : pb.position.latitude;
            info.address = pb.position.address;
        }
        info.errValue = pb.deviation_value == null ? 0 : pb.deviation_value;
        info.locType = pb.location_type == null ? 0 : pb.location_type;
        // A missing valid flag counts as valid.
        info.isValid = pb.valid == null || pb.valid;
        info.positions = toPositions(pb.positions);
        // The creator's pid is kept as text, or null when absent.
        info.createdBy = pb.create_pid == null ? null : String.valueOf(pb.create_pid);
        info.version = pb.version == null ? 0 : pb.version;
        info.baseInfoList = toBaseInfos(pb.base_infos);
        info.repeatInfoList = new ArrayList<TwiceAttendInfo.DayInfo>();
        if (pb.repeat != null && pb.repeat.week_day_times != null) {
            for (PB_WaWeekDayTime w : pb.repeat.week_day_times) {
                TwiceAttendInfo.DayInfo day = new TwiceAttendInfo.DayInfo();
                // A missing day becomes 0, which AttendanceRecord reads as Sunday.
                day.day = w.day == null ? 0 : w.day;
                // A weekday without its own times reuses the rule's baseInfoList object itself, so
                // both refer to one list instead of holding copies.
                day.baseInfoList = w.work_times == null || w.work_times.isEmpty() ? info.baseInfoList : toBaseInfos(w.work_times);
                info.repeatInfoList.add(day);
            }
        }
        return info;
    }

    /** The slots (one per sign: index, begin/end work, its times) as BaseInfo. */
    static List<TwiceAttendInfo.BaseInfo> toBaseInfos(List<PB_WaBaseInfo> list) {
        List<TwiceAttendInfo.BaseInfo> out = new ArrayList<TwiceAttendInfo.BaseInfo>();
        if (list != null) {
            for (PB_WaBaseInfo b : list) {
                if (b == null) {
                    continue;
                }
                TwiceAttendInfo.BaseInfo base = new TwiceAttendInfo.BaseInfo();
                base.index = b.index == null ? 0 : b.index;
                if (b.time != null) {
                    base.bT = b.time.begin_time == null ? 0 : b.time.begin_time;
                    base.lT = b.time.late_time == null ? 0 : b.time.late_time;
                    base.eT = b.time.end_time == null ? 0 : b.time.end_time;
                }
                // Enums are mapped by ordinal, which relies on the protobuf enum and the app enum
                // declaring their constants in the same order; the same holds for status here and
                // for the type and result mappings below.
                base.adType = b.type == null ? null : AttendType.values()[b.type.ordinal()];
                base.adStatus = b.status == null ? null : TwiceAttendInfo.AttendStatus.values()[b.status.ordinal()];
                out.add(base);
            }
        }
        return out;
    }

    /**
     * 自动打卡的安排: 每条 (考勤 id, 日期, 第几次, 上/下班及时段) 为一条自动打卡的考勤, 地点与定位方式取整体的.
     */
    static List<TwiceAttendItem> toAutoItems(com.garsadex.pocket.protobuf.PB_WaAutoSignInfo auto) {
        List<TwiceAttendItem> out = new ArrayList<TwiceAttendItem>();
        // auto.datas must be non-null; toSyncResponse checks it before calling.
        for (com.garsadex.pocket.protobuf.PB_WaAutoSignData d : auto.datas) {
            // Entries without an id are skipped, since the id becomes the item's serverId.
            if (d == null || d.id == null) {
                continue;
            }
            TwiceAttendItem item = new TwiceAttendItem();
            item.serverId = d.id;
            item.date = d.date == null ? 0 : d.date;
            // Each schedule entry becomes its own item with a single AttendData that is marked
            // enabled; position, deviation and positions come from the section as a whole.
            item.isAuto = true;
            if (auto.position != null) {
                item.longitude = auto.position.longitude == null ? 0 : auto.position.longitude;
                item.latitude = auto.position.latitude == null ? 0 : auto.position.latitude;
                item.address = auto.position.address;
            }
            item.errValue = auto.deviation_value == null ? 0 : auto.deviation_value;
            item.positionList = toPositions(auto.positions);
            item.dataList = new ArrayList<TwiceAttendItem.AttendData>();
            TwiceAttendItem.AttendData data = new TwiceAttendItem.AttendData();
            data.index = d.index == null ? 0 : d.index;
            data.twiceType = d.type == null ? null : AttendType.values()[d.type.ordinal()];
            if (d.wa_time != null) {
                data.beginTime = d.wa_time.begin_time == null ? 0 : d.wa_time.begin_time;
                data.lateTime = d.wa_time.late_time == null ? 0 : d.wa_time.late_time;
                data.endTime = d.wa_time.end_time == null ? 0 : d.wa_time.end_time;
            }
            data.isEnable = true;
            item.dataList.add(data);
            out.add(item);
        }
        return out;
    }

    static List<TwiceAttendItem> toItems(PB_WaSyncResult res) {
        List<TwiceAttendItem> out = new ArrayList<TwiceAttendItem>();
        // Entries lacking wa_info are skipped, and their sign results are dropped with them.
        if (res.wa_items != null) {
            for (PB_WaItem pb : res.wa_items) {
                if (pb != null && pb.wa_info != null) {
                    out.add(toItem(pb.wa_info, pb.sign_results));
                }
            }
        }
        return out;
    }

    /** A day's attendance: the rule's times as AttendData, the signs as AttendResult. */
    static TwiceAttendItem toItem(PB_WaInfo pb, List<PB_WaSignResultItem> signs) {
        TwiceAttendInfo rule = toInfo(pb);
        TwiceAttendItem item = new TwiceAttendItem();
        item.serverId = rule.serverId;
        item.longitude = rule.longitude;
        item.latitude = rule.latitude;
        item.address = rule.address;
        item.errValue = rule.errValue;
        item.positionList = rule.positions;
        item.dataList = new ArrayList<TwiceAttendItem.AttendData>();
        // One AttendData per base slot, in the rule's order.
        for (TwiceAttendInfo.BaseInfo base : rule.baseInfoList) {
            TwiceAttendItem.AttendData data = new TwiceAttendItem.AttendData();
            data.beginTime = base.bT;
            data.lateTime = base.lT;
            data.endTime = base.eT;
            data.index = base.index;
            data.twiceType = base.adType;
            // Only an explicit DISABLE turns a slot off; a null status leaves it enabled.
            data.isEnable = base.adStatus != TwiceAttendInfo.AttendStatus.DISABLE;
            item.dataList.add(data);
        }
        item.attendResults = new ArrayList<TwiceAttendItem.AttendResult>();
        if (signs != null) {
            for (PB_WaSignResultItem s : signs) {
                if (s == null) {
                    continue;
                }
                TwiceAttendItem.AttendResult result = new TwiceAttendItem.AttendResult();
                result.index = s.index == null ? 0 : s.index;
                result.twiceType = s.wa_type == null ? null : AttendType.values()[s.wa_type.ordinal()];
                // A missing result reads as WA_NOT_START rather than null.
                result.status = s.result == null ? TwiceAttendItem.AttendResultStatue.WA_NOT_START
                        : TwiceAttendItem.AttendResultStatue.values()[s.result.ordinal()];
                result.signTime = s.sign_time == null ? 0 : s.sign_time;
                result.orderId = s.sign_order_id == null ? 0 : s.sign_order_id;
                item.attendResults.add(result);
            }
        }
        return item;
    }

    public static ArrayList<WorkAttendanceSumSignResponse> toSigns(List<PB_WaPersonSignDetail> list) {
        ArrayList<WorkAttendanceSumSignResponse> out = new ArrayList<WorkAttendanceSumSignResponse>();
        if (list != null) {
            for (PB_WaPersonSignDetail pb : list) {
                if (pb != null) {
                    out.add(toSign(pb));
                }
            }
        }
        return out;
    }

    /** One sign of a person: id is the person (pid), serverId the sign's own id. */
    static WorkAttendanceSumSignResponse toSign(PB_WaPersonSignDetail pb) {
        WorkAttendanceSumSignResponse r = new WorkAttendanceSumSignResponse();
        r.id = pb.pid == null ? 0 : pb.pid;
        r.serverId = pb.id == null ? 0 : pb.id;
        r.signTime = pb.sign_wa_time == null ? 0 : pb.sign_wa_time;
        r.recordTime = pb.std_sign_time == null ? 0 : pb.std_sign_time;
        if (pb.position != null) {
            r.latitude = pb.position.latitude == null ? 0 : pb.position.latitude;
            r.longitude = pb.position.longitude == null ? 0 : pb.position.longitude;
            // A missing address becomes an empty string instead of null, unlike in the rule
            // conversions above.
            r.address = pb.position.address == null ? "" : pb.position.address;
        }
        r.distance = pb.offset == null ? 0 : pb.offset.intValue(); // metres from the rule's place
        r.signRangeType = pb.range_type;
        r.signTimeType = pb.time_type;
        r.mode = pb.mode;
        // accuracy and reserved hold the wa_type ordinal and the index as they stand.
        r.accuracy = pb.wa_type == null ? 0 : pb.wa_type.ordinal();
        r.reserved = pb.index == null ? 0 : pb.index;
        // the out type the signer gave, as the out-of-range lists group the signs
        for (AttendanceCategory category : AttendanceCategory.values()) {
            if (pb.out_type != null && AttendanceUtils.toOutType(category) == pb.out_type) {
                r.signType = category;
            }
        }
        if (pb.reason != null) {
            // The reason list is added to attachments.
            r.attachments.addAll(pb.reason);
        }
        r.positions = toPositions(pb.std_positions);
        if (pb.bound_info != null) {
            // boundInfo is only created when the server sent bound information.
            r.boundInfo = new com.garsadex.pocket.workattendance.pojo.BoundInfo();
            r.boundInfo.uniqueCode = pb.bound_info.unique_code;
            r.boundInfo.deviceInfo = pb.bound_info.device_info;
        }
        return r;
    }

    // ---- queries used outside the loader ----

    /** 考勤汇总里这些人 (receivers) 在 time 所在月的打卡情况: dataList 为 PersonReportSummary. */
    public static void getSumSigns(List<Long> receivers, long time, Callback callback) {
        PB_WaGetPersonsReportInfoReq req = new PB_WaGetPersonsReportInfoReq();
        // pids and month go out as given; time is also stamped on each summary as its timestamp.
        req.pids = receivers;
        req.month = time;
        Callback.CallbackInfo<PB_WaGetPersonsReportInfoRsp> info = call(req, WA_GET_PERSONS_REPORT_INFO,
                PB_WaGetPersonsReportInfoRsp.class);
        List<PersonReportSummary> list = new ArrayList<PersonReportSummary>();
        // On error the list stays empty, and deliver sends the error rather than the list.
        if (!info.error && info.data != null && info.data.persons_report != null) {
            for (PB_WaPersonReportInfo pb : info.data.persons_report) {
                if (pb == null) {
                    continue;
                }
                PersonReportSummary sum = new PersonReportSummary();
                sum.count = pb.normal_cnt == null ? 0 : pb.normal_cnt;
                sum.timestamp = time;
                sum.normalSigns = toSigns(pb.sign_details);
                sum.reportTypes = new ArrayList<PersonReportTypeData>();
                if (pb.sum_datas != null) {
                    for (com.garsadex.pocket.protobuf.PB_WaPersonReportSumData d : pb.sum_datas) {
                        if (d != null && d.report_type != null) {
                            PersonReportTypeData type = new PersonReportTypeData();
                            type.reportCount = d.report_type;
                            // normalCount and count both get the same cnt value.
                            type.normalCount = type.count = d.cnt == null ? 0 : d.cnt;
                            if (d.dates != null) {
                                type.types.addAll(d.dates);
                            }
                            sum.reportTypes.add(type);
                        }
                    }
                }
                sum.extraSigns = new ArrayList<WorkAttendanceSumSignResponse>();
                if (pb.not_sign_details != null) {
                    for (com.garsadex.pocket.protobuf.PB_WaPersonNotSignDetail d : pb.not_sign_details) {
                        if (d == null) {
                            continue;
                        }
                        WorkAttendanceSumSignResponse r = new WorkAttendanceSumSignResponse();
                        r.id = d.pid == null ? 0 : d.pid;
                        r.notSignDetail = new com.garsadex.pocket.workattendance.pojo.PersonNotSignDetail();
                        r.notSignDetail.id = r.id;
                        r.notSignDetail.time = d.date == null ? 0 : d.date;
                        r.notSignDetail.waType = d.type == null ? 0 : d.type;
                        // enabled is the inverse of all_not_sign, so a missing flag gives true.
                        r.notSignDetail.enabled = !Boolean.TRUE.equals(d.all_not_sign);
                        sum.extraSigns.add(r);
                    }
                }
                list.add(sum);
            }
        }
        deliver(callback, info, list);
    }

    /**
     * 我的考勤历史的日期, 从 cursor (上一页最后一天, 0 从头) 起 count 天; createTime 为本人加入的时间:
     * dataList 为 MyHisDate.
     */
    public static void getHisDates(long cursor, int count, long createTime, Callback callback) {
        PB_WaMyHisDateListReq req = new PB_WaMyHisDateListReq();
        req.date = cursor;
        req.count = count;
        req.create_time = createTime;
        Callback.CallbackInfo<PB_WaMyHisDateListRsp> info = call(req, WA_MY_HIS_DATE_LIST, PB_WaMyHisDateListRsp.class);
        List<MyHisDate> dates = new ArrayList<MyHisDate>();
        if (!info.error && info.data != null && info.data.his_datas != null) {
            for (PB_WaMyHisDate pb : info.data.his_datas) {
                // Entries without a date are skipped; endDate is filled from the entry's id field.
                if (pb != null && pb.date != null) {
                    MyHisDate date = new MyHisDate();
                    date.startDate = pb.date;
                    date.endDate = pb.id == null ? 0 : pb.id;
                    dates.add(date);
                }
            }
        }
        deliver(callback, info, dates);
    }

    /** 规则 uid 在 time (yyyyMMdd) 那天的标准考勤地点: data 为 WaGetStdPosition. */
    public static void getStdPosition(long uid, int time, Callback callback) {
        PB_WaGetStdPositionReq req = new PB_WaGetStdPositionReq();
        req.id = uid;
        req.date = time;
        Callback.CallbackInfo<PB_WaGetStdPositionRsp> info = call(req, WA_GET_STD_POSITION, PB_WaGetStdPositionRsp.class);
        WaGetStdPosition position = new WaGetStdPosition();
        // On error the position's fields stay unset, and deliver sends the error instead of the
        // position.
        if (!info.error && info.data != null) {
            position.stdPosition = toPosition(info.data.std_position);
            position.positions = toPositions(info.data.std_positions);
        }
        deliver(callback, info, position);
    }

    /** 考勤 uid 在 [startTime, endTime] 的打卡明细: data 为 WaDetailSummary. */
    public static void getSignDetail(long uid, long startTime, long endTime, Callback callback) {
        PB_WaMyHisDateDetailReq req = new PB_WaMyHisDateDetailReq();
        req.id = uid;
        // The range travels in the request's date and create_time fields: startTime goes in date
        // and endTime in create_time.
        req.date = startTime;
        req.create_time = endTime;
        Callback.CallbackInfo<PB_WaMyHisDateDetailRsp> info = call(req, WA_MY_HIS_DATE_DETAIL, PB_WaMyHisDateDetailRsp.class);
        WaDetailSummary summary = new WaDetailSummary();
        // signList is an empty list, not null, when no response data came back.
        summary.signList = info.data == null ? new ArrayList<WorkAttendanceSumSignResponse>() : toSigns(info.data.details);
        if (info.data != null && info.data.date_record != null) {
            summary.attendance = new com.garsadex.pocket.workattendance.pojo.WaRuleInfo();
            summary.attendance.serverId = info.data.date_record.id == null ? 0 : info.data.date_record.id;
            summary.attendance.mode = info.data.date_record.mode;
            summary.attendance.dateStatuses = info.data.date_record.status;
        }
        deliver(callback, info, summary);
    }

    /** 考勤统计订阅的日期列表: cursor (0 从头) 之前 count 天, 回应交出. */
    public static void requestDateList(long cursor, int count, Callback callback) {
        PB_WaDaDateListReq req = new PB_WaDaDateListReq();
        req.date = cursor;
        req.count = count;
        Callback.CallbackInfo<PB_WaDaDateListRsp> info = call(req, WA_DA_DATE_LIST, PB_WaDaDateListRsp.class);
        // The raw protobuf response is delivered as data without conversion; since it is not a
        // List, it goes through successCallback.
        deliver(callback, info, info.data);
    }
}
