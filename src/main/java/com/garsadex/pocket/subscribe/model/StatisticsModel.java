/*
 * Counts records in the local database per creator and per department for a statistics type and
 * period. countByCreator maps the type to an entity class and builds an ORMLite grouped query,
 * COUNT(*) per created_by, with the delete, owner-client and time filters. It then parses the raw
 * string rows into IdCountPairResponse pairs. queryGroupStatistics reuses those pairs, looks up
 * each creator's Contact, and adds the counts up by department. Types 2 and 4 share ComRecord and
 * differ only in which parent server id must be set.
 */
package com.garsadex.pocket.subscribe.model;

import com.garsadex.pocket.common.EntityCache;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.subscribe.model.response.IdCountPairResponse;
import com.garsadex.pocket.subscribe.vo.GroupStatisticsLineVo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 订阅统计: 按创建人、按部门统计时间段内新增的数据(本地库). type: 1 客户, 2 客户跟进记录, 3 商机, 4 商机跟进记录,
 * 5 订单, 6 回款.
 */
public class StatisticsModel {

    private static final String TAG = "StatisticsModel";

    /** 时间段内每个创建人的条数, 按条数从多到少 */
    public static List<IdCountPairResponse> countByCreator(int type, long startTime, long endTime) throws SQLException {
        // An unknown type returns an empty list rather than throwing.
        Class<?> clazz = entityOf(type);
        List<IdCountPairResponse> pairs = new ArrayList<IdCountPairResponse>();
        if (clazz == null) {
            return pairs;
        }
        Dao<?, Integer> dao = DaoResolver.daoFor(clazz);
        QueryBuilder<?, Integer> qb = dao.queryBuilder();
        Where<?, Integer> where = qb.where();
        where.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(where);
        // The time filter is added only when endTime is positive. The range is half-open, so a
        // record created exactly at endTime counts in the next period.
        if (endTime > 0) {
            where.and().ge("created_time", startTime).and().lt("created_time", endTime);
        }
        // A ComRecord counts under type 2 only if it has a customer server id, and under type 4
        // only if it has an opportunity server id. A record with both counts under both types.
        if (type == 2) {
            where.and().gt("f_customer_server_id", 0L);
        } else if (type == 4) {
            where.and().gt("f_sales_opp_server_id", 0L);
        }
        // selectRaw replaces the default column list, so each raw row is [created_by, count] as
        // strings, read by position below.
        qb.selectRaw("created_by", "COUNT(*)");
        qb.groupBy("created_by");
        // The built query is turned into SQL text and run raw so the aggregate column can be read.
        // The returned GenericRawResults has to be closed, which the finally below does.
        GenericRawResults<String[]> rows = dao.queryRaw(qb.prepareStatementString());
        try {
            for (String[] row : rows) {
                Long id = parse(row[0]);
                Long count = parse(row[1]);
                // A row is skipped if its id or count is missing or unparsable, or if its count is
                // 0. This covers, for example, a group whose created_by is NULL.
                if (id != null && count != null && count > 0) {
                    pairs.add(new IdCountPairResponse(id, count));
                }
            }
        } finally {
            try {
                // A failure to close is only logged, so it does not replace the pairs already
                // collected or an exception thrown by the loop.
                rows.close();
            } catch (Exception e) {
                AppLogger.error(TAG, e);
            }
        }
        return pairs;
    }

    /** 时间段内各部门(创建人所在部门)的条数; dataList 为 GroupStatisticsLineVo */
    public static Callback.CallbackInfo queryGroupStatistics(int type, long startTime, long endTime) {
        Callback.CallbackInfo<GroupStatisticsLineVo> info = new Callback.CallbackInfo<GroupStatisticsLineVo>();
        try {
            // An SQLException from the per-creator query is caught below and reported as
            // DATABASE_ERROR in the CallbackInfo instead of being thrown.
            List<IdCountPairResponse> persons = countByCreator(type, startTime, endTime);
            Set<Long> ids = new HashSet<Long>();
            for (IdCountPairResponse p : persons) {
                ids.add(p.id);
            }
            // The cache is built once from the distinct creator ids before any lookup.
            EntityCache<Contact> contacts = new EntityCache<Contact>(Contact.class, ids);
            // LinkedHashMap keeps departments in the order their first creator appears in persons.
            Map<Long, Long> byGroup = new LinkedHashMap<Long, Long>();
            for (IdCountPairResponse p : persons) {
                Contact contact = contacts.getActive(p.id);
                // Creators for whom getActive returns null, or whose departmentId is 0 or less,
                // are left out, so department totals can be smaller than the per-person sum.
                if (contact == null || contact.departmentId <= 0) {
                    continue;
                }
                Long old = byGroup.get(contact.departmentId);
                // Counts of creators in the same department are added together; two people in
                // department 7 with 3 and 5 records give 7 → 8.
                byGroup.put(contact.departmentId, (old == null ? 0 : old) + p.count);
            }
            List<IdCountPairResponse> groups = new ArrayList<IdCountPairResponse>();
            for (Map.Entry<Long, Long> e : byGroup.entrySet()) {
                groups.add(new IdCountPairResponse(e.getKey(), e.getValue()));
            }
            info.dataList = GroupStatisticsLineVo.GroupLineVoFactory.buildFromPairs(groups);
        } catch (SQLException e) {
            AppLogger.error(TAG, e);
            info.error = true;
            info.errorCode = ErrorCodes.DATABASE_ERROR;
        }
        return info;
    }

    private static Class<?> entityOf(int type) {
        switch (type) {
            case 1:
                return Customer.class;
            case 2:
            case 4:
                return ComRecord.class;
            case 3:
                return SalesOpp.class;
            case 5:
                return CrmOrder.class;
            case 6:
                return CrmBp.class;
            default:
                return null;
        }
    }

    /**
     * Returns null instead of throwing for null or non-numeric text, after trimming surrounding
     * whitespace.
     */
    private static Long parse(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
