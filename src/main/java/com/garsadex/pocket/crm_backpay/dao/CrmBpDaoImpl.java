/*
 * Stores backpay records (CrmBp) through an ORMLite DAO that DaoResolver looks up on each call.
 * Writes stamp the current user id and getCurrentDid value when they are positive, and turn the
 * pay way into JSON first. The three list queries share one filter shape: a key column, bp_model,
 * bp_status 1 to 5, an optional created_time cursor and the active filter, newest first with an
 * optional limit. Batch saves run in one callBatchTasks, and deletes and status updates are
 * narrowed by the owner/client filter.
 */
package com.garsadex.pocket.crm_backpay.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class CrmBpDaoImpl extends CrmBpBaseDao {

    public static final CrmBpDaoImpl INSTANCE = new CrmBpDaoImpl();

    @Override
    public long update(Dao daoAdapter, Object obj, Object object) throws SQLException {
        CrmBp crmBp = (CrmBp) obj;
        CrmBp newRecord = (CrmBp) object;
        return updateBp(daoAdapter, crmBp, newRecord);
    }

    /**
     * A null crmBp returns -1 without writing. newRecord supplies the local id, so it must not be
     * null.
     */
    public long updateBp(Dao<?, Integer> daoAdapter, CrmBp crmBp, CrmBp newRecord) throws SQLException {
        if (crmBp == null) {
            AppLogger.info("CrmBpDaoImpl, update, crmBp == null");
            return -1;
        }

        // 设置owner-id
        long ownerId = MoaApplication.getInstance2().getCurrentUserId();
        // Non-positive ids leave the existing owner and client values on the row untouched.
        if (ownerId > 0) {
            crmBp.setOwnId(ownerId);
        }

        // 设置clientId
        long clientId = MoaApplication.getInstance2().getCurrentDid();
        if (clientId > 0) {
            crmBp.clientId = clientId;
        }

        // 设置本地id
        crmBp.id = newRecord.id;

        // The JSON is refreshed before writing so the stored column matches payWay. A null payWay
        // writes the old jsonPayWay as it is.
        CrmBpPayWayHelper.serializePayWay(crmBp);

        //更新
        ((Dao) daoAdapter).update(crmBp);
        // Returns the id copied from newRecord, not ORMLite's count of updated rows.
        return crmBp.id;
    }

    @Override
    public long insert(Dao daoAdapter, Object obj) throws SQLException {
        CrmBp bp = (CrmBp) obj;
        if (bp == null) {
            AppLogger.info("CrmBpDaoImpl, insert, crmBp == null");
            return -1;
        }

        // 设置owner-id
        long ownerId = MoaApplication.getInstance2().getCurrentUserId();
        if (ownerId > 0) {
            bp.setOwnId(ownerId);
        }

        // 设置clientId
        long clientId = MoaApplication.getInstance2().getCurrentDid();
        if (clientId > 0) {
            bp.clientId = clientId;
        }

        CrmBpPayWayHelper.serializePayWay(bp);

        //插入新纪录
        bp = (CrmBp) ((Dao) daoAdapter).createIfNotExists(bp);
        // ORMLite's createIfNotExists returns the stored row when one with the same id exists,
        // without overwriting it. The id returned may therefore belong to that existing record.
        return bp.id;
    }

    /**
     * For paging, pass the created_time of the previous page's last row; 0 or less means the first
     * page, and a negative size means no limit. Example: cursor 0 and size 20 return the 20 newest
     * visible rows of that model, and passing the 20th row's time next returns the older ones.
     */
    public List<CrmBp> listVisible(long givenLastCreatedTime, int size, int bpModel) throws SQLException {
        QueryBuilder<CrmBp, Integer> qb = getDao2().queryBuilder();
        Where<CrmBp, Integer> where = qb.where();
        where.eq("can_view", true);
        // bp类型
        where.and();
        where.eq("bp_model", bpModel);
        // 状态
        addStatusFilter(where);
        // 翻页加入当前时间戳限制
        if (givenLastCreatedTime > 0) {
            where.and();
            where.lt("created_time", givenLastCreatedTime);
        }

        // 额外加入active条件
        DaoUtils.addActiveFilter(where);

        // false sorts descending, newest first, which the "less than cursor" paging depends on.
        qb.orderBy("created_time", false);

        if (size >= 0) {
            qb.limit((long) size);
        }

        return qb.query();
    }

    /**
     * Same paging and filters as listVisible, but it selects rows whose owner_pid equals
     * ApplicationUtils.getServerId() instead of can_view rows.
     */
    public List<CrmBp> listByOwner(long givenLastCreatedTime, int size, int bpModel) throws SQLException {
        QueryBuilder<CrmBp, Integer> qb = getDao2().queryBuilder();
        Where<CrmBp, Integer> where = qb.where();
        where.eq("owner_pid", ApplicationUtils.getServerId());
        where.and();
        where.eq("bp_model", bpModel);
        // 状态
        addStatusFilter(where);
        // 翻页加入当前时间戳限制
        if (givenLastCreatedTime > 0) {
            where.and();
            where.lt("created_time", givenLastCreatedTime);
        }

        // 额外加入active条件
        DaoUtils.addActiveFilter(where);
        qb.orderBy("created_time", false);

        if (size >= 0) {
            qb.limit((long) size);
        }

        return qb.query();
    }

    /**
     * Returns true only if every non-null row saves with a positive result. Null entries are
     * skipped and do not count as failures.
     */
    public boolean insertOrUpdateBatch(List<CrmBp> bps) {
        BatchTaskOptimize<CrmBp> bto = new BatchTaskOptimize<CrmBp>() {
            @Override
            public boolean processBatch(final List<CrmBp> generalAuthorities) {
                boolean suc = true;
                try {
                    // All saves run inside one callBatchTasks. Any exception thrown out of it is
                    // logged and reported as false.
                    suc = getDao2().callBatchTasks(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            boolean suc = true;
                            for (CrmBp bp : generalAuthorities) {
                                if (bp != null) {
                                    try {
                                        long rst = CrmBpDaoImpl.this.save(bp, bp.serverId);
                                        // A failing row marks the batch false, but the loop keeps
                                        // saving the rest, so a partial write is possible.
                                        if (rst <= 0) {
                                            suc = false;
                                        }
                                    } catch (SQLException e) {
                                        AppLogger.error("CrmBpDaoImpl", "insertOrUpdate fail", e);
                                        suc = false;
                                    }
                                }
                            }
                            return suc;
                        }
                    });
                } catch (Exception e) {
                    AppLogger.error("CrmBpDaoImpl", "getDao().callBatchTasks fail", e);
                    suc = false;
                }

                return suc;
            }
        };

        return bto.processBatch(bps);
    }

    // 删除serverId范围里自己clientId的记录
    public void deleteByServerIds(Set<Long> serverIds) throws SQLException {
        DeleteBuilder<CrmBp, Integer> db = getDao2().deleteBuilder();
        Where<CrmBp, Integer> where = db.where();
        where.in("server_id", serverIds);
        DaoUtils.addOwnerClientFilter(where);
        db.delete();
    }

    // 根据订单获取bp列表
    public List<CrmBp> listByOrder(long orderId, long givenLastCreatedTime,
                                   int size, int backtype) throws SQLException {
        QueryBuilder<CrmBp, Integer> qb = getDao2().queryBuilder();
        Where<CrmBp, Integer> where = qb.where();
        where.eq("order_id", orderId);

        where.and();
        where.eq("bp_model", backtype);
        // 状态
        addStatusFilter(where);
        // 翻页加入当前时间戳限制
        if (givenLastCreatedTime > 0) {
            where.and();
            where.lt("created_time", givenLastCreatedTime);
        }

        // 额外加入active条件
        DaoUtils.addActiveFilter(where);

        // ORMLite builds the SQL only at query(), so setting the limit before orderBy gives the
        // same result as the other lists.
        if (size >= 0) {
            qb.limit((long) size);
        }
        qb.orderBy("created_time", false);

        return qb.query();
    }

    public void updateStatusByServerId(long serverId, int status) throws SQLException {
        UpdateBuilder<CrmBp, Integer> ub = getDao2().updateBuilder();
        Where<CrmBp, Integer> where = ub.where();
        where.eq("server_id", serverId);
        DaoUtils.addOwnerClientFilter(where);
        // Only bp_status changes, and only on rows with this server id that also pass the
        // owner/client filter, as in deleteByServerIds.
        ub.updateColumnValue("bp_status", status);
        ub.update();
    }

    private Dao<CrmBp, Integer> getDao2() throws SQLException {
        // The DAO is looked up on every call, with an unchecked cast to the CrmBp type.
        return (Dao<CrmBp, Integer>) DaoResolver.daoFor(CrmBp.class);
    }

    /**
     * 只保留 bp_status 为 1~5 的记录
     */
    private void addStatusFilter(Where<CrmBp, Integer> where) throws SQLException {
        where.and();
        where.in("bp_status", 1, 2, 3, 4, 5);
    }
}
