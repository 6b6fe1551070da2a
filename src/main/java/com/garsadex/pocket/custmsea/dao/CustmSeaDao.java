/*
 * Stores customer-sea records through ORMLite. insert and update set each record's clientId and
 * ownId from ApplicationUtils.getDid and getServerId before writing. batchInsertOrUpdate saves a
 * list in chunks, each inside a callBatchTasks call. The remaining methods delete, flag or page
 * rows by server_id, and each passes its Where clause to a DaoUtils owner/client helper first.
 * Callers share INSTANCE, and the class holds no other state.
 */
package com.garsadex.pocket.custmsea.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.custmsea.proto.CustmSea;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 客户公海dao
 */
public class CustmSeaDao extends CustmSeaBaseDao {
    /**
     * Callers use this shared instance; the class declares no fields, so sharing it carries no
     * per-call state.
     */
    public static final CustmSeaDao INSTANCE = new CustmSeaDao();

    @Override
    public long update(Dao dao, Object newObj, Object oldObj) throws SQLException {
        // Both objects must be CustmSea, or the cast throws ClassCastException.
        return updateSea(dao, (CustmSea) newObj, (CustmSea) oldObj);
    }

    @Override
    public long insert(Dao dao, Object obj) throws SQLException {
        CustmSea custmSea = (CustmSea) obj;
        AppLogger.info("CustmSeaDaoImpl", "[insert]custmSea=" + custmSea);
        if (custmSea == null) {
            AppLogger.info("CustmSeaDaoImpl", "[insert]custmSea == null!!!");
            return -1L;
        }
        // clientId and ownId are overwritten on every insert, so any values the caller set there
        // are discarded.
        custmSea.clientId = ApplicationUtils.getDid();
        custmSea.ownId = ApplicationUtils.getServerId();
        // createIfNotExists returns the stored row when one with the same id already exists, so
        // the returned id may belong to that existing row rather than a new one.
        long createRet = ((CustmSea) dao.createIfNotExists(custmSea)).id;
        AppLogger.info("CustmSeaDaoImpl", "[insert]end result=" + createRet);
        return createRet;
    }

    public long updateSea(Dao<?, Integer> dao, CustmSea custmSea, CustmSea custmSeaOld) throws SQLException {
        // A null new record is only logged and yields -1. custmSeaOld must be non-null whenever
        // custmSea is, since its id and flag are read.
        if (custmSea == null) {
            AppLogger.error("CustmSeaDaoImpl, update, custmSea == null");
        } else {
            custmSea.clientId = ApplicationUtils.getDid();
            custmSea.ownId = ApplicationUtils.getServerId();
            // The row is matched by the old record's id, so any id already on the new object is
            // replaced.
            custmSea.setId(custmSeaOld.id);
            // alreayGet is copied from the old record before the row is written, so the stored row
            // and the in-memory object both keep the old value.
            custmSea.alreayGet = custmSeaOld.alreayGet;
            int result = ((Dao) dao).update(custmSea);
            AppLogger.info("CustmSeaDaoImpl", "[update]end result=" + result + " crmOrder.id= " + custmSea.id);
            // Returns the record id, not the row count from update, so an update that touched zero
            // rows still returns the id.
            return custmSea.id;
        }
        return -1L;
    }

    public boolean batchInsertOrUpdate(final List<CustmSea> csList) throws SQLException {
        AppLogger.info("CustmSeaDaoImpl", "[batchInsertOrUpdate]csList");

        return new BatchTaskOptimize<CustmSea>() {
            @Override
            public boolean processBatch(final List<CustmSea> items) {

                // suc starts false, so if callBatchTasks throws, the chunk reports failure after
                // the stack trace is printed.
                boolean suc = false;
                try {
                    suc = DaoResolver.daoFor(CustmSea.class).callBatchTasks(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            boolean result = true;
                            for (CustmSea sea : items) {
                                // Null entries are skipped and do not count as failures.
                                if (sea == null) {
                                    continue;
                                }
                                long saveResult = 0;
                                try {

                                    // 插入客户公海
                                    saveResult = CustmSeaDao.this.save(sea, sea.sId);
                                } catch (Exception e) {
                                    AppLogger.logException("CustmSeaDaoImpl", e);
                                }
                                // An item that throws leaves saveResult at 0, so one bad row marks the
                                // chunk false while the rest are still written.
                                if (saveResult <= 0) {
                                    result = false;
                                }
                            }
                            return result;
                        }
                    }).booleanValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return suc;
            }
        }.batchProcess(csList);
    }

    /**
     * 批量删除
     *
     * @param serverIds 要删除的客户公海的sId
     */
    public void batchDelete(Set<Long> serverIds) throws SQLException {
        // serverIds must be non-null, because its toString is logged before the delete runs.
        AppLogger.info("CustmSeaDaoImpl", "[batchDelete]serverIds=" + serverIds.toString());
        DeleteBuilder<?, Integer> delete = DaoResolver.daoFor(CustmSea.class).deleteBuilder();
        Where<?, Integer> where = delete.where();
        // The owner/client restriction is added first and then joined with the id list by and(),
        // so only rows matching both are removed.
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.in("server_id", serverIds);
        int result = delete.delete();
        AppLogger.info("CustmSeaDaoImpl", "[batchDelete]end result=" + result);
    }

    /***
     * 更新公海的 alreay_get 字段
     */
    public void markAlreadyGet(long custmId, int alreayGet) throws SQLException {
        UpdateBuilder<?, Integer> builder = DaoResolver.daoFor(CustmSea.class).updateBuilder();
        Where<?, Integer> where = builder.where();
        where.in("server_id", custmId);
        DaoUtils.addOwnerClientFilter(where);
        // Only the alreay_get column is written; all other columns keep their stored values.
        builder.updateColumnValue("alreay_get", alreayGet);
        builder.update();
    }

    public List<CustmSea> queryPage(long preId, int limit) throws SQLException {
        QueryBuilder<?, Integer> builder = DaoResolver.daoFor(CustmSea.class).queryBuilder();
        Where<?, Integer> where = builder.where();
        DaoUtils.restrictToOwnerClient(where);
        // Rows come in descending server_id order, and a positive preId keeps only rows below it.
        // For example, preId 100 with limit 20 returns up to 20 rows with the highest server_id
        // under 100, while preId 0 starts from the top.
        if (preId > 0) {
            where.and().lt("server_id", preId);
        }
        // A limit of 0 or less leaves the query unbounded.
        if (limit > 0) {
            builder.limit((long) limit);
        }
        builder.orderBy("server_id", false);
        return (List<CustmSea>) builder.query();
    }


}
