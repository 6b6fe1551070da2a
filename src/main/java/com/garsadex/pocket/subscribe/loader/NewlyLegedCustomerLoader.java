/*
 * Lists distinct customers that have field-visit check-ins in a time window. It walks LegWork rows
 * newest first and turns each newly seen customer id into a CustomerLineVo through
 * CustomerService. Paging is keyed on check-in time: the caller passes the previous bundle's
 * updateTime back as LoaderParams.cursor, and the next query reads only check-ins strictly older
 * than it. The seen set lives for one call only, so a customer shown on one page can appear again
 * on a later page.
 */
package com.garsadex.pocket.subscribe.loader;

import android.content.Context;

import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.legwork.permission2.CustomerLineBundle;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.log.AppLogger;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 一段时间内拜访过（有外勤签到）的客户，按签到时间倒序，每页最多 request.count 个不同客户。
 * LoaderParams.cursor 是上一页最后一次签到的时间（0 为第一页），结果的 updateTime 是下一页的 cursor。
 */
public class NewlyLegedCustomerLoader extends BaseLoader<LoaderResult<CustomerLineBundle>, NewlyLegedCustomerLoader.LoaderParams> {

    /**
     * Immutable parameters carried in request.data; the three times are compared directly against
     * f_lwtime.
     */
    public static class LoaderParams {
        public final long beginTime;
        public final long endTime;
        /** 签到人，0 为不限 */
        public final long personSid;
        public final List<Long> groupIds;
        public final long cursor;

        public LoaderParams(long beginTime, long endTime, long personSid, List<Long> groupIds, long cursor) {
            this.beginTime = beginTime;
            this.endTime = endTime;
            this.personSid = personSid;
            this.groupIds = groupIds;
            this.cursor = cursor;
        }
    }

    public NewlyLegedCustomerLoader(Context context, LoaderRequest request) {
        super(context, request);
    }

    @Override
    public LoaderResult<CustomerLineBundle> loadInBackground() {
        LoaderResult<CustomerLineBundle> result = new LoaderResult<CustomerLineBundle>();
        CustomerLineBundle bundle = new CustomerLineBundle();
        bundle.customerLines = new ArrayList<CustomerLineVo>();
        result.results = bundle;
        if (request == null || request.data == null) {
            return result;
        }
        LoaderParams params = request.data;
        // A page holds up to 20 distinct customers when count is 0 or less.
        int count = request.count > 0 ? request.count : 20;
        // updateTime starts at the incoming cursor, so a page that reads nothing hands the same
        // cursor back.
        bundle.updateTime = params.cursor;
        try {
            QueryBuilder<LegWork, Integer> qb = DaoResolver.daoFor(LegWork.class).queryBuilder();
            Where<LegWork, Integer> where = qb.where();
            where.eq("is_delete", IsDelete.NO).and().gt("f_customer_id", 0L)
                    .and().ge("f_lwtime", params.beginTime).and().lt("f_lwtime", params.endTime);
            // Only check-ins strictly older than the cursor are read, so the check-in the cursor
            // came from is not read again.
            if (params.cursor > 0) {
                where.and().lt("f_lwtime", params.cursor);
            }
            if (params.personSid > 0) {
                where.and().eq("created_by", params.personSid);
            }
            qb.orderBy("f_lwtime", false);
            Set<Long> seen = new HashSet<Long>();
            // query() loads every matching check-in into a list first; the break below only stops
            // processing them.
            for (LegWork work : qb.query()) {
                // The size check runs before updateTime changes, so the cursor stays on the last
                // check-in examined. With count 2 and check-ins A(t9), B(t8), A(t7), the page
                // holds A and B with cursor t8, and the next page starts with A again.
                if (bundle.customerLines.size() >= count) {
                    break;
                }
                // updateTime moves for every check-in examined, including repeats and skipped
                // customers, so the next page does not scan them again.
                bundle.updateTime = work.lwtime;
                // Set.add returns false for a customer already listed on this page, so later
                // check-ins of that customer are skipped.
                if (!seen.add(work.customerId)) {
                    continue;
                }
                Customer customer = CustomerService.queryCustomer(work.customerId);
                // A check-in whose customer is missing or deleted takes no slot but still moves
                // the cursor.
                if (customer != null && customer.isDelete != IsDelete.YES) {
                    bundle.customerLines.add(CustomerLineVo.CustomerLineVoFactory.fromCustomer(customer, CustomerSortType.CREATE_TIME));
                }
            }
        } catch (Exception e) {
            AppLogger.error("NewlyLegedCustomerLoader", e);
            // Lines collected before the exception stay in the bundle alongside the error flag.
            result.error = true;
        }
        return result;
    }
}
