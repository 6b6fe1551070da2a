/*
 * Stores and loads ComTemplate rows through ORMLite. Insert and update serialize the template and
 * stamp the current owner and client ids before writing. Every read deserializes what it loads
 * before returning it. Reads and deletes use DaoResolver's ComTemplate DAO, narrowed first by
 * DaoUtils.restrictToOwnerClient and then by the delete flag, the self flag and module or type
 * where needed. saveBatch runs per-item saves inside callBatchTasks, driven by BatchTaskOptimize.
 */
package com.garsadex.pocket.common.business.template;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ComTemplateDao extends ComTemplateDaoBase{
	/****************** 属性 ******************/
	public static ComTemplateDao INSTANCE = new ComTemplateDao();

	/****************** 方法 ******************/
	@Override
	public long update(Dao dao, Object target, Object old) throws SQLException {
		// Generic entry point: both arguments are cast to ComTemplate, so passing any other type
		// throws ClassCastException.
		return updateTemplate(dao, (ComTemplate) target, (ComTemplate) old);
	}

	/**
	 * 修改ComTemplate
	 * @param dao
	 * @param t
	 * @param tOld
	 * @return 本地Id，小于0则失败
	 */
	public long updateTemplate(Dao<?, Integer> dao, ComTemplate t, ComTemplate tOld)
			throws SQLException {
		// A null target returns -1, which follows the documented convention that a negative id
		// means failure.
		if (t == null) {
			AppLogger.info("[update]moment == null!!!");
			return -1;
		}

		// 序列化
		DaoUtils.serializeTemplate(t);

		// 设置所有者和客户端ID
		long serverId = ApplicationUtils.getServerId();
		// The owner id is overwritten only when a positive server id is available, and the client
		// id only when a positive device id is; otherwise the values already on t are written
		// unchanged.
		if (serverId > 0) {
			t.setOwnId(serverId);
		}
		long clientId = ApplicationUtils.getDid();
		if (clientId > 0) {
			t.clientId = clientId;
		}

		// 更新
		t.setId(tOld.id);
		((Dao) dao).update(t);
		// tOld must be non-null, because its id is copied onto t so that the ORMLite update
		// targets the existing row; the returned value is that same id.
		return t.id;
	}

	@Override
	public long insert(Dao dao, Object obj) throws SQLException{
		ComTemplate t = (ComTemplate) obj;
		// Casting null yields null, so the null check after the cast still catches a missing
		// object and returns -1.
		if (t == null) {
			AppLogger.info("[insert]moment == null!!!");
			return -1;
		}

		// 序列化
		DaoUtils.serializeTemplate(t);

		// 设置所有者和客户端ID
		long serverId = ApplicationUtils.getServerId();
		// Same stamping rule as in updateTemplate: each id is replaced only when the application
		// reports a positive value.
		if (serverId > 0) {
			t.setOwnId(serverId);
		}
		long clientId = ApplicationUtils.getDid();
		if (clientId > 0) {
			t.clientId = clientId;
		}

		// 创建
		ComTemplate e = (ComTemplate) ((Dao) dao).createIfNotExists(t);
		// createIfNotExists returns the row already stored under the same id if there is one,
		// otherwise the newly created row, so the id returned is that of whichever row ends up in
		// the table.
		return e.id;
	}

	/**
	 * Each batch that BatchTaskOptimize hands to processBatch runs inside one callBatchTasks call,
	 * which saves every non-null item with its own serverId; the overall result comes from
	 * batchProcess.
	 */
	public boolean saveBatch(final List<ComTemplate> batch) throws SQLException{
		BatchTaskOptimize<ComTemplate> bt = new BatchTaskOptimize<ComTemplate>() {
			@Override
			public boolean processBatch(final List<ComTemplate> batch) {
				try {
					return DaoResolver.daoFor(ComTemplate.class).callBatchTasks(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							// The result starts true and becomes false when any save returns an id
							// of zero or less or throws; the loop keeps going, so one failure does
							// not stop later items.
							boolean result = true;
							for (ComTemplate item : batch) {
								// Null entries are skipped and do not make the batch fail.
								if (item == null) {
									continue;
								}
								long id = 0;
								try {
									id = ComTemplateDao.this.save(item, item.serverId);
								} catch (SQLException e) {
									id = 0;
									e.printStackTrace();
								}
								if (id <= 0) {
									result = false;
								}
							}
							return result;
						}
					});
				} catch (Exception e) {
					// An exception from callBatchTasks itself marks this batch as failed.
					e.printStackTrace();
					return false;
				}
			}
		};
		return bt.batchProcess(batch);
	}
	/**
	 * 通过本地Id查找对应的ComTemplate
	 * @param id	本地Id
	 * @return	null或查到的ComTemplate
	 * @throws SQLException
	 */
	public ComTemplate queryById(long id) throws SQLException {
		// findById comes from the base DAO; the serialized content is unpacked only when a row was
		// found, and null is returned otherwise.
		ComTemplate ct = findById(ComTemplate.class, id);
		if (ct != null) {
			DaoUtils.deserializeTemplate(ct);
		}
		return ct;
	}

	/**
	 * 根据服务器Id删除
	 * @param hardDeleted 是否彻底删除。true，则从数据库彻底删除。
	 * @param serverId 服务器Id
	 * @throws SQLException
	 */
	public void removeByServerId(boolean hardDeleted, long serverId) throws SQLException {
		// Delegates with a one-element list, so both delete modes behave exactly as in the batch
		// version.
		removeByServerIds(hardDeleted, java.util.Collections.singletonList(serverId));
	}
	
	/**
	 * 根据服务器Id数组批量删除
	 * @param hardDeleted 是否彻底删除。如果false，则标记为已删除。true，则从数据库彻底删除。
	 * @param serverIds 服务器Id
	 * @throws SQLException
	 */
	public void removeByServerIds(boolean hardDeleted, List<Long> serverIds) throws SQLException {
		Dao<?, Integer> dao = DaoResolver.daoFor(ComTemplate.class);
		// A hard delete removes the rows; otherwise the rows stay and only is_delete is set to
		// YES, which the queries below filter out.
		if (hardDeleted) {
			DeleteBuilder<?, Integer> delete = dao.deleteBuilder();
			Where<?, Integer> where = delete.where();
			// The owner/client restriction is ANDed with the server id list, so a row outside that
			// restriction is left alone even when its server_id matches.
			DaoUtils.restrictToOwnerClient(where);
			where.and();
			where.in("server_id", serverIds);
			delete.delete();
		} else {
			UpdateBuilder<?, Integer> update = dao.updateBuilder();
			Where<?, Integer> where = update.where();
			DaoUtils.restrictToOwnerClient(where);
			where.and();
			where.in("server_id", serverIds);
			update.updateColumnValue("is_delete", IsDelete.YES);
			update.update();
		}
	}

	/**
	 * Returns the non-deleted templates with is_self = 1 inside the owner/client restriction, each
	 * deserialized.
	 */
	public List<ComTemplate> queryOwnTemplates() throws SQLException {
		List<ComTemplate> retList = null;
		QueryBuilder<?, Integer> builder = DaoResolver.daoFor(ComTemplate.class).queryBuilder();
		Where<?, Integer> where = builder.where();
		DaoUtils.restrictToOwnerClient(where);
		where.and();
		where.eq("is_delete", IsDelete.NO);
		where.and();
		where.eq("is_self", 1);
		retList = (List) builder.query();

		// A null query result is replaced by an empty list, so callers can iterate without a null
		// check.
		if(retList == null) retList = new ArrayList<ComTemplate>();
		for (ComTemplate ct : retList) {
			DaoUtils.deserializeTemplate(ct);
		}
		return retList;
	}
	
	/**
	 * 通过模块和类型来获取ComTemplate
	 * @param module
	 * @param type
	 * @return
	 * @throws SQLException
	 */
	public ComTemplate queryByModuleAndType(int module, int type) throws SQLException {
		ComTemplate template = null;
		QueryBuilder<?, Integer> builder = DaoResolver.daoFor(ComTemplate.class).queryBuilder();
		Where<?, Integer> where = builder.where();
		DaoUtils.restrictToOwnerClient(where);
		where.and();
		where.eq("is_delete", IsDelete.NO);
		where.and();
		where.eq("is_self", 1);
		where.and();
		where.eq("module", module);
		where.and();
		where.eq("type", type);
		// When several rows match, only the first in query order is used; no ordering is set, so
		// which row that is depends on the database.
		List<ComTemplate> retList = (List) builder.query();
		if(CollectionUtils.isNotEmpty(retList)) {
			template = retList.get(0);
			DaoUtils.deserializeTemplate(template);
		}
		return template;
	}
}
