/*
 * Reads one page of newly created customers from the local database with an ORMLite query. It
 * selects rows with server_id above 0 that are not deleted and pass the owner-client filter. These
 * can be narrowed by the previous page's cursor, the CdaIntentData creation-time range and a
 * creator list, then are ordered by server_id descending and limited to count. Each Customer is
 * wrapped as a CustomerLineVo. Any exception is logged and flagged as an error, and lines added
 * before it stay in the result.
 */
package com.garsadex.pocket.subscribe.loader;

import android.content.Context;

import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.subscribe.func.cda.CdaIntentData;
import com.garsadex.pocket.utils.CollectionUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增客户列表的一页：CdaIntentData 的时间段内创建的客户（dates 不空时只取这些人创建的），
 * 按 serverId 倒序，startId 为上一页最后一个客户的 serverId（0 为第一页）。
 */
public class NewlyCustomerLoader<T> extends BaseLoader<LoaderResult<List<T>>, CdaIntentData> {

    public NewlyCustomerLoader(Context context, LoaderRequest request) {
        super(context, request);
    }

    @Override
    public LoaderResult<List<T>> loadInBackground() {
        LoaderResult<List<T>> result = new LoaderResult<List<T>>();
        List<T> lines = new ArrayList<T>();
        result.results = lines;
        if (request == null) {
            return result;
        }
        try {
            CdaIntentData data = request.data;
            QueryBuilder<Customer, Integer> qb = DaoResolver.daoFor(Customer.class).queryBuilder();
            Where<Customer, Integer> where = qb.where();
            where.gt("server_id", 0L).and().eq("is_delete", IsDelete.NO);
            DaoUtils.addOwnerClientFilter(where);
            // Rows are ordered by server_id descending, so the next page takes ids strictly below
            // the last one shown. A previous page ending at 5031 continues at 5030 or lower.
            if (request.startId > 0) {
                where.and().lt("server_id", request.startId);
            }
            if (data != null) {
                if (data.endTime > 0) {
                    where.and().ge("created_time", data.startTime).and().lt("created_time", data.endTime);
                }
                if (CollectionUtils.isNotEmpty(data.dates)) {
                    where.and().in("created_by", data.dates);
                }
            }
            qb.orderBy("server_id", false);
            // A count of zero or less means no limit, so every matching row is read at once.
            if (request.count > 0) {
                qb.limit((long) request.count);
            }
            for (Customer customer : qb.query()) {
                // This is an unchecked cast; T must be CustomerLineVo or a supertype for callers
                // to read the list.
                lines.add((T) CustomerLineVo.CustomerLineVoFactory.fromCustomer(customer, CustomerSortType.CREATE_TIME));
            }
        } catch (Exception e) {
            AppLogger.error("NewlyCustomerLoader", e);
            // Only the flag is set here; no errorCode is assigned.
            result.error = true;
        }
        return result;
    }
}
