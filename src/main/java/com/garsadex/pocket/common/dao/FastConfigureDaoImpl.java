/*
 * Saves and reads CrmConfigure2 rows that are scoped to the current server id through the own_id
 * column. save looks for a row with the same type and own_id and then either inserts the object or
 * updates that row in place. saveAll runs save for each item inside a single ORMLite batch task.
 * The lookups by one type or by a list of types use the same own_id filter.
 */
package com.garsadex.pocket.common.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.service.CrmConfigure2;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 快速配置对象数据访问层
 */
public class FastConfigureDaoImpl extends FastConfigureDao {

	public static FastConfigureDao INSTANCE = new FastConfigureDaoImpl();

	@Override
	public void save(CrmConfigure2 configure) throws SQLException {
		// A null argument is only logged; the database is not touched.
		if (configure == null) {
			AppLogger.info("FastConfigureDaoImpl", "customer == null");
			return;
		}

		Dao<CrmConfigure2, Integer> dao = getDao();
		// A row counts as existing only when both type and own_id match; client_id is not part of
		// the match.
		CrmConfigure2 oldConfigure = findExisting(dao, configure);
		if (oldConfigure == null) {
			insertNew(dao, configure);
		} else {
			updateExisting(dao, configure, oldConfigure);
		}
	}

	/**
	 * 查询数据库中配置是否存在
	 */
	private CrmConfigure2 findExisting(Dao<CrmConfigure2, Integer> dao, CrmConfigure2 configure)
			throws SQLException {
		QueryBuilder<CrmConfigure2, Integer> builder = dao.queryBuilder();

		Where where = builder.where();
		where.and(where.eq("type", configure.type), where.eq(
				"own_id", ApplicationUtils.getServerId()));

		// Only the type column is loaded, so the result serves just as a presence check and its
		// other fields are empty.
		builder.selectColumns("type");
		builder.limit(1l);

		List<CrmConfigure2> list = builder.query();

		return list != null && list.size() >= 1 ? list.get(0) : null;
	}

	/**
	 * 更新配置
	 */
	private void updateExisting(Dao<CrmConfigure2, Integer> dao, CrmConfigure2 configure,
			CrmConfigure2 oldConfigure) throws SQLException {
		// The update matches on type and own_id and writes only content, client_id and version;
		// other columns keep their stored values.
		UpdateBuilder<CrmConfigure2, Integer> builder = dao.updateBuilder();

		Where where = builder.where();
		where.and(where.eq("type", configure.type), where.eq(
				"own_id", ApplicationUtils.getServerId()));

		builder.updateColumnValue("content", configure.content);
		builder.updateColumnValue("client_id", configure.clientId);
		builder.updateColumnValue("version", configure.version);

		builder.update();

	}

	/**
	 * 添加配置
	 */
	private void insertNew(Dao<CrmConfigure2, Integer> dao, CrmConfigure2 configure)
			throws SQLException {

		// The object is written with whatever owner fields it already holds. Later lookups find it
		// only if its own_id equals the current server id.
		dao.create(configure);
	}

	@Override
	public CrmConfigure2 findByType(final int type) throws SQLException {
		Dao<CrmConfigure2, Integer> dao = getDao();

		QueryBuilder<CrmConfigure2, Integer> builder = dao.queryBuilder();

		Where where = builder.where();
		where.and(where.eq("type", type), where.eq("own_id",
				ApplicationUtils.getServerId()));

		// Returns the first matching row, or null when there is none.
		builder.limit(1l);

		List<CrmConfigure2> list = builder.query();

		return list != null && list.size() >= 1 ? list.get(0) : null;
	}

	@Override
	public void saveAll(final List<CrmConfigure2> list) throws Exception {
		if (CollectionUtils.isNotEmpty(list)) {
			try {
				// All saves run in one ORMLite batch task, so the per-row inserts and updates
				// share one batch.
				getDao().callBatchTasks(new Callable<Object>() {

					@Override
					public Object call() throws Exception {
						return runBatchSave();
					}

					public Boolean runBatchSave() throws Exception {
						for (CrmConfigure2 crmConfigure2 : list) {
							// Each item's failure is logged and skipped so the remaining items are
							// still saved.
							try {
								save(crmConfigure2);
							} catch (Exception e) {
								AppLogger.logException("FastConfigureDaoImpl", e);
							}
						}
						return true;
					}
				});
			} catch (Exception e) {
				// Errors from the batch itself are logged and not rethrown.
				AppLogger.logException("FastConfigureDaoImpl", e);
			}
		}
	}

	@Override
	public List<CrmConfigure2> findByTypes(final List<Integer> types) throws Exception {
		Dao<CrmConfigure2, Integer> dao = getDao();

		// 查询
		QueryBuilder<CrmConfigure2, Integer> builder = dao.queryBuilder();
		// Returns every row whose type is in the list for this owner, with no limit.
		Where where = builder.where();
		where.and(where.in("type", types), where.eq("own_id",
				ApplicationUtils.getServerId()));

		return builder.query();
	}

	private Dao<CrmConfigure2, Integer> getDao() throws SQLException {
		return DaoResolver.daoFor(CrmConfigure2.class);
	}

}
