/*
 * Keeps the user's sales stages and runs the opportunity requests that touch local data. Stages
 * are stored as Gson JSON in a per-user preferences entry, guarded by STAGE_LOCK and refreshed
 * from the server against a stored per-user version. Opportunities are read from the local table
 * through SalesOppDao and ORMLite; replies to list, create, modify and stage requests are
 * converted, marked as followed or not, saved locally and announced through
 * SalesOppBaseActivity.notifyOppChanged. Methods that start their own thread or use an executor
 * return at once, while the others block while they send.
 */
package com.garsadex.pocket.salesopp.reply;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_SalesChance;
import com.garsadex.pocket.protobuf.PB_SalesChanceFollower;
import com.garsadex.pocket.protobuf.PB_SalesChanceStep;
import com.garsadex.pocket.protobuf.PB_SalesChanceStepDoc;
import com.garsadex.pocket.protobuf.PB_ScCreateReq;
import com.garsadex.pocket.protobuf.PB_ScCreateRsp;
import com.garsadex.pocket.protobuf.PB_ScCtrol;
import com.garsadex.pocket.protobuf.PB_ScFilterCond;
import com.garsadex.pocket.protobuf.PB_ScGetDeleteListReq;
import com.garsadex.pocket.protobuf.PB_ScGetDeleteListRsp;
import com.garsadex.pocket.protobuf.PB_ScGetListRsp;
import com.garsadex.pocket.protobuf.PB_ScGetServiceTargetDetailReq;
import com.garsadex.pocket.protobuf.PB_ScGetServiceTargetDetailRsp;
import com.garsadex.pocket.protobuf.PB_ScModifyReq;
import com.garsadex.pocket.protobuf.PB_ScModifyRsp;
import com.garsadex.pocket.protobuf.PB_ScRestoreReq;
import com.garsadex.pocket.protobuf.PB_ScRestoreRsp;
import com.garsadex.pocket.protobuf.PB_ScServiceTarget;
import com.garsadex.pocket.protobuf.PB_ScSetServiceTargetReq;
import com.garsadex.pocket.protobuf.PB_ScSetServiceTargetRsp;
import com.garsadex.pocket.protobuf.PB_ScSetStepReq;
import com.garsadex.pocket.protobuf.PB_ScSetStepRsp;
import com.garsadex.pocket.protobuf.PB_ScSyncStepTypeReq;
import com.garsadex.pocket.protobuf.PB_ScSyncStepTypeRsp;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.salesopp.activity.SalesOppBaseActivity;
import com.garsadex.pocket.salesopp.dao.SalesOppDao;
import com.garsadex.pocket.salesopp.net.SalesOppApi;
import com.garsadex.pocket.salesopp.net.SalesOppConverter;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.pojo.SalesStage;
import com.garsadex.pocket.salesopp.vo.DeletedSalesVo;
import com.garsadex.pocket.salesopp.vo.SalesOppQuery;
import com.garsadex.pocket.salesopp.vo.SalesOppSubmitResult;
import com.garsadex.pocket.salesopp.vo.SalesOppVo;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * 商机与销售阶段: 本地商机的查询, 销售阶段的本地保存与同步, 商机的新建、修改及相关请求.
 * 网络请求在调用线程上同步发送 (另注明的除外).
 */
public class SalesStageService {

    private static final String TAG = "SalesStageService";

    /** 一页商机的条数 */
    private static final int PAGE_SIZE = 20;

    /**
     * One service type for every request here, taken from the category of the stage-sync code.
     */
    private static final short SERVER_TYPE = (short) ProtocolCodes.toCategory(ProtocolCodes.SC_SYNC_STEP_TYPE);

    /**
     * Both keys get the current user id appended by userKey, so each account on the device keeps
     * its own stages and version.
     */
    private static final String PREFS_NAME = "sales_stages";
    private static final String KEY_STAGES = "stages_";
    private static final String KEY_VERSION = "version_";

    /**
     * Serializes reads and writes of the stage JSON so that concurrent syncs and readers do not
     * interleave.
     */
    private static final Object STAGE_LOCK = new Object();

    private SalesStageService() {
    }

    // ---------------- 销售阶段 ----------------

    private static PreferenceStore prefs() {
        // A new store object is created on each call; nothing is cached here.
        return new PreferenceStore(MoaApplication.getInstance2(), PREFS_NAME);
    }

    private static String userKey(String key) {
        // For example, the key "stages_" with user id 1001 gives "stages_1001".
        return key + MoaApplication.getInstance2().getCurrentUserId();
    }

    /** 本地保存的销售阶段 (含已删除的); 从未同步过时为 null */
    public static List<SalesStage> getSalesStages() {
        synchronized (STAGE_LOCK) {
            // A missing entry means the stages were never synced; a stored empty list comes back
            // empty, which loadSalesStages still treats as having no stages.
            String json = prefs().getString(userKey(KEY_STAGES), null);
            if (json == null) {
                return null;
            }
            try {
                List<SalesStage> stages = new Gson().fromJson(json, new TypeToken<List<SalesStage>>() {
                }.getType());
                return stages;
            } catch (RuntimeException e) {
                AppLogger.error(TAG, "parse stages", e);
                return null;
            }
        }
    }

    /** 按类型找本地的销售阶段, 没有时为 null */
    public static SalesStage getStageByType(int type) {
        // Linear search over all stored stages, deleted ones included, so an opportunity still
        // finds a stage that was later removed.
        List<SalesStage> stages = getSalesStages();
        if (stages != null) {
            for (SalesStage stage : stages) {
                if (stage != null && stage.type == type) {
                    return stage;
                }
            }
        }
        return null;
    }

    private static void storeStages(List<SalesStage> stages) {
        synchronized (STAGE_LOCK) {
            prefs().putString(userKey(KEY_STAGES), new Gson().toJson(stages));
        }
    }

    /**
     * 阶段同步 (或推送) 的结果: 成功时 info.dataList 的各阶段存为本地阶段, 再交给 callback (可为 null).
     */
    public static <T> void handleSyncResult(Callback.CallbackInfo<T> info, Callback callback) {
        // Only SalesStage items are kept; they are sorted by SalesStage's natural order before
        // saving, so getSalesStages returns them in that order. An error info stores nothing.
        if (info != null && !info.error && info.dataList != null) {
            List<SalesStage> stages = new ArrayList<SalesStage>();
            for (Object item : info.dataList) {
                if (item instanceof SalesStage) {
                    stages.add((SalesStage) item);
                }
            }
            Collections.sort(stages);
            storeStages(stages);
        }
        // callback is optional; a null info becomes an EMPTY_RESULT error, and any other info,
        // error or not, is passed on unchanged.
        if (callback != null) {
            if (info == null) {
                CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
            } else {
                callback.deliver(info);
            }
        }
    }

    /**
     * 从服务端同步销售阶段 (全量, 或 force 为 false 时从本地版本起), 存为本地阶段;
     * 成功时 callback 的 info.dataList 为各阶段.
     */
    public static void loadStagesFromNet(final boolean force, final Callback callback) {
        // force requests everything with version 0; otherwise the last version saved for this user
        // is sent.
        final long version = force ? 0 : prefs().getLong(userKey(KEY_VERSION), 0);
        new ProtoRequest2<PB_ScSyncStepTypeRsp>() {
            @Override
            public com.squareup.wire.Message buildRequest() {
                PB_ScSyncStepTypeReq req = new PB_ScSyncStepTypeReq();
                req.version = version;
                return req;
            }

            @Override
            public void onResponse(PB_ScSyncStepTypeRsp rsp) throws IOException {
                // The reply's version is saved first, whatever its result; the stages then go
                // through the same handling as a pushed or saved stage document.
                if (rsp != null && rsp.step_doc != null && rsp.step_doc.version != null) {
                    prefs().putLong(userKey(KEY_VERSION), rsp.step_doc.version);
                }
                SalesOppApi.handleSyncStepTypeRsp(new Callback() {
                    @Override
                    public <TT> void deliver(CallbackInfo<TT> info) {
                        handleSyncResult(info, callback);
                    }
                }, rsp);
            }
        }.send(SERVER_TYPE, ProtocolCodes.SC_SYNC_STEP_TYPE, callback);
    }

    /**
     * 取销售阶段: 本地有时直接回调; 否则先调 onComplete (开始网络加载), 再在后台线程从服务端同步.
     */
    public static void loadSalesStages(final CompletionCallback callback) {
        // Local non-empty stages answer at once. callback must not be null, because onComplete is
        // called on it directly before the background sync starts.
        List<SalesStage> local = getSalesStages();
        if (local != null && !local.isEmpty()) {
            CallbackUtils.successCallback(callback, local);
            return;
        }
        callback.onComplete();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // force is true, so the stored version is ignored and every stage is requested.
                loadStagesFromNet(true, callback);
            }
        }, TAG).start();
    }

    /** 保存销售阶段设置 (在新线程上发送): 成功时服务端的阶段文档存为本地阶段. */
    public static void saveSalesStages(final List<SalesStage> stages, final Callback callback) {
        // Runs on its own thread because the send blocks the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ProtoRequest2<PB_ScSetStepRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_ScSetStepReq req = new PB_ScSetStepReq();
                        req.step_doc = new PB_SalesChanceStepDoc();
                        // Sends the locally known version with the full stage list; stages must
                        // not be null, and each entry is converted with toPbStep.
                        req.step_doc.version = prefs().getLong(userKey(KEY_VERSION), 0);
                        req.step_doc.steps = new ArrayList<PB_SalesChanceStep>();
                        for (SalesStage stage : stages) {
                            req.step_doc.steps.add(SalesOppConverter.toPbStep(stage));
                        }
                        return req;
                    }

                    @Override
                    public void onResponse(PB_ScSetStepRsp rsp) {
                        // A negative result stops here, without touching the stored version or
                        // stages.
                        if (rsp.result != null && rsp.result < 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                            return;
                        }
                        if (rsp.step_doc != null && rsp.step_doc.version != null) {
                            prefs().putLong(userKey(KEY_VERSION), rsp.step_doc.version);
                        }
                        // The returned document is wrapped in a sync reply so that it is parsed
                        // and stored exactly as a sync would be.
                        PB_ScSyncStepTypeRsp synced = new PB_ScSyncStepTypeRsp();
                        synced.step_doc = rsp.step_doc;
                        SalesOppApi.handleSyncStepTypeRsp(new Callback() {
                            @Override
                            public <TT> void deliver(CallbackInfo<TT> info) {
                                handleSyncResult(info, callback);
                            }
                        }, synced);
                    }
                }.send(SERVER_TYPE, ProtocolCodes.SC_SET_STEP, callback);
            }
        }, TAG).start();
    }

    // ---------------- 本地商机 ----------------

    /** 本地商机 (按 serverId), 没有或出错时为 null */
    public static SalesOpp getLocalOpp(long serverId) {
        try {
            return withStage(SalesOppDao.getInstance().queryByServerId(serverId));
        } catch (SQLException e) {
            AppLogger.error(TAG, "getLocalOpp " + serverId, e);
            return null;
        }
    }

    /**
     * Fills a missing stage from the stored stages by salesStep; the stage can still be null when
     * the stages were never synced or the type is unknown.
     */
    private static SalesOpp withStage(SalesOpp opp) {
        if (opp != null && opp.stage == null) {
            opp.stage = getStageByType(opp.salesStep);
        }
        return opp;
    }

    /**
     * 按筛选条件查本地商机的一页 (从第 offset 条起, 按 serverId 倒序).
     * all 为 false 时只查自己跟进的商机. 出错时为空表.
     */
    public static List<SalesOpp> queryLocalOpps(SalesOppQuery query, long offset, boolean all) {
        List<SalesOpp> result = new ArrayList<SalesOpp>();
        try {
            QueryBuilder<SalesOpp, Integer> qb = DaoResolver.daoFor(SalesOpp.class).queryBuilder();
            Where<SalesOpp, Integer> where = qb.where();
            where.gt("server_id", 0L);
            DaoUtils.addOwnerClientFilter(where);
            if (!all) {
                where.and().eq("f_is_follow", true);
            }
            if (query != null) {
                // An empty stage list means no stage condition.
                List<Integer> stages = stageTypes(query);
                if (!stages.isEmpty()) {
                    where.and().in("f_sale_step", stages);
                }
                long[] range = periodRange(query.period);
                // The period filters the deal deadline to [start, end).
                if (range != null) {
                    where.and().ge("f_sale_deadline", range[0]).and().lt("f_sale_deadline", range[1]);
                }
            }
            // Newest serverId first; a negative offset is clamped to 0 and at most PAGE_SIZE (20)
            // rows return, so offset 40 gives the third page.
            qb.orderBy("server_id", false);
            qb.offset(Math.max(0, offset));
            qb.limit((long) PAGE_SIZE);
            for (SalesOpp opp : qb.query()) {
                result.add(withStage(opp));
            }
            // fetch false: customers come only from the local table, without a network call.
            attachCustomers(result, false);
        } catch (SQLException e) {
            // On a SQL error the rows converted so far are returned, which is an empty list when
            // the query itself failed.
            AppLogger.error(TAG, "queryLocalOpps", e);
        }
        return result;
    }

    private static List<Integer> stageTypes(SalesOppQuery query) {
        List<Integer> stages = new ArrayList<Integer>();
        // query.stages must not be null; null and 0 entries are dropped.
        for (Integer type : query.stages) {
            if (type != null && type != 0) {
                stages.add(type);
            }
        }
        return stages;
    }

    /** 时间段的起止 [start, end); 不限时为 null */
    private static long[] periodRange(SalesOppQuery.Period period) {
        // No period, or a year of 0 or below, means no time limit.
        if (period == null || period.year <= 0) {
            return null;
        }
        Calendar start = Calendar.getInstance();
        // clear() zeroes the time fields, so the range starts at midnight in the default time
        // zone.
        start.clear();
        int months = 12;
        // Month wins over quarter and quarter over year: quarter 2 starts at month index 3 and
        // spans 3 months, month 5 starts at index 4 and spans 1, and a bare year spans 12.
        if (period.month > 0) {
            start.set(period.year, period.month - 1, 1);
            months = 1;
        } else if (period.quarter > 0) {
            start.set(period.year, (period.quarter - 1) * 3, 1);
            months = 3;
        } else {
            start.set(period.year, 0, 1);
        }
        Calendar end = (Calendar) start.clone();
        // Calendar.add rolls over into the next year, so quarter 4 ends at the first day of the
        // following year; the end is exclusive.
        end.add(Calendar.MONTH, months);
        return new long[]{start.getTimeInMillis(), end.getTimeInMillis()};
    }

    private static PB_ScFilterCond toFilterCond(SalesOppQuery query) {
        PB_ScFilterCond cond = new PB_ScFilterCond();
        // A null query gives an empty condition object.
        if (query == null) {
            return cond;
        }
        // Uses the same stage filter as the local query; the member and group lists are copied, so
        // query.memberIds and groupIds must not be null.
        cond.scsteps = stageTypes(query);
        cond.pids = new ArrayList<Long>(query.memberIds);
        cond.gids = new ArrayList<Long>(query.groupIds);
        cond.stype = query.sortType;
        // Mirrors periodRange: a year is required, and quarter and month are sent only when set.
        if (query.period != null && query.period.year > 0) {
            PB_ScFilterCond.PB_ScYearCond time = new PB_ScFilterCond.PB_ScYearCond();
            time.year = query.period.year;
            if (query.period.quarter > 0) {
                time.quarter = query.period.quarter;
            }
            if (query.period.month > 0) {
                time.month = query.period.month;
            }
            cond.time_cond = time;
        }
        return cond;
    }

    /**
     * 从服务端取一页商机 (cursor 为上一页最后一条的 serverId, 0 为第一页), 存入本地.
     * 成功时 info.dataList 为 localOpps 加上取到的 (同 serverId 的以服务端为准), 删除的从本地去掉.
     */
    public static void loadOppsFromNet(long cursor, SalesOppQuery query, final List<SalesOpp> localOpps,
                                       final Callback callback) throws IOException {
        // localOpps goes out as id/version pairs together with the filter converted from query.
        SalesOppApi.getSalesOppList(cursor, PAGE_SIZE, toFilterCond(query), localOpps, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // Errors and unexpected data reach the caller unchanged, and nothing is saved.
                if (info.error || !(info.data instanceof PB_ScGetListRsp)) {
                    callback.deliver(info);
                    return;
                }
                PB_ScGetListRsp rsp = (PB_ScGetListRsp) info.data;
                List<SalesOpp> merged = new ArrayList<SalesOpp>();
                if (localOpps != null) {
                    merged.addAll(localOpps);
                }
                List<SalesOpp> fetched = SalesOppConverter.toSalesOpps(rsp.updates);
                // Follow flags are set before saving so that the local follow filter matches the
                // server's follower lists.
                markFollow(fetched);
                try {
                    // A failed save is logged; the fetched rows are still returned.
                    SalesOppDao.getInstance().batchInsertOrUpdate(fetched);
                } catch (SQLException e) {
                    AppLogger.error(TAG, "save opps", e);
                }
                // remove relies on SalesOpp.equals to drop the local entry each fetched one
                // replaces; fetched entries are appended after the remaining local ones.
                for (SalesOpp opp : fetched) {
                    merged.remove(opp);
                    merged.add(withStage(opp));
                }
                // Deleted ids are removed only from the returned list, scanning backwards so that
                // removing an index does not skip the entry after it.
                if (rsp.dels != null) {
                    for (Long id : rsp.dels) {
                        for (int i = merged.size() - 1; i >= 0; i--) {
                            if (id != null && merged.get(i).serverId == id) {
                                merged.remove(i);
                            }
                        }
                    }
                }
                // fetch true: missing customers are requested before the local lookup.
                attachCustomers(merged, true);
                CallbackUtils.successCallback(callback, merged);
            }
        });
    }

    /** Gives each opportunity its customer (the list rows name it), fetched first when the phone lacks it. */
    private static void attachCustomers(List<SalesOpp> opps, boolean fetch) {
        // A set, so that each customer id is fetched and queried only once.
        Set<Long> ids = new HashSet<Long>();
        for (SalesOpp opp : opps) {
            ids.add(opp.custSid);
        }
        if (fetch) {
            CustomerService.fetchCustomers(ids);
        }
        List<Customer> customers = CustomerService.queryCustomers(ids);
        for (SalesOpp opp : opps) {
            // Each opportunity takes the customer with the matching serverId; a null query result
            // leaves every customer field as it was.
            for (Customer c : customers == null ? new ArrayList<Customer>() : customers) {
                if (opp.custSid == c.serverId) {
                    opp.customer = c;
                }
            }
        }
    }

    // ---------------- 商机的新建与修改 ----------------

    /**
     * 新建商机 (在新线程上发送); force 为 true 时不查相似商机. 成功时 info.data 为 SalesOppSubmitResult:
     * 有相似商机时带 similarOpps, 超出数量上限时带 storeLimit, 否则带新商机的 serverId (商机已存入本地并通知商机列表).
     */
    public static void createOpp(final SalesOpp opp, final boolean force, final Callback callback) {
        // Runs on its own thread because the send blocks the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ProtoRequest2<PB_ScCreateRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_ScCreateReq req = new PB_ScCreateReq();
                        req.sales_chance = toPb(opp);
                        req.force_create = force ? 1 : 0;
                        return req;
                    }

                    @Override
                    public void onResponse(PB_ScCreateRsp rsp) {
                        SalesOppSubmitResult result = new SalesOppSubmitResult();
                        // Checked in order: similar opportunities win first; then a limit count
                        // with a negative result counts as success (result -5 with limit_count 10
                        // gives storeLimit 10); then a missing scid or a negative result is an
                        // error. Only the last branch saves locally and notifies.
                        if (rsp != null && rsp.conflict_scs != null && !rsp.conflict_scs.isEmpty()) {
                            result.similarOpps = rsp.conflict_scs;
                        } else if (rsp != null && rsp.limit_count != null && rsp.result != null && rsp.result < 0) {
                            result.storeLimit = rsp.limit_count;
                        } else if (rsp == null || rsp.scid == null || (rsp.result != null && rsp.result < 0)) {
                            CallbackUtils.errorCallback(callback, rsp == null || rsp.result == null
                                    ? ErrorCodes.EMPTY_RESULT : rsp.result);
                            return;
                        } else {
                            result.serverId = rsp.scid;
                            // saveCreated writes the server id and version into the caller's own
                            // opp object before saving it.
                            saveCreated(opp, rsp);
                            SalesOppBaseActivity.notifyOppChanged(rsp.scid, 1, false);
                        }
                        CallbackUtils.successCallback(callback, result);
                    }
                }.send(SERVER_TYPE, SalesOppApi.SC_CREATE, callback);
            }
        }, TAG).start();
    }

    private static void saveCreated(SalesOpp opp, PB_ScCreateRsp rsp) {
        opp.serverId = rsp.scid;
        opp.version = rsp.version == null ? 0 : rsp.version.intValue();
        // Uses the server's creation time when present and the device clock otherwise; the updated
        // fields start equal to the created ones.
        opp.createdTime = opp.updatedTime = rsp.create_time == null ? System.currentTimeMillis() : rsp.create_time;
        opp.createdBy = opp.updatedBy = String.valueOf(MoaApplication.getInstance2().getCurrentUserId());
        // With null data the opp itself is saved, its follow flag set first.
        saveModified(opp, null);
    }

    private static PB_SalesChance toPb(SalesOpp opp) {
        PB_SalesChance chance = new PB_SalesChance();
        chance.scid = opp.serverId;
        chance.scname = opp.content;
        chance.scstep = opp.salesStep;
        chance.scdeadline = opp.deadline;
        chance.scprice = opp.salePrice;
        chance.scnote = opp.note;
        chance.custmid = opp.custSid;
        // A null stage sends no step_info.
        chance.step_info = SalesOppConverter.toPbStep(opp.stage);
        List<PB_SalesChanceFollower> followers = new ArrayList<PB_SalesChanceFollower>();
        if (opp.followerList != null) {
            // Only each follower's pid is sent.
            for (SalesOpp.Follower f : opp.followerList) {
                PB_SalesChanceFollower follower = new PB_SalesChanceFollower();
                follower.pid = f.pid;
                followers.add(follower);
            }
        }
        chance.followers = followers;
        return chance;
    }

    /**
     * 修改商机 (各字段都发送). 成功时存入本地; silent 为 false 时通知商机列表.
     */
    public static void modifyOpp(final SalesOpp opp, final Callback callback, final boolean silent) {
        final PB_ScCtrol ctrol = new PB_ScCtrol();
        // Every flag is set, so every field of toPb(opp) is marked for the server to apply.
        ctrol.scname = ctrol.scstep = ctrol.scdeadline = ctrol.scnote = ctrol.custmid = ctrol.scprice
                = ctrol.followers = ctrol.step_info = true;
        new ProtoRequest2<PB_ScModifyRsp>() {
            @Override
            public com.squareup.wire.Message buildRequest() {
                PB_ScModifyReq req = new PB_ScModifyReq();
                req.sales_chance = toPb(opp);
                req.scctrol = ctrol;
                return req;
            }
        }.send(SERVER_TYPE, ProtocolCodes.oq, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // The local save and the notification happen before callback, which must not be
                // null and receives the info as it arrived, error or not.
                if (!info.error) {
                    saveModified(opp, info.data);
                    if (!silent) {
                        SalesOppBaseActivity.notifyOppChanged(opp.serverId, 3, false);
                    }
                }
                callback.deliver(info);
            }
        });
    }

    private static void saveModified(SalesOpp opp, Object data) {
        SalesOpp saved = opp;
        // The server's copy is preferred when the reply carries one with the same serverId, so
        // server-set fields such as version are kept; otherwise the submitted opp is saved.
        if (data instanceof PB_ScModifyRsp && ((PB_ScModifyRsp) data).sales_chance != null) {
            SalesOpp fromServer = SalesOppConverter.toSalesOpp(((PB_ScModifyRsp) data).sales_chance);
            if (fromServer != null && fromServer.serverId == opp.serverId) {
                saved = fromServer;
            }
        }
        try {
            List<SalesOpp> list = new ArrayList<SalesOpp>();
            list.add(saved);
            // The follow flag is derived again so that the local follow filter stays right after
            // the follower list changes.
            markFollow(list);
            SalesOppDao.getInstance().batchInsertOrUpdate(list);
        } catch (SQLException e) {
            AppLogger.error(TAG, "save modified opp " + opp.serverId, e);
        }
    }

    /** 当前用户在跟进人里时标为自己跟进的 (本地查询 all 为 false 时只查这些) */
    private static void markFollow(List<SalesOpp> opps) {
        // Probe carrying the current user id; contains compares through Follower.equals against
        // it.
        SalesOpp.Follower me = new SalesOpp.Follower(MoaApplication.getInstance2().getCurrentUserId(), 0, null);
        for (SalesOpp opp : opps) {
            // Opportunities without a follower list keep their current flag.
            if (opp.followerList != null) {
                opp.isFollow = opp.followerList.contains(me);
            }
        }
    }

    /** 修改商机的阶段 (失败请求重试时); 成功时更新本地商机并通知商机列表. */
    public static void updateStage(final SalesOppVo vo, final Callback callback) {
        final PB_ScCtrol ctrol = new PB_ScCtrol();
        // Only the stage fields are flagged, so just scid and the stage go out.
        ctrol.scstep = true;
        ctrol.step_info = true;
        new ProtoRequest2<PB_ScModifyRsp>() {
            @Override
            public com.squareup.wire.Message buildRequest() {
                PB_SalesChance chance = new PB_SalesChance();
                chance.scid = vo.serverId;
                // A null stage sends only the id with both flags set and skips the local update
                // below.
                if (vo.stage != null) {
                    chance.scstep = vo.stage.type;
                    chance.step_info = SalesOppConverter.toPbStep(vo.stage);
                }
                PB_ScModifyReq req = new PB_ScModifyReq();
                req.sales_chance = chance;
                req.scctrol = ctrol;
                return req;
            }
        }.send(SERVER_TYPE, ProtocolCodes.oS, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (!info.error && vo.stage != null) {
                    // The local row is changed only if it exists; saveModified with null data
                    // stores it as modified here.
                    SalesOpp local = getLocalOpp(vo.serverId);
                    if (local != null) {
                        local.salesStep = vo.stage.type;
                        local.stage = vo.stage;
                        saveModified(local, null);
                        SalesOppBaseActivity.notifyOppChanged(vo.serverId, 3, false);
                    }
                }
                callback.deliver(info);
            }
        });
    }

    // ---------------- 已删除的商机, 业绩目标 ----------------

    /**
     * 已删除的商机 (在新线程上发送), cursor (上一页最后一条的 serverId, 0 为第一页) 起一页.
     * 成功时 info.data 为 DeletedSalesVo.
     */
    public static void loadDeletedSales(final long cursor, int extensionTag, final Callback callback) {
        // Runs on its own thread because the send blocks the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ProtoRequest2<PB_ScGetDeleteListRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_ScGetDeleteListReq req = new PB_ScGetDeleteListReq();
                        // A cursor of 0 leaves start_scid unset for the first page; pages hold
                        // PAGE_SIZE (20) entries.
                        if (cursor > 0) {
                            req.start_scid = cursor;
                        }
                        req.count = PAGE_SIZE;
                        return req;
                    }

                    @Override
                    public void onResponse(PB_ScGetDeleteListRsp rsp) {
                        if (rsp.result != null && rsp.result < 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                            return;
                        }
                        DeletedSalesVo vo = new DeletedSalesVo();
                        // A missing total becomes 0, and a missing list yields no items.
                        vo.count = rsp.total_count == null ? 0 : rsp.total_count;
                        for (PB_SalesChance c : rsp.sc_infos == null ? new ArrayList<PB_SalesChance>() : rsp.sc_infos) {
                            DeletedSalesVo.DeletedSalesItemVo item = new DeletedSalesVo.DeletedSalesItemVo();
                            item.serverId = c.scid;
                            item.name = c.scname;
                            // The modifier's name comes from the local contacts; an unknown
                            // contact leaves it null.
                            Contact by = c.modify_pid == null ? null : ContactService.getContact(c.modify_pid);
                            item.updatedByName = by == null ? null : by.name;
                            item.updatedTime = c.del_time == null ? 0 : c.del_time;
                            item.reason = c.del_reason == null ? "" : c.del_reason;
                            // Any follower at all sets hasFollowmen; the full converted
                            // opportunity is kept as well.
                            item.hasFollowmen = c.followers != null && !c.followers.isEmpty();
                            item.salesOpp = SalesOppConverter.toSalesOpp(c);
                            vo.items.add(item);
                        }
                        CallbackUtils.successCallback(callback, vo);
                    }
                }.send(SERVER_TYPE, ProtocolCodes.SC_GET_DELETE_LIST, callback);
            }
        }, TAG).start();
    }

    /** 恢复已删除的商机 salesOppSid (在新线程上发送), 由 followerIds 跟进. */
    public static void restoreSalesOpp(final long salesOppSid, final List<Long> followerIds, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ProtoRequest2<PB_ScRestoreRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_ScRestoreReq.PB_ScRestoreInfo info = new PB_ScRestoreReq.PB_ScRestoreInfo();
                        info.scid = salesOppSid;
                        info.pids = followerIds;
                        PB_ScRestoreReq req = new PB_ScRestoreReq();
                        // Each request carries one restore entry, for the given followers.
                        req.restores = Collections.singletonList(info);
                        return req;
                    }

                    @Override
                    public void onResponse(PB_ScRestoreRsp rsp) {
                        // A negative overall result wins; otherwise the first per-item failure's
                        // code is reported, and only a reply with neither notifies the list.
                        if (rsp.result != null && rsp.result < 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                        } else if (rsp.fails != null && !rsp.fails.isEmpty()) {
                            CallbackUtils.errorCallback(callback, rsp.fails.get(0).result);
                        } else {
                            SalesOppBaseActivity.notifyOppChanged(salesOppSid, 2, false);
                            CallbackUtils.successCallback(callback);
                        }
                    }
                }.send(SERVER_TYPE, ProtocolCodes.SC_RESTORE, callback);
            }
        }, TAG).start();
    }

    /**
     * 业绩目标 (在 executor 上执行): cond 的第一个成员 (没有时为自己) 在 cond 年份的目标.
     * 成功时 info.dataList 为 PB_ScServiceTarget.
     */
    public static void getServiceTargets(ExecutorService executor, final PB_ScFilterCond cond, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                new ProtoRequest2<PB_ScGetServiceTargetDetailRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_ScGetServiceTargetDetailReq req = new PB_ScGetServiceTargetDetailReq();
                        // Only the first member id is asked for; no members sends 0, and no time
                        // condition sends no year.
                        req.pid = cond.pids == null || cond.pids.isEmpty() ? 0L : cond.pids.get(0);
                        req.year = cond.time_cond == null ? null : cond.time_cond.year;
                        return req;
                    }

                    @Override
                    public void onResponse(PB_ScGetServiceTargetDetailRsp rsp) {
                        if (rsp.result != null && rsp.result < 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                            return;
                        }
                        // The single target is wrapped in a list; a reply without one gives an
                        // empty list.
                        List<PB_ScServiceTarget> targets = new ArrayList<PB_ScServiceTarget>();
                        if (rsp.target != null) {
                            targets.add(rsp.target);
                        }
                        CallbackUtils.successCallback(callback, targets);
                    }
                }.send(SERVER_TYPE, ProtocolCodes.SC_GET_SERVICE_TARGET_DETAIL, callback);
            }
        });
    }

    /** 提交业绩目标 (在 executor 上执行). */
    public static void submitServiceTarget(ExecutorService executor, final PB_ScServiceTarget target, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // No onResponse is overridden here, so handling of the reply is left to
                // ProtoRequest2's default.
                new ProtoRequest2<PB_ScSetServiceTargetRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_ScSetServiceTargetReq req = new PB_ScSetServiceTargetReq();
                        req.target = target;
                        return req;
                    }
                }.send(SERVER_TYPE, ProtocolCodes.SC_SET_SERVICE_TARGET, callback);
            }
        });
    }
}
