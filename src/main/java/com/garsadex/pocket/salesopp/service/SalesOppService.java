/*
 * Static facade over SalesStageService for the sales-opportunity list: each method forwards its
 * arguments unchanged and returns the delegate's result, splitting local reads (stages, a page of
 * opportunities, one opportunity by server id) from server loads that report through a Callback.
 */
package com.garsadex.pocket.salesopp.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.pojo.SalesStage;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.salesopp.vo.SalesOppQuery;

import java.io.IOException;
import java.util.List;

/**
 * 商机列表 (可查看的商机) 用到的本地查询与网络加载, 交给 SalesStageService.
 */
public class SalesOppService {

    /**
     * Private, so the class is only used through its static methods.
     */
    private SalesOppService() {
    }

    public static List<SalesStage> getLocalStages() {
        return SalesStageService.getSalesStages();
    }

    /** 从服务端同步销售阶段 */
    public static void fetchStages(boolean force, Callback callback) {
        SalesStageService.loadStagesFromNet(force, callback);
    }

    /** 本地商机的一页; all 为 false 时只查自己跟进的 */
    public static List<SalesOpp> queryLocal(SalesOppQuery query, long offset, boolean all) {
        return SalesStageService.queryLocalOpps(query, offset, all);
    }

    public static SalesOpp getOpp(long serverId) {
        return SalesStageService.getLocalOpp(serverId);
    }

    /** 从服务端取一页商机 (cursor 为上一页最后一条的 serverId) */
    public static void fetchOpps(long cursor, SalesOppQuery query, List<SalesOpp> localOpps, Callback callback)
            throws IOException {
        // Any IOException from the delegate reaches the caller unchanged.
        SalesStageService.loadOppsFromNet(cursor, query, localOpps, callback);
    }
}
