/*
 * Stores and reads LegWorkPermission rows through ORMLite. savePermission looks for an existing
 * row with the same pid and type, then either inserts the new data or updates that row. Both write
 * paths run LegWorkPermissionResolver.beforeSave and stamp the current user id as owner and a
 * device id as clientId before writing. Reads add a DaoUtils owner-client condition and run
 * afterLoad on the rows they return. The insert and update overrides route BaseDao2 calls to the
 * same typed methods.
 */
package com.garsadex.pocket.legwork.permission;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 外勤权限数据库操作
 */
public class LegWorkPermissionDao extends BaseDao2 {

	public static final String TAG = LegWorkPermissionDao.class.getSimpleName();

	/**
	 * Shared instance; the class keeps no per-call state in fields.
	 */
	public static LegWorkPermissionDao INSTANCE = new LegWorkPermissionDao();

	/**
	 * Casts the object to LegWorkPermission, so any other type fails with ClassCastException.
	 */
	@Override
	public long insert(Dao dao, Object o) throws SQLException {

		return insertPermission(dao, (LegWorkPermission) o);

	}

	@Override
	public long update(Dao dao, Object t, Object o) throws SQLException {

		return updatePermission(dao, (LegWorkPermission) t, (LegWorkPermission) o);
	}

	/**
	 * 更新权限，沿用已有记录的本地id
	 * 
	 * @throws SQLException
	 */
	public long updatePermission(Dao<?, Integer> dao, LegWorkPermission data, LegWorkPermission old) throws SQLException {
		// Rejects data only when both id and pid are 0 or below, so id 0 with pid 7 passes; a null
		// data or old throws NullPointerException.
		if (data.getId() <= 0 && data.pid <= 0) {
			throw new IllegalArgumentException("signManagement id is less than 0");
		}
		LegWorkPermissionResolver.beforeSave(data);
		// Taking old's local id makes the ORMLite update target the existing row rather than
		// data's own id.
		data.setId(old.getId());
		long userId = MoaApplication.getInstance2().getCurrentUserId();
		if (userId > 0) {
			data.setOwnId(userId);
		}
		// clientId is always overwritten here, even with 0, whereas insertPermission sets it only
		// when it is positive.
		long clientId = ApplicationUtils.getDid();
		data.clientId = clientId;
		return ((Dao) dao).update(data);
	}

	/**
	 * 插入权限
	 * 
	 * @return create的返回值，data为null时返回-1
	 * @throws SQLException
	 */
	public long insertPermission(Dao<?, Integer> dao, LegWorkPermission data) throws SQLException {
		// Null data is logged and returns -1 instead of throwing; otherwise the result is the row
		// count from ORMLite create.
		if (null == data) {
			AppLogger.info(TAG, "insert: customer is null ! ");
			return -1L;
		}
		LegWorkPermissionResolver.beforeSave(data);
		long userId = MoaApplication.getInstance2().getCurrentUserId();
		if (userId > 0) {
			data.setOwnId(userId);
		}
		long clientId = MoaApplication.getInstance2().getCurrentDid();
		if (clientId > 0) {
			data.clientId = clientId;
		}
		return ((Dao) dao).create(data);
	}

	/**
	 * 已有相同pid和类型的记录时更新，否则插入
	 */
	public long savePermission(LegWorkPermission data) throws SQLException {
		if (null == data) {
			throw new IllegalArgumentException("T is null");
		}
		@SuppressWarnings({ "unchecked" })
		Dao<?, Integer> dao = DaoResolver.daoFor((Class<LegWorkPermission>) data.getClass());
		// findPermission returns null when pid is 0 or below, so such data is always inserted and
		// never updated; with a null type, any row for the pid can match.
		LegWorkPermission old = findPermission(data.pid, data.type);
		if (old == null) {
			return insertPermission(dao, data);
		} else {
			return updatePermission(dao, data, old);
		}
	}

	/**
	 * 删除权限，type不为null时只删除该类型
	 * 
	 * @throws SQLException
	 */
	public int deletePermissions(LegWorkPermission.PermissionType type) throws SQLException {
		Dao<?, Integer> dao = DaoResolver.daoFor(LegWorkPermission.class);
		DeleteBuilder<?, Integer> deleteBuilder = dao.deleteBuilder();
		Where<?, Integer> where = deleteBuilder.where();
		// The where clause is first passed to DaoUtils.restrictToOwnerClient, so the type
		// condition is joined to it with and(); a null type deletes every row that condition
		// allows. Returns the number of rows deleted.
		DaoUtils.restrictToOwnerClient(where);
		if (type != null) {
			where.and();
			where.eq("permission_type", type);
		}

		return deleteBuilder.delete();

	}

	/**
	 * 根据pid和类型查找权限
	 * 
	 * @return 权限,如果不存在返回null
	 * @throws SQLException
	 */
	public LegWorkPermission findPermission(long pid, LegWorkPermission.PermissionType type) throws SQLException {
		// A pid of 0 or below is logged and returns null without querying.
		if (pid <= 0) {
			AppLogger.info(TAG, "pid:" + pid);
			return null;
		}
		Dao<?, Integer> dao = DaoResolver.daoFor(LegWorkPermission.class);
		QueryBuilder<?, Integer> qBuilder = dao.queryBuilder();
		Where<?, Integer> qWhere = qBuilder.where();
		qWhere.eq("pid", pid);
		if (type != null) {
			qWhere.and();
			qWhere.eq("permission_type", type);
		}
		DaoUtils.addOwnerClientFilter((Where) qWhere);
		List<LegWorkPermission> result = (List) qBuilder.query();

		// When several rows match, the first returned is used and no ordering is imposed;
		// afterLoad runs only on that row.
		if (null != result && result.size() > 0) {
			LegWorkPermission cus = result.get(0);
			LegWorkPermissionResolver.afterLoad(cus);
			return cus;
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, when pid is 0 or below. A null or empty types list applies
	 * no type filter, and afterLoad runs on every row returned.
	 */
	public List<LegWorkPermission> findPermissions(long pid, List<LegWorkPermission.PermissionType> types) throws SQLException {
		if (pid <= 0) {
			AppLogger.info(TAG, "pid:" + pid);
			return null;
		}
		Dao<?, Integer> dao = DaoResolver.daoFor(LegWorkPermission.class);
		QueryBuilder<?, Integer> qBuilder = dao.queryBuilder();
		Where<?, Integer> qWhere = qBuilder.where();
		qWhere.eq("pid", pid);

		DaoUtils.addOwnerClientFilter((Where) qWhere);
		if (CollectionUtils.isNotEmpty(types)) {
			qWhere.and();
			qWhere.in("permission_type", types.toArray());
		}
		List<LegWorkPermission> result = (List) qBuilder.query();
		for (LegWorkPermission p : result) {
			LegWorkPermissionResolver.afterLoad(p);
		}

		return result;
	}

}
