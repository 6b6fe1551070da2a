/*
 * Reads one page of newly created sales opportunities from the local database. It selects rows
 * with server_id above 0 that are not deleted and pass the owner-client filter. These can be
 * narrowed by a cursor below the previous page's last server_id, a half-open creation-time range
 * and a creator list. Rows are ordered by server_id descending, limited to count, and returned as
 * SalesOpp objects without conversion.
 */
package com.garsadex.pocket.subscribe.loader;

import android.content.Context;

import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.subscribe.func.cda.CdaIntentData;
import com.garsadex.pocket.utils.CollectionUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增商机列表的一页：时间段内创建的商机（dates 不空时只取这些人创建的），按 serverId 倒序，
 * startId 为上一页最后一个商机的 serverId（0 为第一页）。
 */
public class NewlySalesOppLoader extends BaseLoader<LoaderResult<List<SalesOpp>>, CdaIntentData> {

    /** 由 bundle 的 "status" 传入 */
    public boolean status;

    public NewlySalesOppLoader(Context context, LoaderRequest request) {
        super(context, request);
    }

    @Override
    public LoaderResult<List<SalesOpp>> loadInBackground() {
        LoaderResult<List<SalesOpp>> result = new LoaderResult<List<SalesOpp>>();
        result.results = new ArrayList<SalesOpp>();
        if (request == null) {
            return result;
        }
        try {
            // When data is null, only the base conditions and the cursor apply.
            CdaIntentData data = request.data;
            QueryBuilder<SalesOpp, Integer> qb = DaoResolver.daoFor(SalesOpp.class).queryBuilder();
            Where<SalesOpp, Integer> where = qb.where();
            where.gt("server_id", 0L).and().eq("is_delete", IsDelete.NO);
            DaoUtils.addOwnerClientFilter(where);
            // Because ids descend, a previous page ending at server_id 812 continues with 811 and
            // lower.
            if (request.startId > 0) {
                where.and().lt("server_id", request.startId);
            }
            if (data != null) {
                // The time range is added only for a positive endTime; a record created exactly at
                // endTime is excluded.
                if (data.endTime > 0) {
                    where.and().ge("created_time", data.startTime).and().lt("created_time", data.endTime);
                }
                if (CollectionUtils.isNotEmpty(data.dates)) {
                    where.and().in("created_by", data.dates);
                }
            }
            qb.orderBy("server_id", false);
            // A count of zero or less removes the limit.
            if (request.count > 0) {
                qb.limit((long) request.count);
            }
            // query() loads all matching rows at once, so an unlimited request reads the full set
            // into memory.
            result.results.addAll(qb.query());
        } catch (Exception e) {
            AppLogger.error("NewlySalesOppLoader", e);
            // Only the error flag is set; no errorCode is assigned, and any partial rows are not
            // kept because addAll receives the complete list or nothing.
            result.error = true;
        }
        return result;
    }
}
