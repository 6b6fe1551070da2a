/*
 * Records sync progress in the SyncTableStatus table, scoped to the current own_id and client_id.
 * It keeps two kinds of row: a per-table version, keyed by the table name taken from an entity's
 * class, and per-item statuses, keyed by table name, server id and an optional type. Both save
 * paths look up an existing row first and then update it or create a new one.
 */
package com.garsadex.pocket.common.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.pojo.SyncTableStatus;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;
import java.util.List;

public class SyncTableStatusDaoImpl {
	static String TAG = "SyncTableStatusDaoImpl";

	public static SyncTableStatusDaoImpl INSTANCE = new SyncTableStatusDaoImpl();

	/**
	 * 插入或更新一条新的表的最新同步记录
	 */
	public <T> int saveVersion(final T obj, final int version) throws SQLException {
		int num = -1;
		// getVersion returns -1 when no row exists, so any negative value leads to an insert.
		int oldVersion = getVersion(obj);
		if (oldVersion < 0) {
			String tableName = ModelUtil.getTableName(obj.getClass());
			Dao<SyncTableStatus, Integer> dao = DaoResolver.daoFor(SyncTableStatus.class);
			SyncTableStatus status = new SyncTableStatus();
			status.tableName = tableName;
			status.version = version;
			// The owner id is set only when positive, but the client id is always taken from
			// ApplicationUtils.getDid.
			long ownerId = MoaApplication.getInstance2().getCurrentUserId();
			if (ownerId > 0) {
				status.ownId = ownerId;
			}
			status.clientId = ApplicationUtils.getDid();
			// Returns the ORMLite row count: 1 when the row is created, or the count of updated
			// rows on the update path.
			num = dao.create(status);
		} else {
			num = updateVersion(obj, version);
		}

		return num;
	}

	/**
	 * 更新一条新的表的最新同步记录
	 */
	private <T> int updateVersion(T obj, int version) throws SQLException {
		// Sets version on every row that matches the table name, owner and client, and returns how
		// many rows changed.
		String tableName = ModelUtil.getTableName(obj.getClass());
		Dao<SyncTableStatus, Integer> dao = DaoResolver.daoFor(SyncTableStatus.class);
		UpdateBuilder<SyncTableStatus, Integer> ub = dao.updateBuilder();

		Where<?, Integer> where = ub.where();

		where.eq("table_name", tableName);

		DaoUtils.addOwnerClientFilter(where);

		ub.updateColumnValue("version", version);
		return dao.update(ub.prepare());
	}

	/**
	 * 获取某一个表的最新同步记录
	 * 
	 * @param obj
	 *            符合对应表的bean类对象实例
	 * @return 小于0表示 该表没有同步记录
	 */
	public <T> int getVersion(T obj) throws SQLException {
		// Only the version column is read, from the first matching row. For example, no row gives
		// -1, and a stored version of 5 gives 5.
		SyncTableStatus status = null;
		String tableName = ModelUtil.getTableName(obj.getClass());
		Dao<SyncTableStatus, Integer> dao = DaoResolver.daoFor(SyncTableStatus.class);
		QueryBuilder<SyncTableStatus, Integer> qb = dao.queryBuilder();

		Where<?, Integer> where = qb.where();
		where.eq("table_name", tableName);
		DaoUtils.addOwnerClientFilter(where);

		qb.selectColumns("version");

		List<SyncTableStatus> list = qb.query();
		if (list != null && list.size() >= 1) {
			status = list.get(0);
		}

		return status == null ? -1 : status.getVersion();
	}

	/**
	 * An existing row's id is copied onto status so the update by id replaces that row. A change
	 * is logged only when at least one row is affected.
	 */
	public int saveStatus(SyncTableStatus status) throws SQLException {
		int result = 0;
		// 先查询本地有没对应的数据，有则更新，没有则创建一条
		SyncTableStatus oldStatus = findStatus(status.tableName, status.serverId, status.type);

		if (oldStatus != null) {
			status.setId(oldStatus.getId());
			result = updateStatus(status);
			if (result > 0)
				AppLogger.info(TAG, status.toString());
		} else {
			result = insertStatus(status);
			if (result > 0)
				AppLogger.info(TAG, status.toString());
		}

		return result;
	}

	/**
	 * 插入一条新的内容详情同步记录
	 */
	private int insertStatus(SyncTableStatus status) throws SQLException {
		Dao<SyncTableStatus, Integer> dao = DaoResolver.daoFor(SyncTableStatus.class);
		return dao.create(status);
	}

	/**
	 * 更新一条内容详情同步记录
	 */
	private int updateStatus(SyncTableStatus status) throws SQLException {
		Dao<SyncTableStatus, Integer> dao = DaoResolver.daoFor(SyncTableStatus.class);
		return dao.update(status);
	}

	/**
	 * 查找同步状态
	 * 
	 * @param serverId
	 *            表中服务器id
	 */
	public SyncTableStatus findStatus(String tableName, long serverId, String type)
			throws SQLException {
		Dao<SyncTableStatus, Integer> dao = DaoResolver.daoFor(SyncTableStatus.class);
		QueryBuilder<SyncTableStatus, Integer> qb = dao.queryBuilder();

		Where<?, Integer> where = qb.where();
		where.eq("table_name", tableName);
		where.and();
		where.eq("table_server_id", serverId);

		// With an empty type, the lookup matches rows of any type and returns the first one.
		if (!TextUtils.isEmpty(type)) {
			where.and();
			where.eq("type", type);
		}

		DaoUtils.addOwnerClientFilter(where);

		qb.limit(1l);

		List<SyncTableStatus> list = qb.query();

		return list != null && list.size() != 0 ? list.get(0) : null;
	}

	/**
	 * 查找对应表的所有详情同步状态
	 */
	public List<SyncTableStatus> findByTable(String tableName) throws SQLException {
		// Returns every row with this table name for the current owner and client.
		Dao<SyncTableStatus, Integer> dao = DaoResolver.daoFor(SyncTableStatus.class);
		QueryBuilder<SyncTableStatus, Integer> qb = dao.queryBuilder();

		Where<?, Integer> where = qb.where();
		where.eq("table_name", tableName);

		DaoUtils.addOwnerClientFilter(where);

		return qb.query();
	}
}
