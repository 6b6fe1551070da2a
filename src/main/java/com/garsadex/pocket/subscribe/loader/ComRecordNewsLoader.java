/*
 * Loads one page of communication records for the news list and returns them in one
 * ComRecordNewsVo inside a LoaderResult. The result object is always returned: a failure sets its
 * error flag and leaves results null. The two id lists are never null in a successful result.
 */
package com.garsadex.pocket.subscribe.loader;

import android.content.Context;

import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.subscribe.vo.ComRecordNewsVo;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

/**
 * 沟通记录新消息：第一遍（isRefresh 为 false）从本地取 startId（创建时间，0 为最新）之前的一页沟通记录和外勤，
 * 第二遍（isRefresh 为 true）把第一遍的结果（request.data）补全回复数和查看人。type 1 为销售记录，显示评论。
 */
public class ComRecordNewsLoader<T> extends BaseLoader<LoaderResult<ComRecordNewsVo>, Object> {

    private static final String TAG = "ComRecordNewsLoader";

    /**
     * Public and not final, so the owner can switch an instance between the two passes.
     */
    public boolean isRefresh;
    private final int type;

    public ComRecordNewsLoader(Context context, LoaderRequest request, boolean isRefresh, int type) {
        super(context, request);
        this.isRefresh = isRefresh;
        this.type = type;
    }

    @Override
    public LoaderResult<ComRecordNewsVo> loadInBackground() {
        LoaderResult<ComRecordNewsVo> result = new LoaderResult<ComRecordNewsVo>();
        // Without a request the result has neither results nor an error flag.
        if (request == null) {
            return result;
        }
        // Only the refresh pass reuses request.data; if it is not a ComRecordNewsVo, a fresh local
        // page is queried instead, even when isRefresh is true.
        ComRecordNewsVo vo = isRefresh && request.data instanceof ComRecordNewsVo
                ? (ComRecordNewsVo) request.data : null;
        try {
            if (vo == null) {
                vo = new ComRecordNewsVo();
                // A missing or non-positive count falls back to 10.
                int count = request.count > 0 ? request.count : 10;
                List<ComRecord> records = page(ComRecord.class, request.startId, count);
                // Both queries use the same startId and count, so up to twice count rows, 20 by
                // default, go to the factory.
                List<LegWork> works = page(LegWork.class, request.startId, count);
                vo.records = ComRecordLineVo.ComRecordLineVoFactory.fromRecordsAndLegWorks(records, works);
            }
            if (vo.records == null) {
                vo.records = new ArrayList<ComRecordLineVo>();
            }
            if (isRefresh) {
                // Read counts are fetched only in the refresh pass.
                ComRecordFetcher.fillReadCounts(vo.records);
            }
            vo.showComment = type == 1;
            // Null id lists are replaced with empty lists, so callers can loop over them without
            // null checks.
            if (vo.legworkIds == null) {
                vo.legworkIds = new ArrayList<Long>();
            }
            if (vo.talkIds == null) {
                vo.talkIds = new ArrayList<Long>();
            }
            result.results = vo;
        } catch (Exception e) {
            AppLogger.error(TAG, e);
            // Any exception in the passes marks the result as an error, with results left null.
            result.error = true;
        }
        return result;
    }

    /** 本人可见的、未删除的、创建时间早于 before（0 为不限）的最新 count 条 */
    private static <M> List<M> page(Class<M> cls, long before, int count) throws Exception {
        QueryBuilder<M, Integer> qb = DaoResolver.daoFor(cls).queryBuilder();
        Where<M, Integer> where = qb.where();
        where.eq("is_delete", IsDelete.NO);
        // Adds the owner and client filter from DaoUtils to the same where clause.
        DaoUtils.addOwnerClientFilter(where);
        // A before of 0 adds no time bound, so the page starts at the newest row.
        if (before > 0) {
            where.and().lt("created_time", before);
        }
        // Sorted newest first and cut to count rows; the next page passes the oldest created_time
        // seen as before.
        qb.orderBy("created_time", false).limit((long) count);
        return qb.query();
    }
}
