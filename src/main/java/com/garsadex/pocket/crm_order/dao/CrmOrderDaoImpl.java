/*
 * Stores CRM orders with ORMLite tables obtained through DaoResolver and exposes them through a
 * single eagerly created instance. The insert and update overrides are the per-record hooks of the
 * base class. batchInsertOrUpdate sends each order through the inherited save(order, serverId)
 * inside an ORMLite batch call. Before saving, updateOrder stamps the current device and server
 * ids onto the order and copies the local primary key from the stored row. Queries and deletes
 * first restrict rows with DaoUtils.restrictToOwnerClient, and changeState adds
 * DaoUtils.addOwnerClientFilter after its server_id match.
 */
package com.garsadex.pocket.crm_order.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class CrmOrderDaoImpl extends CrmOrderDao {

    /**
     * Created when the class loads and returned through getInstance as the abstract CrmOrderDao
     * type.
     */
    private static CrmOrderDao instance = new CrmOrderDaoImpl();

    @Override
    public long update(Dao dao, Object newObj, Object oldObj) throws SQLException {
        // Both arguments are cast without checks, so anything other than a CrmOrder fails with a
        // ClassCastException.
        CrmOrder lineVo = (CrmOrder) newObj;
        CrmOrder exist = (CrmOrder) oldObj;
        return updateOrder(dao, lineVo, exist);
    }

    @Override
    public long insert(Dao dao, Object obj) throws SQLException {
        CrmOrder lineVo = (CrmOrder) obj;
        AppLogger.info("OrderDaoImpl", "[insert]crmOrder=" + lineVo);
        if (null == lineVo) {
            AppLogger.info("OrderDaoImpl", "[insert]crmOrder == null!!!");
            // A null order yields -1, which batchInsertOrUpdate treats as a failed save because it
            // is not positive.
            return -1l;
        }
        // createIfNotExists returns either the new row or the one already stored with the same id,
        // and the method returns that object's local id.
        long result = ((Dao<CrmOrder, Integer>) dao).createIfNotExists(lineVo).id;
        AppLogger.info("OrderDaoImpl", "[insert]end result=" + result);
        return result;
    }

    public static CrmOrderDao getInstance() {
        return instance;
    }

    /**
     * Returns the local id copied from exist, not the row count from update; that count is only
     * logged. exist must be non-null whenever crmOrder is non-null, because its id is read without
     * a check.
     */
    public long updateOrder(Dao<?, Integer> dao, CrmOrder crmOrder, CrmOrder exist) throws SQLException {
        AppLogger.info("OrderDaoImpl", "[update]crmOrder=" + crmOrder + "exist" + exist);
        if (null == crmOrder) {
            AppLogger.info("OrderDaoImpl", "[update]crmOrder == null!!!");
            return -1l;
        }
        // Each update stamps the current device id and server id, overwriting whatever the
        // incoming order carried.
        crmOrder.clientId = ApplicationUtils.getDid();
        crmOrder.ownId = ApplicationUtils.getServerId();
        // ORMLite's update matches rows by primary key, so the incoming order takes the stored
        // row's local id to target that row.
        crmOrder.setId(exist.id);
        if ((crmOrder.canBeSeen == 2) && (exist.canBeSeen == 1)) {
            crmOrder.canBeSeen = 2;
        }
        long result = ((Dao<CrmOrder, Integer>) dao).update(crmOrder);
        AppLogger.info("OrderDaoImpl", "[update]end result=" + result + " crmOrder.id= " + crmOrder.id);
        return crmOrder.id;
    }

    @Override
    public List<CrmOrder> queryOrderList(List<Long> ownPids, long createTime, int limit, boolean hasClassCheck)
            throws SQLException {
        AppLogger.info("interface", "[queryOrderList] ownerPids = " + ownPids + ", lastCreateTime=" + createTime
                + ", count" + limit);
        // Conditions are built in this order: owner/client restriction, then an optional
        // created_time < createTime, then either owner_pid IN ownPids or can_be_seen = 1. For
        // example, createTime 0, limit -1 and hasClassCheck false give restriction AND can_be_seen
        // = 1, newest first, with no limit.
        QueryBuilder<?, Integer> builder = DaoResolver.daoFor(CrmOrder.class).queryBuilder();
        Where<?, Integer> where = builder.where();
        DaoUtils.restrictToOwnerClient(where);
        if (createTime > 0) {
            where.and();
            where.lt("created_time", createTime);
        }
        where.and();
        if (hasClassCheck) {
            where.in("owner_pid", ownPids);
        } else {
            where.eq("can_be_seen", 1);
        }
        // false means descending order, so the newest orders come first, which suits paging by an
        // ever-smaller createTime.
        builder.orderBy("created_time", false);
        // A limit of 0 passes this check and is applied as given; only negative values mean no
        // limit.
        if (limit >= 0) {
            builder.limit((long) limit);
        }
        return (List<CrmOrder>) builder.query();
    }

    @Override
    public boolean batchInsertOrUpdate(final List<CrmOrder> orderList) throws SQLException {
        AppLogger.info("OrderDaoImpl", "[batchInsertOrUpdate]orderList");
        // batchProcess decides how orderList is passed to processBatch and produces the method's
        // overall result.
        return new BatchTaskOptimize<CrmOrder>() {
            @Override
            public boolean processBatch(final List<CrmOrder> orders) {
                boolean result = false;
                try {
                    // ORMLite's callBatchTasks runs the callable with auto-commit turned off where
                    // the database allows it, so the many saves are not committed one by one.
                    result = DaoResolver.daoFor(CrmOrder.class).callBatchTasks(new Callable<Boolean>() {
                        public Boolean executeBatch() throws Exception {
                            boolean allOk = true;
                            for (CrmOrder order : orders) {
                                // Null entries are skipped and do not turn allOk false.
                                if (order != null) {
                                    long oid = 0;
                                    try {
                                        // A SQLException is logged and leaves oid at 0, so that
                                        // order counts as failed while the loop goes on with the
                                        // rest.
                                        oid = CrmOrderDaoImpl.this.save(order, order.serverId);
                                    } catch (SQLException e) {
                                        AppLogger.error("OrderDaoImpl", e);
                                    }
                                    // Any non-positive id counts as a failure, including the -1
                                    // from a null order and the 0 left by an exception.
                                    if (oid <= 0) {
                                        allOk = false;
                                    }
                                }
                            }
                            return allOk;
                        }

                        @Override
                        public Boolean call() throws Exception {
                            return executeBatch();
                        }
                    });
                } catch (Exception e) {
                    // Any exception from the batch call leaves result false.
                    e.printStackTrace();
                }
                return result;
            }
        }.batchProcess(orderList);
    }

    @Override
    public void batchDelete(Set<Long> serverIds) throws SQLException {
        // serverIds must be non-null, since toString is called on it before any query is built.
        AppLogger.info("OrderDaoImpl", "[batchDelete]serverIds=" + serverIds.toString());
        DeleteBuilder<?, Integer> deleteBuilder = DaoResolver.daoFor(CrmOrder.class).deleteBuilder();
        Where<?, Integer> where = deleteBuilder.where();
        // Deletes only rows that pass the owner/client restriction and whose server_id is in the
        // set.
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.in("server_id", serverIds);
        // The count of deleted rows is only logged; the caller gets no sign of how many matched.
        int result = deleteBuilder.delete();
        AppLogger.info("OrderDaoImpl", "[batchDelete]end result=" + result);
    }

    @Override
    public void changeState(long serverId, int status) throws SQLException {
        AppLogger.info("OrderDaoImpl", "[changeState]serverIds=" + serverId + ",status= " + status);
        UpdateBuilder<?, Integer> builder = DaoResolver.daoFor(CrmOrder.class).updateBuilder();
        Where<?, Integer> where = builder.where();
        where.eq("server_id", serverId);
        DaoUtils.addOwnerClientFilter(where);
        // Only the status column is written; every other field of the matching rows stays as it
        // was.
        builder.updateColumnValue("status", status);

        int result = builder.update();
        AppLogger.info("OrderDaoImpl", "[changeState]end result=" + result);
    }

}
