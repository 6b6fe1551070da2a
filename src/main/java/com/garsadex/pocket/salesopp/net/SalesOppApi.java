/*
 * Builds and sends the protobuf requests for sales opportunities and turns some of the replies
 * into local objects. Each request goes through ProtoRequest2 with the one service type
 * SERVER_TYPE: buildRequest fills the message and, where it is overridden, onResponse converts the
 * reply and reports through CallbackUtils. getSalesOpp also saves the fetched opportunity via
 * SalesOppDao, and stage replies are handed on to SalesStageService for storage.
 */
package com.garsadex.pocket.salesopp.net;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_SalesChance;
import com.garsadex.pocket.protobuf.PB_SalesChanceFollower;
import com.garsadex.pocket.protobuf.PB_SalesChanceStep;
import com.garsadex.pocket.protobuf.PB_SalesChanceStepDoc;
import com.garsadex.pocket.protobuf.PB_ScCtrol;
import com.garsadex.pocket.protobuf.PB_ScFilterCond;
import com.garsadex.pocket.protobuf.PB_ScGetListReq;
import com.garsadex.pocket.protobuf.PB_ScGetListRsp;
import com.garsadex.pocket.protobuf.PB_ScGetReq;
import com.garsadex.pocket.protobuf.PB_ScGetRsp;
import com.garsadex.pocket.protobuf.PB_ScModifyReq;
import com.garsadex.pocket.protobuf.PB_ScModifyRsp;
import com.garsadex.pocket.protobuf.PB_ScSearchReq;
import com.garsadex.pocket.protobuf.PB_ScSearchRsp;
import com.garsadex.pocket.protobuf.PB_ScSyncStepTypeRsp;
import com.garsadex.pocket.salesopp.dao.SalesOppDao;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.pojo.SalesStage;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.search.result.SearchResult2;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 商机 (销售机会) 的服务端接口 (服务类型 64). 调用线程上同步发送.
 */
public class SalesOppApi {

    private static final String TAG = "SalesOppApi";
    /** 商机更新 (64/6). */
    private static final int UPDATE_CODE = ProtocolCodes.oq;
    /**
     * Service type shared by every request in this class, taken from the update code's category.
     */
    private static final short SERVER_TYPE = (short) ProtocolCodes.toCategory(UPDATE_CODE);
    /** 商机新建 (64/7) 与商机列表 (64/8): 本模块的协议码. */
    public static final int SC_CREATE = 0x40000007;
    public static final int SC_GET_LIST = 0x40000008;

    private SalesOppApi() {
    }

    /**
     * 按 ctrol 标出的字段更新商机: 各字段取本地保存的商机, 跟进人为 userIds.
     * 回调 info.data 为 PB_ScModifyRsp.
     */
    public static void updateSalesOpp(final long salesOppId, final PB_ScCtrol ctrol, final List<Long> userIds,
                                      Callback callback) {
        final SalesOpp local;
        try {
            // The update sends the local row's fields, so the caller must save its changes locally
            // first; a read error reports DATABASE_ERROR and a missing row reports REQUEST_NULL,
            // both without sending.
            local = SalesOppDao.getInstance().queryByServerId(salesOppId);
        } catch (SQLException e) {
            AppLogger.error(TAG, "load sales opp " + salesOppId, e);
            CallbackUtils.errorCallback(callback, ErrorCodes.DATABASE_ERROR);
            return;
        }
        if (local == null) {
            CallbackUtils.errorCallback(callback, ErrorCodes.REQUEST_NULL);
            return;
        }
        new ProtoRequest2<PB_ScModifyRsp>() {
            @Override
            public com.squareup.wire.Message buildRequest() {
                PB_SalesChance chance = new PB_SalesChance();
                // Every field is filled from the local copy; ctrol tells the server which of them
                // to apply.
                chance.scid = salesOppId;
                chance.scname = local.content;
                chance.scstep = local.salesStep;
                chance.scdeadline = local.deadline;
                chance.scprice = local.salePrice;
                chance.scnote = local.note;
                chance.custmid = local.custSid;
                List<PB_SalesChanceFollower> followers = new ArrayList<PB_SalesChanceFollower>();
                // Null ids are skipped, and a null userIds sends an empty follower list.
                if (userIds != null) {
                    for (Long pid : userIds) {
                        if (pid != null) {
                            PB_SalesChanceFollower follower = new PB_SalesChanceFollower();
                            follower.pid = pid;
                            followers.add(follower);
                        }
                    }
                }
                chance.followers = followers;
                PB_ScModifyReq req = new PB_ScModifyReq();
                req.sales_chance = chance;
                req.scctrol = ctrol;
                return req;
            }
        }.send(SERVER_TYPE, UPDATE_CODE, callback);
    }

    /** 阶段同步的应答: 成功时 info.dataList 为各销售阶段 (SalesStage), 交给 callback. */
    public static void handleSyncStepTypeRsp(Callback callback, PB_ScSyncStepTypeRsp rsp) {
        if (rsp == null) {
            CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
            return;
        }
        // A null result counts as success; only a negative one is an error.
        if (rsp.result != null && rsp.result < 0) {
            CallbackUtils.errorCallback(callback, rsp.result);
            return;
        }
        // Stages inside the step document take precedence; the top-level steps list is used when
        // the document or its steps are absent.
        List<PB_SalesChanceStep> steps = rsp.step_doc != null && rsp.step_doc.steps != null
                ? rsp.step_doc.steps : rsp.steps;
        CallbackUtils.successCallback(callback, toStages(steps));
    }

    /** 推送来的阶段文档: 各阶段加入 stages, 并像阶段同步一样存下. */
    public static void handleStepPush(PB_SalesChanceStepDoc doc, List<SalesStage> stages) {
        if (doc == null) {
            return;
        }
        List<SalesStage> pushed = toStages(doc.steps);
        // stages may be null; the pushed stages are stored either way.
        if (stages != null) {
            stages.addAll(pushed);
        }
        // Built by hand with dataList set, so handleSyncResult stores the stages when the info is
        // not marked as an error; the null callback means nothing is reported back.
        Callback.CallbackInfo<SalesStage> info = new Callback.CallbackInfo<SalesStage>();
        info.dataList = pushed;
        SalesStageService.handleSyncResult(info, null);
    }

    /**
     * 商机列表的一页 (cursor 为上一页最后一条的 scid, 0 为第一页); extra 为本地已有的商机 (SalesOpp 的列表),
     * 同版本的服务端不再发送. 回调 info.data 为 PB_ScGetListRsp.
     */
    public static void getSalesOppList(long cursor, int count, PB_ScFilterCond cond, Object extra, Callback callback) {
        final PB_ScGetListReq req = new PB_ScGetListReq();
        req.cond = cond;
        req.count = count;
        // A cursor of 0 leaves start_scid unset, which asks for the first page.
        if (cursor > 0) {
            req.start_scid = cursor;
        }
        req.sales_chances = new ArrayList<PB_ScGetListReq.PB_ScIdver>();
        // Each local opportunity with a serverId is sent as an id plus a version; for example,
        // serverId 12 with version 3 becomes {scid 12, version 3}. A non-List extra, non-SalesOpp
        // items and serverIds of 0 or below are ignored.
        if (extra instanceof List) {
            for (Object item : (List<?>) extra) {
                if (item instanceof SalesOpp && ((SalesOpp) item).serverId > 0) {
                    PB_ScGetListReq.PB_ScIdver idver = new PB_ScGetListReq.PB_ScIdver();
                    idver.scid = ((SalesOpp) item).serverId;
                    idver.version = ((SalesOpp) item).version;
                    req.sales_chances.add(idver);
                }
            }
        }
        new ProtoRequest2<PB_ScGetListRsp>() {
            @Override
            public com.squareup.wire.Message buildRequest() {
                return req;
            }
        }.send(SERVER_TYPE, SC_GET_LIST, callback);
    }

    /**
     * 一条商机 (64/15), 存入本地. 回调 info.data 为 SalesOpp.
     */
    public static void getSalesOpp(final long scid, final Callback callback) {
        new ProtoRequest2<PB_ScGetRsp>() {
            @Override
            public com.squareup.wire.Message buildRequest() {
                PB_ScGetReq req = new PB_ScGetReq();
                req.scid = scid;
                return req;
            }

            @Override
            public void onResponse(PB_ScGetRsp rsp) {
                // && binds tighter than ||, so this fails on a non-zero result or on a missing
                // sales_chance; the code reported is the result, or SALES_OPP_NOT_EXIST when the
                // server sent none.
                if (rsp.result != null && rsp.result != 0 || rsp.sales_chance == null) {
                    CallbackUtils.errorCallback(callback, rsp.result == null ? ErrorCodes.SALES_OPP_NOT_EXIST : rsp.result);
                    return;
                }
                SalesOpp opp = SalesOppConverter.toSalesOpp(rsp.sales_chance);
                try {
                    // A failed save is only logged; the converted opportunity is still delivered,
                    // so callers that re-read the local table may not find it there.
                    SalesOppDao.getInstance().batchInsertOrUpdate(java.util.Collections.singletonList(opp));
                } catch (SQLException e) {
                    AppLogger.error(TAG, "save opp " + scid, e);
                }
                CallbackUtils.successCallback(callback, opp);
            }
        }.send(SERVER_TYPE, ProtocolCodes.SC_GET, callback);
    }

    /**
     * 按名称中的关键字搜索商机, 新建时间早于 cursor (本地 id) 那条的, 至多 limit 条.
     * 回调 info.data 为 SearchResult2 (SalesOpp 的列表与是否还有更多).
     */
    public static void search(String keyword, int limit, long cursor, final Callback callback) {
        // prev_time is the creation time of the local row whose id is cursor; a cursor of 0, a
        // missing row or a database error leaves it at 0.
        long prevTime = 0;
        if (cursor > 0) {
            try {
                SalesOpp last = SalesOppDao.getInstance().findById(SalesOpp.class, cursor);
                prevTime = last == null ? 0 : last.createdTime;
            } catch (SQLException e) {
                AppLogger.error(TAG, "search cursor " + cursor, e);
            }
        }
        final PB_ScSearchReq req = new PB_ScSearchReq();
        // The current did and user id are sent along with the keyword and the count.
        req.did = MoaApplication.getInstance2().getCurrentDid();
        req.pid = MoaApplication.getInstance2().getCurrentUserId();
        req.keyword = keyword;
        req.count = limit;
        req.prev_time = prevTime;
        new ProtoRequest2<PB_ScSearchRsp>() {
            @Override
            public com.squareup.wire.Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_ScSearchRsp rsp) {
                // A null result counts as success.
                if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                } else {
                    // The second argument inverts end: end false gives true (more to load), and a
                    // missing end gives null.
                    CallbackUtils.successCallback(callback, new SearchResult2<SalesOpp>(
                            SalesOppConverter.toSalesOpps(rsp.scs), rsp.end == null ? null : !rsp.end));
                }
            }
        }.send(SERVER_TYPE, ProtocolCodes.SC_SEARCH, callback);
    }

    /**
     * Skips null steps and steps without scstep; a missing percentage becomes 0, and any non-zero
     * deleted value marks the stage as deleted.
     */
    private static List<SalesStage> toStages(List<PB_SalesChanceStep> steps) {
        List<SalesStage> stages = new ArrayList<SalesStage>();
        if (steps == null) {
            return stages;
        }
        for (PB_SalesChanceStep step : steps) {
            if (step == null || step.scstep == null) {
                continue;
            }
            stages.add(new SalesStage(step.scstep, step.name,
                    step.percentage == null ? 0 : step.percentage,
                    step.deleted != null && step.deleted != 0));
        }
        return stages;
    }
}
