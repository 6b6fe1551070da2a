/*
 * Reads and writes locally stored CrmContract rows through ORMLite. Before each write it stamps
 * the current user and client ids on the contract and turns its properties and attachments lists
 * into JSON columns. Callers use the single INSTANCE. insert and update override BaseDao2 methods,
 * and the two list queries page through rows by created_time, newest first, using a created_time
 * cursor. Bulk data from the server goes through insertOrUpdateBatch, which passes each item to
 * save with its serverId inside one ORMLite batch.
 */
package com.garsadex.pocket.crm_contract.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class CrmContractDao extends CrmContractBaseDao {

    public static final CrmContractDao INSTANCE = new CrmContractDao();

    @Override
    public long update(Dao dao, Object newObj, Object oldObj) throws SQLException {
        CrmContract preData = (CrmContract) newObj;
        CrmContract updateData = (CrmContract) oldObj;
        return updateContract(dao, preData, updateData);
    }

    public long updateContract(Dao<?, Integer> dao, CrmContract crmContract, CrmContract updateCrmContract) throws SQLException {
        if (crmContract == null) {
            AppLogger.error("CrmContractDaoImpl, update, crmContract == null");
            return -1;
        }

        // 设置当前用户为所属人，并补全 clientId
        long userId = MoaApplication.getInstance2().getCurrentUserId();
        if (userId > 0) {
            crmContract.setOwnId(userId);
        }
        long did = MoaApplication.getInstance2().getCurrentDid();
        if (did > 0) {
            crmContract.clientId = did;
        }
        // Copying the stored id onto the new object is what makes Dao.update change the existing
        // row, because ORMLite updates rows by id.
        crmContract.id = updateCrmContract.id;
        // Must run before the update so that jsonProperty and jsonAttachment match the current
        // lists.
        CrmContractJsonUtil.serializeFields(crmContract);
        ((Dao) dao).update(crmContract);
        // Returns the id taken from updateCrmContract. A null crmContract instead logs an error
        // and returns -1.
        return crmContract.id;
    }

    @Override
    public long insert(Dao dao, Object obj) throws SQLException {
        CrmContract crmData = (CrmContract) obj;
        if (crmData == null) {
            AppLogger.error("CrmContractDaoImpl, insert, crmContract == null");
            return -1;
        }
        // 设置当前用户为所属人，并补全 clientId
        long userId = MoaApplication.getInstance2().getCurrentUserId();
        if (userId > 0) {
            crmData.setOwnId(userId);
        }
        long did = MoaApplication.getInstance2().getCurrentDid();
        if (did > 0) {
            crmData.clientId = did;
        }
        CrmContractJsonUtil.serializeFields(crmData);
        // createIfNotExists looks the row up by id. If a row with that id already exists, it
        // returns the stored object and writes nothing, so the existing id comes back and the row
        // is not overwritten.
        CrmContract contract = (CrmContract) ((Dao) dao).createIfNotExists(crmData);
        return contract.id;
    }

    /**
     * 根据createdTime来获取合同列表，此处是获取我查看列表的本地存储
     *
     * @param minTime   时间线
     * @param length    长度
     * @return
     * @throws SQLException
     */
    public List<CrmContract> queryVisibleContracts(long minTime, int length) throws SQLException {
        QueryBuilder<CrmContract, Integer> builder = crmContractDao().queryBuilder();
        Where<CrmContract, Integer> where = builder.where();
        where.eq("can_view", true);
        // minTime works as a paging cursor. A value of 0 or less returns the newest rows; passing
        // the created_time of the last row seen, for example 1000, returns only rows created
        // before it.
        if (minTime > 0) {
            where.and();
            where.lt("created_time", minTime);
        }
        DaoUtils.addOwnerClientFilter(where);

        builder.orderBy("created_time", false);
        // A negative length means no limit, while a length of 0 is passed on as limit 0.
        if (length >= 0) {
            builder.limit((long) length);
        }
        return builder.query();
    }

    /**
     * 获取我的合同本地列表
     *
     * @param minTime
     * @param length
     * @return
     * @throws SQLException
     */
    public List<CrmContract> queryOwnContracts(long minTime, int length) throws SQLException {
        QueryBuilder<CrmContract, Integer> builder = crmContractDao().queryBuilder();
        Where<CrmContract, Integer> where = builder.where();
        where.eq("owner_pid", ApplicationUtils.getServerId());
        if (minTime > 0) {
            where.and();
            where.lt("created_time", minTime);
        }
        DaoUtils.addOwnerClientFilter(where);

        builder.orderBy("created_time", false);
        if (length >= 0) {
            builder.limit((long) length);
        }
        return builder.query();
    }

    /**
     * 批量插入或更新合同数据
     *
     * @param serverDatas
     * @return
     */
    public boolean insertOrUpdateBatch(final List<CrmContract> serverDatas) {
        // The whole list goes to a single processBatch call on this anonymous instance, so every
        // item shares one callBatchTasks run.
        return new BatchTaskOptimize<CrmContract>() {
            @Override
            public boolean processBatch(final List<CrmContract> batch) {
                boolean isOk = false;
                try {
                    // callBatchTasks runs the loop as one ORMLite batch. If it throws, the error
                    // is logged and isOk stays false.
                    isOk = crmContractDao().callBatchTasks(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            boolean res = true;
                            for (CrmContract newData : batch) {
                                // Null entries are skipped and do not make the result false.
                                if (newData == null) {
                                    continue;
                                }
                                try {
                                    long id = save(newData, newData.serverId);
                                    // An id of zero or below, or an SQLException, makes the whole
                                    // result false, but the loop still saves the remaining items.
                                    if (id <= 0) {
                                        res = false;
                                    }
                                } catch (SQLException e) {
                                    AppLogger.error("CrmContractDaoImpl", "insertOrUpdate fail", e);
                                    res = false;
                                }
                            }
                            return res;
                        }
                    });
                } catch (Exception e) {
                    AppLogger.error("CrmContractDaoImpl", "getDao().callBatchTasks fail", e);
                }

                return isOk;
            }
        }.processBatch(serverDatas);
    }

    // 根据服务器id删除指定合同
    public void deleteByServerIds(Set<Long> ids) throws SQLException {
        DeleteBuilder<CrmContract, Integer> deleteBuilder = crmContractDao().deleteBuilder();
        Where<CrmContract, Integer> where = deleteBuilder.where();
        where.in("server_id", ids);
        DaoUtils.addOwnerClientFilter(where);
        deleteBuilder.delete();
    }


    private Dao<CrmContract, Integer> crmContractDao() throws SQLException {
        // Looks the ORMLite Dao up again on every call instead of keeping it in a field.
        return (Dao<CrmContract, Integer>) DaoResolver.daoFor(CrmContract.class);
    }
}
