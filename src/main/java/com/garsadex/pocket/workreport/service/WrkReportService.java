/*
 * Client for the work report service. Most calls build a Wire protobuf request, send it under
 * service type 57 with an operation code, and treat a null or zero result code in the response as
 * success. Requests run on the calling thread or, through sendAsync or a BackgroundTask, on a
 * background thread. Reports from the server pass through saveFromServer, which refreshes unknown
 * authors, marks the reports as sent and stores them. Most list calls then reread a page from
 * WrkReportDao, so callers see local and server data merged. The bind-data settings are a bit mask
 * shared by saveMergeConfig, getReportBindData and aggregationType.
 */
package com.garsadex.pocket.workreport.service;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.EntityCache;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.service.AttachmentService;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_GetWRAggregationNumsReq;
import com.garsadex.pocket.protobuf.PB_GetWRAggregationNumsRsp;
import com.garsadex.pocket.protobuf.PB_WRCreateWorkReportReq;
import com.garsadex.pocket.protobuf.PB_WRCreateWorkReportRsp;
import com.garsadex.pocket.protobuf.PB_WRDelWorkReportsReq;
import com.garsadex.pocket.protobuf.PB_WRDelWorkReportsRsp;
import com.garsadex.pocket.protobuf.PB_WRGetManagementGroupWorkReportsStatisticsDetailReq;
import com.garsadex.pocket.protobuf.PB_WRGetManagementGroupWorkReportsStatisticsDetailRsp;
import com.garsadex.pocket.protobuf.PB_WRGetManagementGroupWorkReportsStatisticsReq;
import com.garsadex.pocket.protobuf.PB_WRGetManagementGroupWorkReportsStatisticsRsp;
import com.garsadex.pocket.protobuf.PB_WRGetManagementPeriodTimeDateReq;
import com.garsadex.pocket.protobuf.PB_WRGetManagementPeriodTimeDateRsp;
import com.garsadex.pocket.protobuf.PB_WRGetManagementWorkReportListReq;
import com.garsadex.pocket.protobuf.PB_WRGetManagementWorkReportListRsp;
import com.garsadex.pocket.protobuf.PB_WRGetManagementWorkReportsNumReq;
import com.garsadex.pocket.protobuf.PB_WRGetManagementWorkReportsNumRsp;
import com.garsadex.pocket.protobuf.PB_WRGetManagementPeriodTimeWorkReportsReq;
import com.garsadex.pocket.protobuf.PB_WRGetManagementPeriodTimeWorkReportsRsp;
import com.garsadex.pocket.protobuf.PB_WRGetWorkReportReq;
import com.garsadex.pocket.protobuf.PB_WRGetWorkReportRsp;
import com.garsadex.pocket.protobuf.PB_WRGetWorkReportsReq;
import com.garsadex.pocket.protobuf.PB_WRGetWorkReportsRsp;
import com.garsadex.pocket.protobuf.PB_WRModifyWorkReportReq;
import com.garsadex.pocket.protobuf.PB_WRModifyWorkReportRsp;
import com.garsadex.pocket.protobuf.PB_WRNotifyGetListReq;
import com.garsadex.pocket.protobuf.PB_WRNotifyGetListRsp;
import com.garsadex.pocket.protobuf.PB_WorkReport;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workreport.c.WrkReportDao;
import com.garsadex.pocket.workreport.data.ReportGroupQuery;
import com.garsadex.pocket.workreport.data.WrkReportConverter;
import com.garsadex.pocket.workreport.data.WrkReportRecord;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.model.ReportQuery;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;
import com.garsadex.pocket.workreport.service.reportlist.WrkReportListHolder;
import com.garsadex.pocket.workreport.vo.ReportGroupVo;
import com.garsadex.pocket.workreport.vo.ReportSection;
import com.garsadex.pocket.workreport.vo.WrkReportBindDataVo;
import com.garsadex.pocket.workreport.vo.WrkReportVo;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 工作汇报的收发: 本地库的读写, 与服务端的提交、删除、列表、统计和绑定数据(合并上报)查询.
 */
public class WrkReportService {

    private static final String TAG = "WrkReportService";

    /** 工作汇报服务 */
    private static final short SERVER_WORKREPORT = 57;

    // 工作汇报的操作码 (服务类型 57, ProtocolCodes 只有推送 57/1)
    private static final int WR_CREATE_WORK_REPORT = 0x39000002;
    private static final int WR_MODIFY_WORK_REPORT = 0x39000003;
    private static final int WR_DEL_WORK_REPORTS = 0x39000004;
    private static final int WR_GET_WORK_REPORT = 0x39000005;
    private static final int WR_GET_WORK_REPORTS = 0x39000006;
    private static final int WR_NOTIFY_GET_LIST = 0x39000007;
    private static final int WR_GET_AGGREGATION_NUMS = 0x39000008;
    private static final int WR_GET_GROUP_STATISTICS = 0x39000009;
    private static final int WR_GET_GROUP_STATISTICS_DETAIL = 0x3900000A;
    private static final int WR_GET_PERIOD_TIME_WORK_REPORTS = 0x3900000B;
    private static final int WR_GET_REPORTS_NUM = 0x3900000D;
    private static final int WR_GET_PERIOD_TIME_DATES = 0x3900000E;
    private static final int WR_GET_MANAGED_REPORTS = 0x3900000F;

    /**
     * This preference file holds the merge config under the two keys that follow.
     */
    private static final String PREFS_NAME = "workreport_settings";
    private static final String KEY_MERGE_INFO = "work_report_merge_info";
    private static final String KEY_MERGE_TRY_OUT = "work_report_merge_try_out";

    // ---------------- 合并上报(绑定数据)配置 ----------------

    /** 保存商店下发的"日志合并上报"配置, info 的各位依次为: 全部、新建客户、拜访、沟通、商机、商机跟进、订单、触点 */
    public static void saveMergeConfig(Long info, boolean isTryOut) {
        PreferenceStore store = prefs();
        // A null info removes the key, which getReportBindData then reads as not configured.
        if (info == null) {
            store.remove(KEY_MERGE_INFO);
        } else {
            store.putLong(KEY_MERGE_INFO, info);
        }
        // The try-out flag is stored whether info is null or not.
        store.putBoolean(KEY_MERGE_TRY_OUT, isTryOut);
    }

    /** 读取本地的合并上报配置; 未配置时 data 为 null */
    public static OnReturnResultWithCode<WrkGetReportBindDataParamContoller> getReportBindData() {
        OnReturnResultWithCode<WrkGetReportBindDataParamContoller> result =
                new OnReturnResultWithCode<WrkGetReportBindDataParamContoller>();
        PreferenceStore store = prefs();
        // -1 is returned for a missing key. Any negative stored value is likewise treated as not
        // configured and leaves data null.
        long info = store.getLong(KEY_MERGE_INFO, -1L);
        if (info >= 0) {
            // Bits 1 to 32 go to the constructor in that order, and bits 64 and 128 go to the two
            // fields. This mirrors aggregationType: an info of 65 selects all and orders and
            // nothing else.
            WrkGetReportBindDataParamContoller param = new WrkGetReportBindDataParamContoller(
                    (info & 1) != 0, (info & 2) != 0, (info & 4) != 0, (info & 8) != 0, (info & 16) != 0,
                    (info & 32) != 0);
            param.orderCountSelected = (info & 64) != 0;
            param.bpCountSelected = (info & 128) != 0;
            result.data = param;
        }
        return result;
    }

    /** 异步读取合并上报配置 */
    public static void getBindDataParam(final ResultCallback<WrkGetReportBindDataParamContoller> callback) {
        // The preferences are read off the calling thread. A null callback makes the task a no-op.
        new BackgroundTask() {
            @Override
            protected void run() {
                OnReturnResultWithCode<WrkGetReportBindDataParamContoller> result = getReportBindData();
                if (callback != null) {
                    // Success is delivered even when nothing is configured; data is null in that
                    // case.
                    CallbackUtils.successCallback(callback, result.data);
                }
            }
        }.start();
    }

    // ---------------- 绑定数据 ----------------

    /** 按条件查询各报告的绑定数据(同步, 在后台线程调用), dataList 为各条件(按 id)的统计 */
    public static CallbackInfo<WrkReportBindDataVo> getBindData(List<ReportQuery> queries,
                                                                WrkGetReportBindDataParamContoller param) {
        // The result starts with an empty list so callers can iterate it even when no request is
        // made.
        CallbackInfo<WrkReportBindDataVo> info = new CallbackInfo<WrkReportBindDataVo>();
        info.dataList = new ArrayList<WrkReportBindDataVo>();
        // With no queries or no parameter, no request is sent and an empty success is returned.
        if (queries == null || queries.isEmpty() || param == null) {
            return info;
        }
        // This call blocks on the network request, so callers must be on a background thread.
        CallbackInfo<WrkReportBindDataVo> got = queryAggregation(queries, param);
        // On error the request's own info, including its error code, is returned unchanged and
        // nothing is cached.
        if (got.error) {
            return got;
        }
        if (got.dataList != null) {
            info.dataList.addAll(got.dataList);
        }
        if (!info.dataList.isEmpty()) {
            // data is the first entry, which is the single answer the time-range overload below
            // asks for.
            info.data = info.dataList.get(0);
            try {
                // The counts are cached in the local database. A database failure is only logged,
                // and the result is still returned.
                WrkReportDao.getInstance().updateAggregates(info.dataList);
            } catch (SQLException e) {
                AppLogger.error(TAG, "updateAggregates: " + e);
            }
        }
        return info;
    }

    /** 新建汇报时, 当前用户在时间段内的绑定数据 */
    public static CallbackInfo<WrkReportBindDataVo> getBindData(long startTime, long endTime,
                                                                WrkGetReportBindDataParamContoller param) {
        // Builds one query with id 0 for the current user, no groups, and the given time range, so
        // data holds that user's counts.
        List<Long> pids = new ArrayList<Long>();
        pids.add(MoaApplication.getInstance2().getCurrentUserId());
        List<ReportQuery> queries = new ArrayList<ReportQuery>();
        queries.add(new ReportQuery(0, startTime, endTime, null, pids));
        return getBindData(queries, param);
    }

    /** 所选统计项的位: 与 saveMergeConfig 的 info 相同 */
    public static long aggregationType(WrkGetReportBindDataParamContoller param) {
        // The mask is built bit by bit; for example, all plus customer selected gives 1 | 2 = 3.
        // param must not be null.
        long type = 0;
        type |= param.allSelected ? 1 : 0;
        type |= param.customerCountSelected ? 2 : 0;
        type |= param.cusvisCountSelected ? 4 : 0;
        type |= param.custalkCountSelected ? 8 : 0;
        type |= param.saleOppCountSelected ? 16 : 0;
        type |= param.salefollowCountSelected ? 32 : 0;
        type |= param.orderCountSelected ? 64 : 0;
        type |= param.bpCountSelected ? 128 : 0;
        return type;
    }

    private static CallbackInfo<WrkReportBindDataVo> queryAggregation(final List<ReportQuery> queries,
                                                                      final WrkGetReportBindDataParamContoller param) {
        // This object is filled by the callback passed to send and returned after send returns. It
        // holds the result only if send delivers before it returns.
        final CallbackInfo<WrkReportBindDataVo> out = new CallbackInfo<WrkReportBindDataVo>();
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_GetWRAggregationNumsReq req = new PB_GetWRAggregationNumsReq();
                req.agg_type = aggregationType(param);
                req.cond = new ArrayList<PB_GetWRAggregationNumsReq.PB_Cond>();
                for (ReportQuery query : queries) {
                    PB_GetWRAggregationNumsReq.PB_Cond cond = new PB_GetWRAggregationNumsReq.PB_Cond();
                    cond.id = query.id;
                    cond.stime = query.startTime;
                    cond.etime = query.endTime;
                    // Each condition carries at most one person and one group, because only the
                    // first id of each list is sent.
                    if (query.personIds != null && !query.personIds.isEmpty()) {
                        cond.pid = query.personIds.get(0);
                    }
                    if (query.groupIds != null && !query.groupIds.isEmpty()) {
                        cond.gid = query.groupIds.get(0);
                    }
                    req.cond.add(cond);
                }
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_GetWRAggregationNumsRsp rsp = new Wire().parseFrom(in, PB_GetWRAggregationNumsRsp.class);
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                    return;
                }
                List<WrkReportBindDataVo> vos = new ArrayList<WrkReportBindDataVo>();
                // Each entry keeps the response id, which pairs it with the query id. Missing
                // counts become 0. Only the talk, visit and follow-up counts are copied.
                if (rsp.persons != null) {
                    for (PB_GetWRAggregationNumsRsp.PB_PersonStatic p : rsp.persons) {
                        WrkReportBindDataVo vo = new WrkReportBindDataVo();
                        vo.serverId = p.id == null ? 0 : p.id;
                        vo.newCustalkCount = p.custalk_count == null ? 0 : p.custalk_count;
                        vo.newCusvisCount = p.cusvis_count == null ? 0 : p.cusvis_count;
                        vo.newSalefollowCount = p.salefollow_count == null ? 0 : p.salefollow_count;
                        vos.add(vo);
                    }
                }
                CallbackUtils.successCallback(cb, vos);
            }
        }.send(SERVER_WORKREPORT, WR_GET_AGGREGATION_NUMS, new Callback() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> void deliver(CallbackInfo<T> info) {
                out.error = info.error;
                out.errorCode = info.errorCode;
                // The unchecked cast matches the list of WrkReportBindDataVo built in
                // parseResponse.
                out.dataList = (List<WrkReportBindDataVo>) (List<?>) info.dataList;
            }
        });
        return out;
    }

    // ---------------- 我发出的汇报 ----------------

    /** 本地已发汇报的一页, startId 为上一页最后一条的本地 id(0 为第一页) */
    public static List<WrkReportVo> listReports(long pageSize, long startId) {
        List<WrkReport> reports = new ArrayList<WrkReport>();
        // Unsent reports come only with the first page, placed ahead of the sent ones, so they
        // appear once at the top.
        if (startId == 0) {
            List<WrkReport> unsent = WrkReportDao.getInstance().listUnsent();
            if (unsent != null) {
                reports.addAll(unsent);
            }
        }
        // startId is a local-id cursor, and the DAO decides the order of the page.
        List<WrkReport> sent = WrkReportDao.getInstance().listSentPage(pageSize, startId);
        if (sent != null) {
            reports.addAll(sent);
        }
        return WrkReportVo.WrkReportConverter.fromReports(reports);
    }

    /** 从服务端取自己的汇报, 存入本地; callback 的 dataList 为 WrkReportVo (含未发出的本地汇报) */
    public static void loadReports(final long count, final long startId, final List<WrkReportVo> locals,
                                   final Callback callback) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_WRGetWorkReportsReq req = new PB_WRGetWorkReportsReq();
                req.count = count;
                req.start_id = startId;
                List<PB_WorkReport> pbs = new ArrayList<PB_WorkReport>();
                // Sending the server ids and versions the client already holds lets the server
                // answer with deletions and changed reports. Reports never sent, with serverId 0,
                // are left out.
                if (locals != null) {
                    for (WrkReportVo vo : locals) {
                        if (vo.serverId > 0) {
                            PB_WorkReport pb = new PB_WorkReport();
                            pb.work_report_id = vo.serverId;
                            pb.version = vo.version;
                            pbs.add(pb);
                        }
                    }
                }
                req.locals = pbs;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_WRGetWorkReportsRsp rsp = new Wire().parseFrom(in, PB_WRGetWorkReportsRsp.class);
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                    return;
                }
                // Deletions reported by the server are applied to local rows before the new
                // reports are saved.
                if (rsp.dels != null) {
                    for (Long sid : rsp.dels) {
                        if (sid != null) {
                            WrkReportDao.getInstance().removeByServerId(sid);
                        }
                    }
                }
                // Passing -1 keeps these reports out of the received lists.
                saveFromServer(rsp.workreports, -1);
                // The page is reread from the database, so the callback sees the merged local
                // state, including unsent reports on the first page.
                CallbackUtils.successCallback(cb, listReports(count, startId));
            }
        }, WR_GET_WORK_REPORTS, callback);
    }

    /** 某成员在时间段内的汇报(管理统计中查看), 返回执行中的任务 */
    public static BackgroundTask getReports(final long personId, final WrkReport.ReportType type, final long startTime,
                                            final long endTime, final Callback callback) {
        BackgroundTask task = new BackgroundTask() {
            @Override
            protected void run() {
                new ProtoRequest2() {
                    @Override
                    public Message buildRequest() {
                        PB_WRGetManagementPeriodTimeWorkReportsReq req = new PB_WRGetManagementPeriodTimeWorkReportsReq();
                        req.pid = personId;
                        // The report type goes over the wire as its enum ordinal, so reordering
                        // ReportType would change the request.
                        req.type = type.ordinal();
                        req.start_date = startTime;
                        req.end_date = endTime;
                        return req;
                    }

                    @Override
                    public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                        PB_WRGetManagementPeriodTimeWorkReportsRsp rsp =
                                new Wire().parseFrom(in, PB_WRGetManagementPeriodTimeWorkReportsRsp.class);
                        if (rsp.result != null && rsp.result != 0) {
                            CallbackUtils.errorCallback(cb, rsp.result);
                            return;
                        }
                        // The reports are saved locally and also returned. The list is the saved
                        // reports themselves, not a database reread.
                        List<WrkReport> reports = saveFromServer(rsp.workreports, -1);
                        CallbackUtils.successCallback(cb, WrkReportVo.WrkReportConverter.fromReports(reports));
                    }
                }.send(SERVER_WORKREPORT, WR_GET_PERIOD_TIME_WORK_REPORTS, callback);
            }
        };
        // The task is already started when it is returned to the caller.
        task.start();
        return task;
    }

    /** 本地汇报 */
    public static WrkReportVo getReportByLocalId(int localId) {
        return WrkReportVo.WrkReportConverter.fromReport(WrkReportDao.getInstance().findById(localId), true);
    }

    /** 本地按服务器 id 取汇报(同步), 没有时为 null */
    public static WrkReportVo loadVo(long serverId) throws IOException {
        return WrkReportVo.WrkReportConverter.fromReport(WrkReportDao.getInstance().findByServerId(serverId), true);
    }

    /** 异步取本地汇报, callback 的 data 为 WrkReportVo */
    public static void loadLocalVo(final int localId, final Callback callback) {
        new BackgroundTask() {
            @Override
            protected void run() {
                // The database read runs on a background task, and its result, which may be null,
                // is delivered as a success.
                CallbackUtils.successCallback(callback, getReportByLocalId(localId));
            }
        }.start();
    }

    /** loadLocal 为 true 时先回调本地的汇报(LOCALE), 再回调服务端取回并存入本地的汇报(NET) */
    public static void getReportByServerId(final long serverId, final SendingListener listener, final boolean loadLocal) {
        new BackgroundTask() {
            @Override
            protected void run() {
                // The LOCALE delivery runs on this thread before the network request starts, so
                // when loadLocal is true it reaches the listener before the NET delivery.
                if (loadLocal) {
                    SendingInfo<WrkReportVo> local = new SendingInfo<WrkReportVo>();
                    local.channel = SendingChannel.LOCALE;
                    local.source = SendingChannel.LOCALE;
                    try {
                        // If loadVo throws, data stays null and LOCALE is still delivered.
                        local.data = loadVo(serverId);
                    } catch (IOException e) {
                        AppLogger.error(TAG, "getReportByServerId local: " + e);
                    }
                    listener.deliver(local);
                }

                new ProtoRequest2() {
                    @Override
                    public Message buildRequest() {
                        PB_WRGetWorkReportReq req = new PB_WRGetWorkReportReq();
                        req.work_report_id = serverId;
                        return req;
                    }

                    @Override
                    public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                        PB_WRGetWorkReportRsp rsp = new Wire().parseFrom(in, PB_WRGetWorkReportRsp.class);
                        // Success needs both a zero or null result and a report. A missing report
                        // with a null result gives error -1, and with result 0 gives error 0.
                        if ((rsp.result == null || rsp.result == 0) && rsp.workreport != null) {
                            List<PB_WorkReport> pbs = new ArrayList<PB_WorkReport>();
                            pbs.add(rsp.workreport);
                            saveFromServer(pbs, -1);
                            // The report is reread from the database after saving, so the NET data
                            // has the same form as the LOCALE data.
                            CallbackUtils.successCallback(cb, loadVo(serverId));
                        } else {
                            CallbackUtils.errorCallback(cb, rsp.result == null ? -1 : rsp.result);
                        }
                    }
                }.send(SERVER_WORKREPORT, WR_GET_WORK_REPORT, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // The outcome is wrapped as a NET delivery. error and isError carry the
                        // same flag.
                        SendingInfo<T> net = new SendingInfo<T>();
                        net.channel = SendingChannel.NET;
                        net.source = SendingChannel.NET;
                        net.error = info.error;
                        net.isError = info.error;
                        net.errorCode = info.errorCode;
                        net.data = info.data;
                        listener.deliver(net);
                    }
                });
            }
        }.start();
    }

    /** 删除本地(未发出的)汇报, 返回删除的行数, 失败为 -1 */
    public static long removeLocal(int localId) {
        // Only the local row is removed; the server is not contacted.
        return WrkReportDao.getInstance().removeById(localId);
    }

    /** 在服务端删除汇报, 成功后删除本地 */
    public static void deleteReports(final List<Long> serverIds, Callback callback) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_WRDelWorkReportsReq req = new PB_WRDelWorkReportsReq();
                // A null id list is sent as an empty one.
                req.work_report_ids = serverIds == null ? new ArrayList<Long>() : serverIds;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_WRDelWorkReportsRsp rsp = new Wire().parseFrom(in, PB_WRDelWorkReportsRsp.class);
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                    return;
                }
                // Local rows are removed only after the server accepts the deletion. On an error
                // result, nothing local changes.
                if (serverIds != null) {
                    for (Long sid : serverIds) {
                        if (sid != null) {
                            WrkReportDao.getInstance().removeByServerId(sid);
                        }
                    }
                }
                // The success data is the id list exactly as passed in.
                CallbackUtils.successCallback(cb, serverIds);
            }
        }, WR_DEL_WORK_REPORTS, callback);
    }

    /**
     * 提交汇报(serverId 大于 0 为编辑, 否则新建), 在调用线程上发送; 结果写回本地: 成功时记下服务器 id 和版本,
     * 失败时记下错误码. callback 的 data 为 WrkReport.
     */
    public static void submit(final WrkReport report, final Callback callback) {
        // The mode is decided once, so the request type, the response type and the operation code
        // always agree.
        final boolean modify = report.serverId > 0;
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_WorkReport pb = WrkReportConverter.toPbWorkReport(report);
                if (modify) {
                    PB_WRModifyWorkReportReq req = new PB_WRModifyWorkReportReq();
                    req.workreport = pb;
                    return req;
                }
                PB_WRCreateWorkReportReq req = new PB_WRCreateWorkReportReq();
                req.workreport = pb;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                Integer result;
                Integer version;
                if (modify) {
                    PB_WRModifyWorkReportRsp rsp = new Wire().parseFrom(in, PB_WRModifyWorkReportRsp.class);
                    result = rsp.result;
                    version = rsp.version;
                } else {
                    PB_WRCreateWorkReportRsp rsp = new Wire().parseFrom(in, PB_WRCreateWorkReportRsp.class);
                    result = rsp.result;
                    version = rsp.version;
                    // On create, the new server id is taken before the result check, so it is
                    // recorded on the report even when the result is nonzero.
                    if (rsp.work_report_id != null) {
                        report.serverId = rsp.work_report_id;
                    }
                }
                if (result != null && result != 0) {
                    CallbackUtils.errorCallback(cb, result);
                    return;
                }
                // The version is updated only when the server sends one; otherwise the old version
                // stays.
                if (version != null) {
                    report.version = version;
                }
                CallbackUtils.successCallback(cb, report);
            }
        }.send(SERVER_WORKREPORT, modify ? WR_MODIFY_WORK_REPORT : WR_CREATE_WORK_REPORT, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // Every outcome is written back to the report. A failure keeps the error code for
                // the failed row and retry; a success clears it.
                if (info.error) {
                    report.sendStatus = SendStatus.FAILURE;
                    report.errCode = info.errorCode;
                } else {
                    report.sendStatus = SendStatus.SUCCESS;
                    report.errCode = 0;
                }
                try {
                    // The report is saved by its local id. A database error is logged, and the
                    // caller is still told the outcome.
                    WrkReportDao.getInstance().updateLocal(report, report.getId());
                } catch (SQLException e) {
                    AppLogger.error(TAG, "submit save: " + e);
                }
                if (callback != null) {
                    callback.deliver(info);
                }
            }
        });
    }

    /** 重发发送失败的汇报: 图片附件重新上传后交给发送队列, 结果经 FileNetService 通知 */
    public static void resendReport(final int localId, final Callback callback) {
        new BackgroundTask() {
            @Override
            protected void run() {
                // An unknown local id ends the resend with an error that carries no server code.
                WrkReport report = WrkReportDao.getInstance().findById(localId);
                if (report == null) {
                    CallbackUtils.errorCallback(callback);
                    return;
                }
                // The report is marked SENDING and saved before any upload, so lists show it as
                // sending.
                report.sendStatus = SendStatus.SENDING;
                try {
                    WrkReportDao.getInstance().updateLocal(report, localId);
                } catch (SQLException e) {
                    AppLogger.error(TAG, "resendReport: " + e);
                }
                // The ordered set drops duplicate uploads and keeps the order of the attachments.
                Set<UploadInfo> files = new LinkedHashSet<UploadInfo>();
                if (report.attachments != null) {
                    for (Attachment attach : report.attachments) {
                        // attachInfo is decoded with the platform default charset. Only
                        // attachments reading "picture" are uploaded again, and those whose upload
                        // info cannot be built are skipped.
                        if (attach.attachInfo != null && "picture".equals(new String(attach.attachInfo))) {
                            UploadInfo uploadInfo = new AttachmentService().toUploadInfo(attach.attachValue);
                            if (uploadInfo != null) {
                                files.add(uploadInfo);
                            }
                        }
                    }
                }
                // FileNetService takes over the send from here, and its completion is not awaited.
                FileNetService.getInstance().uploadFiles(files, report);
                // Success here means the resend was handed over, not that the report arrived.
                CallbackUtils.successCallback(callback, report);
            }
        }.start();
    }

    // ---------------- 我收到的汇报 ----------------

    /** 本地收到的汇报的一页; recvType 0 未点评, 1 已点评, 2 全部 */
    public static List<WrkReportVo> getLocalRecvReports(int recvType, long beforeServerId, long count)
            throws SQLException {
        // beforeServerId is the cursor of the previous page and count the page size; the DAO
        // applies recvType.
        return WrkReportVo.WrkReportConverter.fromReports(
                WrkReportDao.getInstance().listRecvedPage(recvType, beforeServerId, count));
    }

    /** 改收到的汇报在某列表中的标志 */
    public static int updateRecvedFlag(long serverId, int recvType, boolean flag) throws SQLException {
        // Returns the DAO's result for the update of that report's flag in the given list.
        return WrkReportDao.getInstance().updateRecvedFlag(serverId, recvType, flag);
    }

    /**
     * 从服务端同步收到的汇报的一页(以 locals 为本地已有的), 存入本地; callback 的 data 为 WrkReportListHolder,
     * id 为服务端的最后一条 id. skipLocal 为 true 时服务端不再下发本地版本相同的汇报.
     */
    public static void syncRecvReports(final int recvType, final long sinceId, final long count,
                                       final List<WrkReportVo> locals, Callback callback, final boolean skipLocal) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_WRNotifyGetListReq req = new PB_WRNotifyGetListReq();
                req.type = recvType;
                req.start_id = sinceId;
                req.count = (int) count;
                // Local versions are sent only when skipLocal is true; otherwise the server has no
                // local state to compare against.
                if (skipLocal && locals != null) {
                    req.locals = WrkReportConverter.toPbNotifyLocals(locals);
                }
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_WRNotifyGetListRsp rsp = new Wire().parseFrom(in, PB_WRNotifyGetListRsp.class);
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                    return;
                }
                if (rsp.dels != null && !rsp.dels.isEmpty()) {
                    try {
                        // A failed local deletion is only logged, and the sync continues with
                        // saving.
                        WrkReportDao.getInstance().deleteRecvedByServerIds(rsp.dels);
                    } catch (SQLException e) {
                        AppLogger.error(TAG, "syncRecvReports dels: " + e);
                    }
                }
                // Passing recvType files the saved reports under this received list.
                saveFromServer(rsp.wrs, recvType);
                WrkReportListHolder holder = new WrkReportListHolder();
                // holder.id is the server's last id, meant as the cursor for the next call.
                holder.id = rsp.last_id;
                try {
                    // The page comes from the database with sinceId as its cursor, so it also
                    // contains reports saved by earlier syncs. If that read fails, reports stays
                    // unassigned and success is still delivered.
                    holder.reports = getLocalRecvReports(recvType, sinceId, count);
                } catch (SQLException e) {
                    AppLogger.error(TAG, "syncRecvReports: " + e);
                }
                CallbackUtils.successCallback(cb, holder);
            }
        }, WR_NOTIFY_GET_LIST, callback);
    }

    // ---------------- 管理统计 ----------------

    /**
     * 某期(date)各部门的提交统计; callback 的 dataList 为 ReportGroupQuery, startTime 为已提交人数,
     * endTime 为未提交人数; 无部门的一行 group 为 null, contacts 为其成员.
     */
    public static void loadReports(Callback callback, final int type, final long date) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_WRGetManagementGroupWorkReportsStatisticsReq req = new PB_WRGetManagementGroupWorkReportsStatisticsReq();
                req.type = type;
                req.wrdate = date;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_WRGetManagementGroupWorkReportsStatisticsRsp rsp =
                        new Wire().parseFrom(in, PB_WRGetManagementGroupWorkReportsStatisticsRsp.class);
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                    return;
                }
                List<ReportGroupQuery> rows = new ArrayList<ReportGroupQuery>();
                if (rsp.group_statistics != null) {
                    // There are two passes. The first gathers every group and person id so each
                    // EntityCache is built once from all ids; the second builds the rows.
                    Set<Long> gids = new HashSet<Long>();
                    Set<Long> pids = new HashSet<Long>();
                    for (PB_WRGetManagementGroupWorkReportsStatisticsRsp.PB_GroupStatistics gs : rsp.group_statistics) {
                        // A missing gid, or one of 0 or less, means no department, so it is not
                        // looked up.
                        if (gs.gid != null && gs.gid > 0) {
                            gids.add(gs.gid);
                        }
                        if (gs.pids != null) {
                            pids.addAll(gs.pids);
                        }
                    }
                    EntityCache<Group> groups = new EntityCache<Group>(Group.class, gids);
                    EntityCache<Contact> contacts = new EntityCache<Contact>(Contact.class, pids);
                    for (PB_WRGetManagementGroupWorkReportsStatisticsRsp.PB_GroupStatistics gs : rsp.group_statistics) {
                        ReportGroupQuery row = new ReportGroupQuery();
                        row.id = gs.gid == null ? 0 : gs.gid;
                        // A missing gid becomes 0, and a row with no positive id gets a null
                        // group.
                        row.group = row.id > 0 ? groups.getActive(row.id) : null;
                        // startTime and endTime are reused as the submitted and unsubmitted person
                        // counts, each 0 when the server omits it.
                        row.startTime = gs.submit_person_count == null ? 0 : gs.submit_person_count;
                        row.endTime = gs.unsubmit_person_count == null ? 0 : gs.unsubmit_person_count;
                        row.userIds = gs.pids == null ? new ArrayList<Long>() : new ArrayList<Long>(gs.pids);
                        row.contacts = new ArrayList<Contact>();
                        // userIds keeps every id, but contacts keeps only those getActive returns.
                        for (Long pid : row.userIds) {
                            Contact c = contacts.getActive(pid);
                            if (c != null) {
                                row.contacts.add(c);
                            }
                        }
                        // 部门已不存在的行按成员行显示
                        if (row.group == null && row.contacts.isEmpty()) {
                            // A row with neither group nor contacts is dropped. For example, gid 0
                            // with pids [5, 6] where only 5 resolves keeps a row with a null group
                            // and contact 5.
                            continue;
                        }
                        rows.add(row);
                    }
                }
                CallbackUtils.successCallback(cb, rows);
            }
        }, WR_GET_GROUP_STATISTICS, callback);
    }

    /**
     * 某期提交(submitState 0)或未提交(1)的成员, 分页: skip 为已取的条数, count 为每页条数; knownIds 为已显示的成员;
     * type 为 WrkReport.ReportType 的 ordinal. callback 的 data 为 ReportSection: sectionId 为总人数,
     * groups[0].items 为成员, 已提交的 count 为其最后一次提交的时间.
     */
    public static void loadSubmitStatistics(Callback callback, final int type, final long date,
                                            final int submitState, final List<Long> groupIds, final List<Long> knownIds,
                                            final List<Long> personIds, final long skip, final long count) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_WRGetManagementGroupWorkReportsStatisticsDetailReq req =
                        new PB_WRGetManagementGroupWorkReportsStatisticsDetailReq();
                req.type = type;
                req.wrdate = date;
                req.submit_type = submitState;
                // Null id lists are sent as empty ones.
                req.gids = groupIds == null ? new ArrayList<Long>() : groupIds;
                req.pids = personIds == null ? new ArrayList<Long>() : personIds;
                req.local_pids = knownIds == null ? new ArrayList<Long>() : knownIds;
                req.skip = skip;
                req.count = count;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_WRGetManagementGroupWorkReportsStatisticsDetailRsp rsp =
                        new Wire().parseFrom(in, PB_WRGetManagementGroupWorkReportsStatisticsDetailRsp.class);
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                    return;
                }
                ReportSection section = new ReportSection();
                // sectionId carries the total person count from the server, 0 when it is missing,
                // and sectionType carries the submit state asked for.
                section.sectionId = rsp.total_person == null ? 0 : rsp.total_person;
                section.sectionType = submitState;
                if (rsp.pgps != null) {
                    for (PB_WRGetManagementGroupWorkReportsStatisticsDetailRsp.PB_GroupPerson gp : rsp.pgps) {
                        ReportGroupVo group = new ReportGroupVo();
                        // Each group with a positive id is resolved through its own one-entry
                        // cache; other groups keep their default group.
                        if (gp.gid != null && gp.gid > 0) {
                            Set<Long> gids = new HashSet<Long>();
                            gids.add(gp.gid);
                            group.group = new EntityCache<Group>(Group.class, gids).getActive(gp.gid);
                        }
                        group.items = new ArrayList<ReportGroupVo.ReportGroupItem>();
                        Set<Long> pids = new HashSet<Long>();
                        if (gp.pids != null) {
                            pids.addAll(gp.pids);
                        }
                        // The contact cache is built per group from that group's pids.
                        EntityCache<Contact> contacts = new EntityCache<Contact>(Contact.class, pids);
                        // With create times, each person's count is their latest time: [100, 300,
                        // 200] gives 300. Null times are skipped, and a person with no times gets
                        // 0.
                        if (gp.pid_wr_create_times != null && !gp.pid_wr_create_times.isEmpty()) {
                            for (com.garsadex.pocket.protobuf.PB_PersonWrCreateTime pt : gp.pid_wr_create_times) {
                                long last = 0;
                                if (pt.create_time != null) {
                                    for (Long t : pt.create_time) {
                                        last = t != null && t > last ? t : last;
                                    }
                                }
                                addItem(group, contacts, pt.pid, last);
                            }
                        } else if (gp.pids != null) {
                            // Without create times, every listed person is added with count 0.
                            for (Long pid : gp.pids) {
                                addItem(group, contacts, pid, 0);
                            }
                        }
                        section.groups.add(group);
                    }
                }
                CallbackUtils.successCallback(cb, section);
            }
        }, WR_GET_GROUP_STATISTICS_DETAIL, callback);
    }

    /**
     * Adds one person to the group as an item carrying count. A null pid, or one that neither
     * contact lookup finds, adds nothing.
     */
    private static void addItem(ReportGroupVo group, EntityCache<Contact> contacts, Long pid, long count) {
        if (pid == null) {
            return;
        }
        // getAny is tried after getActive, so a contact that getActive does not return can still
        // be listed.
        Contact contact = contacts.getActive(pid);
        if (contact == null) {
            contact = contacts.getAny(pid);
        }
        if (contact == null) {
            return;
        }
        ReportGroupVo.ReportGroupItem item = new ReportGroupVo.ReportGroupItem();
        item.contact = contact;
        item.count = count;
        group.items.add(item);
        // The contact is added to group.contacts as well, so that list follows items entry for
        // entry.
        group.contacts.add(contact);
    }

    /**
     * 从 startDate 起 count 期(日、周、月)每期提交的汇报数; type 为 ReportType 的 ordinal.
     * callback 的 dataList 为 WrkReportRecord.
     */
    public static void loadReportRecords(Callback callback, final int type, final long startDate, final long count) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_WRGetManagementWorkReportsNumReq req = new PB_WRGetManagementWorkReportsNumReq();
                req.type = type;
                req.start_date = startDate;
                req.count = count;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_WRGetManagementWorkReportsNumRsp rsp = new Wire().parseFrom(in, PB_WRGetManagementWorkReportsNumRsp.class);
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                    return;
                }
                List<WrkReportRecord> records = new ArrayList<WrkReportRecord>();
                if (rsp.records != null) {
                    for (PB_WRGetManagementWorkReportsNumRsp.PB_Record r : rsp.records) {
                        WrkReportRecord record = new WrkReportRecord();
                        record.date = r.date == null ? 0 : r.date;
                        record.count = r.count == null ? 0 : r.count;
                        // Only a read_status of exactly 1 counts as READ; null or any other value
                        // is UNREAD.
                        record.readStatus = r.read_status != null && r.read_status == 1
                                ? WrkReportRecord.ReadStatus.READ : WrkReportRecord.ReadStatus.UNREAD;
                        record.readTime = r.read_time == null ? 0 : r.read_time;
                        records.add(record);
                    }
                }
                CallbackUtils.successCallback(cb, records);
            }
        }, WR_GET_REPORTS_NUM, callback);
    }

    /** 某成员在时间段内提交了汇报的日期; callback 的 dataList 为 Long */
    public static void loadSubmitDates(Callback callback, final long personId, final int type, final long startDate,
                                       final long endDate) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_WRGetManagementPeriodTimeDateReq req = new PB_WRGetManagementPeriodTimeDateReq();
                req.pid = personId;
                req.type = type;
                req.start_date = startDate;
                req.end_date = endDate;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_WRGetManagementPeriodTimeDateRsp rsp = new Wire().parseFrom(in, PB_WRGetManagementPeriodTimeDateRsp.class);
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                    return;
                }
                // A missing date list is delivered as an empty list rather than null.
                CallbackUtils.successCallback(cb, rsp.wrdates == null ? new ArrayList<Long>() : rsp.wrdates);
            }
        }, WR_GET_PERIOD_TIME_DATES, callback);
    }

    /**
     * 管理者查看某期(date)的汇报, 分页: skip 为已取的条数; callback 的 dataList 为 WrkReportVo, total 为总数.
     */
    public static void loadManagedReports(Callback callback, final int type, final long date, final int skip,
                                          final int count) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_WRGetManagementWorkReportListReq req = new PB_WRGetManagementWorkReportListReq();
                req.type = type;
                req.wrdate = date;
                req.skip = skip;
                req.count = count;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_WRGetManagementWorkReportListRsp rsp = new Wire().parseFrom(in, PB_WRGetManagementWorkReportListRsp.class);
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                    return;
                }
                // The reports are stored locally before being shown, which also refreshes any
                // unknown authors.
                List<WrkReport> reports = saveFromServer(rsp.workreports, -1);
                CallbackInfo<WrkReportVo> info = new CallbackInfo<WrkReportVo>();
                info.dataList = WrkReportVo.WrkReportConverter.fromReports(reports);
                // total falls back to the size of this page when the server omits it.
                info.total = rsp.total_workreports == null ? info.dataList.size() : rsp.total_workreports;
                // The info is delivered directly instead of through successCallback because total
                // must be set. No error flag is set here.
                if (cb != null) {
                    cb.deliver(info);
                }
            }
        }, WR_GET_MANAGED_REPORTS, callback);
    }

    // ---------------- 汇报关联的外勤 ----------------

    /**
     * 汇报期间(日、周、月)汇报人的外勤, 按时间倒序, lastWorkTime 为上一页最后一条的外勤时间(0 为第一页);
     * callback 的 dataList 为 LegWorkVo.
     */
    public static void loadReportLegworks(final long reportSid, final long reportDate, final WrkReport.ReportType type,
                                          final long lastWorkTime, final int count, final Callback callback) {
        new BackgroundTask() {
            @Override
            protected void run() {
                // The author comes from the local copy of the report. The current user is used
                // when the report is not stored, has no author, or its createdBy is not a number.
                WrkReport report = WrkReportDao.getInstance().findByServerId(reportSid);
                long creator = MoaApplication.getInstance2().getCurrentUserId();
                if (report != null && report.createdBy != null) {
                    try {
                        creator = Long.parseLong(report.createdBy);
                    } catch (NumberFormatException e) {
                        AppLogger.error(TAG, "loadReportLegworks createdBy: " + report.createdBy);
                    }
                }
                long[] range;
                // Weekly and monthly reports use the week or month around reportDate; any other
                // type uses that day.
                if (type == WrkReport.ReportType.WEEKLY) {
                    range = TimeUtils.getWeekRange(reportDate);
                } else if (type == WrkReport.ReportType.MONTHLY) {
                    range = TimeUtils.getMonthRange(reportDate);
                } else {
                    range = TimeUtils.getDayRange(reportDate);
                }
                // range[0] and range[1] bound the period, and paging continues from lastWorkTime.
                LegWorkRepository.loadByContact(creator, range[0], range[1], count, lastWorkTime, false, callback);
            }
        }.start();
    }

    // ---------------- 内部 ----------------

    /**
     * 服务端的汇报存入本地; recvType 不小于 0 时为收到的汇报, 记入对应的列表. 返回存入的汇报.
     * 本地还没有(或只有编号没有名字)的汇报人先从服务端取来, 列表和详情才显示得出汇报人.
     */
    private static List<WrkReport> saveFromServer(List<PB_WorkReport> pbs, int recvType) {
        // If the converter returns null, an empty list is returned and nothing is saved or
        // refreshed.
        List<WrkReport> reports = WrkReportConverter.fromPbWorkReportList(pbs);
        if (reports == null) {
            return new ArrayList<WrkReport>();
        }
        Set<Long> writers = new HashSet<Long>();
        // Author ids are read from the protobuf list itself; entries without create_pid add
        // nothing.
        for (PB_WorkReport pb : pbs) {
            if (pb.create_pid != null) {
                writers.add(pb.create_pid);
            }
        }
        List<Contact> known = ContactService.queryContacts(writers);
        // Authors already stored with a non-empty name are removed from the set, so only unknown
        // or nameless ones are refreshed.
        for (Contact c : known == null ? new ArrayList<Contact>() : known) {
            if (c != null && !TextUtils.isEmpty(c.name)) {
                writers.remove(c.serverId);
            }
        }
        if (!writers.isEmpty()) {
            // Authors are refreshed before the reports are saved, so lists and details can show
            // them.
            ContactService.refreshContacts(writers);
        }
        for (WrkReport report : reports) {
            // Every report from the server is stored as sent and NORMAL, replacing whatever the
            // converter set.
            report.sendStatus = SendStatus.SUCCESS;
            report.dataType = WrkReport.ReportDataType.NORMAL;
            // recvType 0, 1 or 2 sets exactly one of the three list flags to true. Any negative
            // value leaves all four received fields as converted.
            if (recvType >= 0) {
                report.showInRecved = true;
                report.recvedTypeUnreplied = recvType == 0;
                report.recvedTypeReplied = recvType == 1;
                report.recvedTypeAll = recvType == 2;
            }
        }
        try {
            // A save failure is logged, and the converted reports are still returned so callers
            // can show them.
            WrkReportDao.getInstance().saveBatch(reports);
        } catch (SQLException e) {
            AppLogger.error(TAG, "saveFromServer: " + e);
        }
        return reports;
    }

    private static PreferenceStore prefs() {
        // A new store is built on the application context on each call, so no Activity is needed.
        Context context = MoaApplication.getInstance2();
        return new PreferenceStore(context, PREFS_NAME);
    }

    private static void sendAsync(final ProtoRequest2 request, final int code, final Callback callback) {
        // send runs on a new background task, so its blocking call leaves the caller's thread. The
        // callback is invoked from whatever thread send delivers on.
        new BackgroundTask() {
            @Override
            protected void run() {
                request.send(SERVER_WORKREPORT, code, callback);
            }
        }.start();
    }
}
