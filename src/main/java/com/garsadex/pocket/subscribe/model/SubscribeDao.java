/*
 * Stores subscription rows in a local ORMLite table, looked up by the subscribe_id column. Every
 * query, update builder and delete builder here also passes through a DaoUtils owner/client filter
 * helper. Writes go through save, which looks the row up with querySubscribe and then routes to
 * updateSubscribe or insert. Both of those serialize the logo and picture attachments to JSON
 * columns and stamp the current owner and client ids before writing. The list readers and
 * getSubscribe do the reverse, parsing those JSON columns back into attachment objects. saveAll
 * feeds each batch from BatchTaskOptimize through save inside callBatchTasks.
 */
package com.garsadex.pocket.subscribe.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SubscribeDao extends SubscribeBaseDao {

    /**
     * Shared instance; the class has no fields of its own, so one object serves every caller.
     */
    public static SubscribeDao instance = new SubscribeDao();

    @Override
    public Subscribe queryByServerId(Class<?> t, long id) throws SQLException {
        // Unlike getSubscribe, this leaves the JSON attachment fields unparsed, and an id of zero
        // or below throws IllegalArgumentException from querySubscribe.
        return querySubscribe(t, id);
    }

    /** Rows are found by subscribe_id: t_subscribe has no server_id column. */
    @Override
    public long save(Subscribe subscribe, long subscribeId) throws SQLException {
        Dao<Subscribe, Integer> dao = DaoResolver.daoFor(Subscribe.class);
        // An id of zero or below makes querySubscribe throw, so every saved row needs a positive
        // subscribeId; for example, subscribeId 0 never reaches insert.
        Subscribe exist = querySubscribe(Subscribe.class, subscribeId);
        // An existing row is overwritten with its primary key reused, otherwise a new row is
        // created; either branch returns the row id, or -1 when subscribe is null.
        return exist != null ? updateSubscribe(dao, subscribe, exist) : insert(dao, subscribe);
    }

    @Override
    public long update(Dao dao, Object source, Object exist) throws SQLException {
        // Both arguments are cast, so anything other than a Subscribe throws ClassCastException.
        return updateSubscribe(dao, (Subscribe) source, (Subscribe) exist);
    }

    /**
     * Returns the first matching row or null; if several rows share the id, only the first is
     * used.
     */
    public Subscribe querySubscribe(Class<?> t, long serverId) throws SQLException {
        if (t == null) {
            throw new IllegalArgumentException("T is null");
        }

        if (serverId <= 0) {
            throw new IllegalArgumentException("subscribeId must > 0; subscribeId = " + serverId);
        }
        Where where = null;

        Dao<?, Integer> dao = DaoResolver.daoFor(t);

        QueryBuilder<?, Integer> queryBuilder = dao.queryBuilder();
        where = queryBuilder.where();
        where.eq("subscribe_id", serverId);
        // The owner/client condition is added after the id condition through addOwnerClientFilter,
        // the same order that deleteByIds uses.
        DaoUtils.addOwnerClientFilter(where);

        List<?> list = queryBuilder.query();
        if (list != null && list.size() >= 1) {
            return (Subscribe) list.get(0);
        }
        return null;
    }

    @Override
    public int deleteByServerId(Class<?> cls, long serverId) throws SQLException {
        Dao<Subscribe, Integer> dao = DaoResolver.daoFor(Subscribe.class);
        DeleteBuilder<Subscribe, Integer> builder = dao.deleteBuilder();
        Where where = builder.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.eq("subscribe_id", serverId);
        // Returns the deleted row count from ORMLite, which is 0 when no row matches.
        return builder.delete();
    }

    /**
     * exist must be non-null because its id is copied, and the incoming subscribe is changed in
     * place (JSON fields, owner, client and id) before the update.
     */
    public long updateSubscribe(Dao<?, Integer> daoObj, Subscribe subscribe, Subscribe exist) throws SQLException {
        if (subscribe == null) {
            AppLogger.info("[update]subscribe == null!!!");
            return -1;
        }

        @SuppressWarnings("unchecked")
        Dao<Subscribe, Integer> objDao = (Dao<Subscribe, Integer>) daoObj;
        SubscribeJsonHelper.serializeAttachments(subscribe);
        long ownerId = ApplicationUtils.getServerId();
        // Owner and client ids are written only when positive, so a zero or negative value from
        // ApplicationUtils keeps whatever the object already carries.
        if (ownerId > 0) {
            subscribe.setOwnId(ownerId);
        }
        long clientId = ApplicationUtils.getDid();
        if (clientId > 0) {
            subscribe.clientId = clientId;
        }

        // ORMLite updates by primary key, so copying the stored row's id makes the update
        // overwrite that row rather than whatever id the incoming object held.
        subscribe.setId(exist.id);

        objDao.update(subscribe);
        return subscribe.id;
    }

    /**
     * 插入
     */
    @Override
    public long insert(Dao daoObj, Object obj) throws SQLException {
        Subscribe subscribe = (Subscribe) obj;
        if (subscribe == null) {
            AppLogger.info("[insert]subscribe == null!!!");
            return -1;
        }

        @SuppressWarnings("unchecked")
        Dao<Subscribe, Integer> objDao = (Dao<Subscribe, Integer>) daoObj;

        SubscribeJsonHelper.serializeAttachments(subscribe);
        long ownerId = ApplicationUtils.getServerId();
        if (ownerId > 0) {
            subscribe.setOwnId(ownerId);
        }
        long clientId = ApplicationUtils.getDid();
        if (clientId > 0) {
            subscribe.clientId = clientId;
        }
        // createIfNotExists returns the stored object when a row with this id already exists and
        // creates one otherwise; the returned id is that row's primary key.
        Subscribe createResult = objDao.createIfNotExists(subscribe);
        return createResult.id;

    }

    /**
     * 查询所有订阅号
     */
    public List<Subscribe> queryAll() throws SQLException {
        Dao<Subscribe, Integer> dao = DaoResolver.daoFor(Subscribe.class);
        QueryBuilder<Subscribe, Integer> builder = dao.queryBuilder();
        Where where = builder.where();

        DaoUtils.restrictToOwnerClient(where);

        List<Subscribe> list = builder.query();
        // A null result becomes an empty list so callers can iterate without a check.
        if (list == null) {
            list = new ArrayList<Subscribe>();
        }
        // Each row's JSON columns are turned back into logo and pictures objects before returning.
        for (Subscribe subscribe : list) {
            SubscribeJsonHelper.parseAttachments(subscribe);
        }
        return list;

    }

    public List<Subscribe> queryByStatus(boolean finish) throws SQLException {
        Dao<Subscribe, Integer> dao = DaoResolver.daoFor(Subscribe.class);
        QueryBuilder<Subscribe, Integer> builder = dao.queryBuilder();
        Where where = builder.where();

        DaoUtils.restrictToOwnerClient(where);
        where.and();
        // finish true selects status 1, the value that updateSubscribeTime writes; otherwise
        // statuses 2 and 3 are returned, and rows with any other status appear in neither list.
        if (finish) {
            where.eq("status", 1);
        } else {
            List<Integer> status = new ArrayList<Integer>();
            status.add(2);
            status.add(3);
            where.in("status", status);
        }

        List<Subscribe> list = builder.query();
        if (list == null) {
            list = new ArrayList<Subscribe>();
        }
        for (Subscribe subscribe : list) {
            SubscribeJsonHelper.parseAttachments(subscribe);
        }
        return list;
    }


    /**
     * 查询订阅号
     */
    public Subscribe getSubscribe(long subscribeId) throws SQLException {

        Subscribe subscribe = querySubscribe(Subscribe.class, subscribeId);
        if (subscribe != null) {
            SubscribeJsonHelper.parseAttachments(subscribe);
        }

        return subscribe;
    }

    /**
     * 更新订阅号时间
     */
    public void updateSubscribeTime(long subscribeId, long time) throws SQLException {
        Dao<Subscribe, Integer> dao = DaoResolver.daoFor(Subscribe.class);
        UpdateBuilder<Subscribe, Integer> builder = dao.updateBuilder();
        Where where = builder.where();

        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.eq("subscribe_id", subscribeId);

        // Setting the time also forces status to 1, which moves the row into queryByStatus(true).
        builder.updateColumnValue("subscribe_time", time);
        builder.updateColumnValue("status", 1);
        builder.update();
    }

    /**
     * 更新状态
     */
    public void updateStatus(long subscribeId, int status) throws SQLException {
        Dao<Subscribe, Integer> dao = DaoResolver.daoFor(Subscribe.class);
        UpdateBuilder<Subscribe, Integer> builder = dao.updateBuilder();
        Where where = builder.where();

        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.eq("subscribe_id", subscribeId);

        builder.updateColumnValue("status", status);
        builder.update();
    }


    /**
     * 批量增加订阅
     */
    public boolean saveAll(final List<Subscribe> list) throws SQLException {

        // Each batch runs in one ORM batch transaction. Null items are skipped, and a failed or
        // non-positive save marks the batch false but does not stop the other rows.
        BatchTaskOptimize<Subscribe> optimize = new BatchTaskOptimize<Subscribe>() {
            @Override
            public boolean processBatch(final List<Subscribe> batchData) {
                boolean ret = false;
                try {
                    ret = DaoResolver.daoFor(Subscribe.class).callBatchTasks(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            boolean batchRet = true;
                            for (Subscribe subscribe : batchData) {
                                if (subscribe == null) {
                                    continue;
                                }
                                long ret = 0;
                                try {
                                    // save throws IllegalArgumentException for a subscribeId of
                                    // zero or below; that exception is not caught here, so it
                                    // leaves call() and the outer catch makes the whole batch
                                    // return false.
                                    ret = SubscribeDao.this.save(subscribe, subscribe.subscribeId);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                // A 0 left by a caught SQLException, or any non-positive id
                                // returned, marks the batch as failed.
                                if (ret <= 0) {
                                    batchRet = false;
                                }
                            }

                            return batchRet;
                        }
                    }).booleanValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ret;
            }
        };

        return optimize.batchProcess(list);
    }

    /**
     * 根据给予的id，集合，删除本地库中的订阅号
     *
     * @param ids 订阅号id
     * @return 永远返回true
     */
    public boolean deleteByIds(List<Long> ids) throws SQLException {
        Dao<Subscribe, Integer> dao = DaoResolver.daoFor(Subscribe.class);
        DeleteBuilder<Subscribe, Integer> builder = dao.deleteBuilder();
        Where where = builder.where();
        where.in("subscribe_id", ids);
        DaoUtils.addOwnerClientFilter(where);
        // The deleted row count is discarded.
        builder.delete();
        return true;
    }

    public List<Subscribe> queryByType(int type) throws SQLException {
        List<Subscribe> list = null;
        // Type 0 means no type filter and delegates to queryAll, so attachments are parsed on both
        // paths.
        if (type == 0) {
            list = queryAll();
        } else {
            Dao<Subscribe, Integer> dao = DaoResolver.daoFor(Subscribe.class);
            QueryBuilder<Subscribe, Integer> builder = dao.queryBuilder();
            Where where = builder.where();

            DaoUtils.restrictToOwnerClient(where);
            where.and();
            where.eq("type", type);

            list = builder.query();
            if (list == null) {
                list = new ArrayList<Subscribe>();
            }
            for (Subscribe subscribe : list) {
                SubscribeJsonHelper.parseAttachments(subscribe);
            }
        }

        return list;
    }
}
