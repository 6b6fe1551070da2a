/*
 * Stores moments in the local ORMLite database, and list queries and deletes are scoped to the
 * current owner and client through DaoUtils.restrictToOwnerClient. Writes first serialize list and
 * object fields into JSON columns with MomentJsonUtil and stamp owner and client ids; reads decode
 * those columns back, except in queryByServerIds. Paging runs by descending server id, and
 * housekeeping trims old rows while keeping the newest.
 */
package com.garsadex.pocket.moment.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.moment.pojo.Moment;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import net.sqlcipher.database.SQLiteException;

public class MomentDaoImpl extends MomentBaseDao {

    public static MomentDaoImpl instance = new MomentDaoImpl();

    @Override
    public long update(Dao where, Object serverObj, Object clientObj) throws SQLException {
        return updateMoment(where, (Moment) serverObj, (Moment) clientObj);
    }

    /**
     * Overwrites the row belonging to clientObj: the server moment takes clientObj's local id so
     * the update hits that existing row, so clientObj must be non-null. Returns -1 for a null
     * moment.
     */
    public long updateMoment(Dao<Moment, ?> where, Moment moment, Moment clientObj) throws SQLException {
        if (moment == null) {
            AppLogger.info("[update]moment == null!!!");
            return -1;
        }
        // JSON columns are refreshed before the write so the stored row matches the in-memory
        // lists.
        MomentJsonUtil.toJsonFields(moment);


        long serverId = ApplicationUtils.getServerId();
        // Owner and client ids are stamped only when the application reports positive values;
        // otherwise the moment keeps what it had.
        if (serverId > 0) {
            moment.setOwnId(serverId);
        }

        long clientDid = ApplicationUtils.getDid();
        if (clientDid > 0) {
            moment.clientId = clientDid;
        }
        // 强制设置id
        moment.setId(clientObj.id);

        where.update(moment);
        return moment.id;
    }

    @Override
    public long insert(Dao where, Object obj) throws SQLException {
        Moment moment = (Moment) obj;
        if (moment == null) {
            AppLogger.info("[insert]moment == null!!!");
            return -1;
        }
        MomentJsonUtil.toJsonFields(moment);

        long serverId = ApplicationUtils.getServerId();
        if (serverId > 0) {
            moment.setOwnId(serverId);
        }

        long clientId = ApplicationUtils.getDid();
        if (clientId > 0) {
            moment.clientId = clientId;
        }

        // createIfNotExists returns the stored row when one with the same id exists, so the id
        // returned is either that row's id or the newly created one.
        moment = (Moment) where.createIfNotExists(moment);
        return moment.id;
    }

	
	public Moment queryById(int id) throws SQLException {
		AppLogger.info("interface", "[queryById]id=" + id);
		
		Moment data = findById(Moment.class, id);
		if (null == data) {
			return null;
		}
		
		// Decodes the JSON columns back into list and object fields; when no row matches, null is
		// returned before this step.
		MomentJsonUtil.fromJsonFields(data);
		return data;
	}

    public Moment queryByServerId(long id) throws SQLException {
        AppLogger.info("interface", "[queryByServerId]serverId=" + id);

        Moment data = queryByServerId(Moment.class, id);
        if (null == data) {
            return null;
        }

        MomentJsonUtil.fromJsonFields(data);
        return data;
    }

    public void removeMoment(boolean hasServerId, long id) throws SQLException {
        // hasServerId picks which column id refers to: the server id or the local row id.
        if (hasServerId) {
            deleteByServerId(Moment.class, id);
        } else {
            deleteById(Moment.class, id);
        }
    }

    public void deleteById(int id) throws SQLException {
        deleteById(Moment.class, id);
    }

    /**
     * Returns this owner's successfully sent moments, highest server id first. A positive startId
     * is an exclusive cursor: startId 500 with limit 20 gives at most 20 rows with server_id below
     * 500, while startId 0 starts from the newest.
     */
    public List<Moment> queryByPage(long startId, int limit) throws SQLException {
        List<Moment> results = new ArrayList<Moment>();

        Dao<?, Integer> dao = DaoResolver.daoFor(Moment.class);
        QueryBuilder<?, Integer> builder = dao.queryBuilder();
        Where<?, Integer> where = builder.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.eq("send_status", SendStatus.SUCCESS);
        if (startId > 0) {
            where.and();
            where.lt("server_id", startId);
        }

        builder.orderBy("server_id", false);
        // A negative limit means no limit.
        if (limit >= 0) {
            builder.limit(Long.valueOf(limit));
        }

        // A SQLite failure is logged along with the generated SQL, and the method then returns an
        // empty list instead of throwing.
        try {
            results = (List<Moment>) builder.query();
        } catch (SQLiteException e) {
            try {
                AppLogger.logException("[MomentDaoImpl.queryByPage]query异常，失败语句是" + builder.prepareStatementString(), e);
            } catch (Exception e2) {
                AppLogger.logException("[MomentDaoImpl.queryByPage]query.prepareStatementString异常", e);
            }
        }

        if (results == null) {
            results = new ArrayList<Moment>();
        }

        for (Moment moment : results) {
            MomentJsonUtil.fromJsonFields(moment);
        }

        return results;
    }

    /**
     * Returns moments not yet sent successfully, ordered by send_status descending and then newest
     * first. Any whose send has expired per DaoUtils.isSendExpired is marked FAILURE and saved
     * back, so the returned objects already carry that status.
     */
    public List<Moment> queryUnsent() throws SQLException {
        Dao<?, Integer> dao = DaoResolver.daoFor(Moment.class);
        QueryBuilder<?, Integer> builder = dao.queryBuilder();
        Where<?, Integer> where = builder.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.ne("send_status", SendStatus.SUCCESS);

        builder.orderBy("send_status", false);
        builder.orderBy("created_time", false);
        List<Moment> sendingList = (List<Moment>) builder.query();

        if (sendingList == null) {
            sendingList = new ArrayList<Moment>();
        }
        for (Moment l : sendingList) {
            MomentJsonUtil.fromJsonFields(l);

            if (DaoUtils.isSendExpired(l.sendStatus, l.createdTime)) {
                l.sendStatus = SendStatus.FAILURE;
                saveObjectWithId(l, l.id);
            }
        }

        return sendingList;
    }

    public void deleteByServerIds(List<Long> ids) throws SQLException {
        Dao<?, Integer> dao = DaoResolver.daoFor(Moment.class);
        DeleteBuilder<?, Integer> builder = dao.deleteBuilder();
        Where<?, Integer> where = builder.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.in("server_id", ids);
        builder.delete();

    }
    
	/**
	 * Saves moments through BatchTaskOptimize, running each batch inside callBatchTasks. A batch
	 * reports false if the batch call throws, or if any non-null item throws or saves with an id
	 * of zero or less. Null items are skipped and do not affect the outcome.
	 */
	public boolean saveBatch(final List<Moment> moments) throws SQLException {
		return new BatchTaskOptimize<Moment>() {
			@Override
			public boolean processBatch(final List<Moment> batch) {
				boolean ret = false;
				try {
					ret = DaoResolver.daoFor(Moment.class).callBatchTasks(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							boolean isSucc = true;
							for (Moment item : batch) {
								if (item != null) {
									long id = 0;
									try {
									    // An SQLException is printed and leaves id at 0, which
									    // marks the batch as failed but does not stop the
									    // remaining items.
									    id = MomentDaoImpl.this.save(item, item.serverId);
									} catch (SQLException e) {
										e.printStackTrace();
									}

									if (id <= 0) {
										isSucc = false;
									}
								}
								//单个保存
							}
							return isSucc;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return ret;
			}
		}.batchProcess(moments);
	}

    /**
     * Keeps the newest maxCount rows for this owner and client and deletes older ones created
     * before deadline, loading only id and created_time for the scan. With maxCount 100 and 150
     * rows, rows 101 to 150 are checked. A row whose created_time is zero or less is not deleted.
     */
    public void deleteOldData(long deadline, int maxCount) throws SQLException {

        Dao<?, Integer> dao = DaoResolver.daoFor(Moment.class);

        List<Integer> deletIds = new ArrayList<Integer>();

        QueryBuilder<?, Integer> qbNoParam = dao.queryBuilder();
        qbNoParam.selectColumns("id", "created_time");
        Where<?, Integer> w = qbNoParam.where();
        DaoUtils.restrictToOwnerClient(w);
        qbNoParam.orderBy("created_time", false);
        List<Moment> qResult = (List<Moment>) qbNoParam.query();
        if (CollectionUtils.isNotEmpty(qResult) && qResult.size() > maxCount) {
            // 前maxCount条不会被删除
            for (Moment eachTask : qResult.subList(maxCount, qResult.size())) {
                if (eachTask.createdTime > 0 && eachTask.createdTime < deadline) {
                    deletIds.add(eachTask.id);
                }
            }
        }

        Dao<?, Integer> taskDao = DaoResolver.daoFor(Moment.class);
        AppLogger.info("maintain", "[MomentDaoImpl.deleteOldData]deletIds=" + deletIds);

        // IN里面没有值时不执行delete
        if (CollectionUtils.isNotEmpty(deletIds)) {
            DeleteBuilder<?, Integer> db = taskDao.deleteBuilder();
            Where<?, Integer> dw = db.where();
            DaoUtils.restrictToOwnerClient(dw);
            dw.and();
            dw.in("id", deletIds);

            db.delete();
        }
    }

    /**
     * Loads only server_id and content, with no JSON decoding, so the other fields of the returned
     * moments keep their defaults.
     */
    public List<Moment> queryByServerIds(Set<Long> ids) throws SQLException {
        Dao<?, Integer> dao = DaoResolver.daoFor(Moment.class);
        QueryBuilder<?, Integer> builder = dao.queryBuilder();
        builder.selectColumns("server_id", "content");
        Where<?, Integer> where = builder.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and().in("server_id", ids);

        return (List<Moment>) builder.query();
    }
}
