/*
 * Stores, looks up, pages, counts and deletes purchase records in the local database through
 * ORMLite DAOs resolved per class. Writes go through persist, which inserts when serverId is 0 and
 * otherwise matches a stored row by server id or appFlagId and updates it, falling back to insert.
 * saveBatch hands the list to BatchTaskOptimize, and each batch it passes back runs its persist
 * calls inside one ORMLite callBatchTasks call. Insert and update serialize the purchase's JSON
 * fields and stamp the current owner and client ids before writing, while the read methods
 * deserialize them again. Most queries are limited to the current owner and client through
 * DaoUtils filters.
 */
package com.garsadex.pocket.expenses.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.expenses.pojo.Purchase;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.sqlcipher.database.SQLiteException;

public class PurchaseDaoImpl extends PurchaseDao {
	
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static PurchaseDao instance;
	
	/**
	 * 批量持久化
	 * @throws java.sql.SQLException
	 */
	@Override
	protected boolean saveBatch(List<Purchase> purchases) throws SQLException {
		AppLogger.info("interface", "[batchInsertOrUpdate]purchases=" + purchases);
		// processBatch returns false if any non-null purchase fails to persist or the
		// callBatchTasks call itself throws; null entries are skipped and do not affect the
		// result.
		BatchTaskOptimize<Purchase> bto = new BatchTaskOptimize<Purchase>() {
			@Override
			public boolean processBatch(final List<Purchase> batch) {
				boolean ret;
				try {
					ret = ((Dao<Purchase, Integer>) DaoResolver
							.daoFor(Purchase.class)).callBatchTasks(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							boolean ret = true;
							for (Purchase purchase : batch) {
								if (purchase == null) {
									continue;
								}
								long id = 0;
								try {
									// Passing true enables the version guard in
									// updateExistingChecked, so a matching row with the same
									// version but a different send status is left as stored.
									id = persist(purchase, purchase.serverId, true);
								} catch (SQLException e) {
									e.printStackTrace();
								}
								// id stays 0 when persist throws, so a caught SQLException also
								// marks the batch as failed.
								if (id <= 0) {
									ret = false;
								}
							}
							return ret;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ret = false;
				}
				return ret;
			}
		};

		return bto.batchProcess(purchases);
	}
	/**
	 * 更新，作为父类均调用的接口
	 *
	 * @param newModel 需要更新数据库的对象
	 * @param model    实际对象的原对象，一般通过查询数据库得来
	 * @return 更新的数据库ID
	 * @throws java.sql.SQLException
	 */
	@Override
	public long update(Dao dao, Object newModel, Object model) throws SQLException {
		// Goes through updateExisting, which passes false, so the same-version guard never applies
		// on this path.
		return updateExisting(dao, (Purchase) newModel, (Purchase) model);
	}


	public static PurchaseDao getInstance() {
		if (instance == null) {
			instance = new PurchaseDaoImpl();
		}
		return instance;
	}
	@Override
	protected long persist(Purchase t, long serverId, boolean isCorrectBadData) throws SQLException {
		AppLogger.info("interface","[insertOrUpdate]t= " + t + " serverId=" + serverId + " isIgnoreSameVersion=" + isCorrectBadData);
		if (t == null) {
			throw new IllegalArgumentException("Purchase is null");
		}

		// Zero is allowed here and selects the insert branch; only negative ids are rejected.
		if (serverId < 0) {
			throw new IllegalArgumentException("serverId must > 0; serverId = " + serverId);
		}

		long ret;
		Dao dao = DaoResolver.daoFor(Purchase.class);
		if (serverId == 0) {
			// t为待插入数据库对象
			ret = insert(dao, t);
		} else {
			// A row matching either the server id or the same appFlagId counts as existing, so a
			// locally created row carrying that flag id is updated in place instead of a second
			// row being inserted.
			Purchase hasInDb = queryByServerIdOrAppId(serverId, t.appFlagId);
			if (hasInDb != null) {
				// t为待更新对象,exist为数据库里原来对象
				ret = updateExistingChecked(dao, t, hasInDb, isCorrectBadData);
			} else {
				ret = insert(dao, t);
			}
		}
		return ret;
	}


	/**
	 * 根据serverId或appFlagId查询数据库中消费记录
	 *
	 * @throws java.sql.SQLException
	 */
	public Purchase queryByServerIdOrAppId(long serverId, String appFalgId) throws SQLException {
		AppLogger.info("interface","[queryByServerIdOrAppId]appFalgId= " + appFalgId + " serverId=" + serverId);
		// Unlike persist, zero is rejected here as well; persist only reaches this call with a
		// positive id.
		if (serverId <= 0) {
			throw new IllegalArgumentException("serverId must > 0; serverId = " + serverId);
		}
		Purchase ret = null;
		final Dao<Purchase, Integer> dao = (Dao<Purchase, Integer>) DaoResolver.daoFor(Purchase.class);
		QueryBuilder<Purchase, Integer> qb = dao.queryBuilder();
		Where where = qb.where();
		// With no usable flag id the match falls back to the server id alone.
		if(appFalgId == null || appFalgId.isEmpty()){
			where.eq("server_id", serverId);
		}else {
			where.or(
					where.eq("server_id", serverId),
					where.eq("appFlagId", appFalgId)
			);
		}
		DaoUtils.addOwnerClientFilter(where);

		List<Purchase> result = qb.query();
		// If several rows match, for example one by server id and another by flag id, the first
		// returned is used; no ordering is set, so the database decides which.
		if (result != null && result.size() >= 1) {
			AppLogger.info("interface","[queryByServerIdOrAppId]end result has rusult");
			ret = result.get(0);
		} else {
			AppLogger.info("interface","[queryByServerIdOrAppId]end result == null");
			ret = null;
		}

		return ret;
	}

	public long updateExisting(final Dao<?, Integer> dao, Purchase purchase, Purchase exist) throws SQLException {
		return updateExistingChecked(dao, purchase, exist, false);
	}
	public long updateExistingChecked(final Dao<?, Integer> dao, Purchase purchase, Purchase exist, boolean isIgnoreSameVersion) throws
			SQLException {
		AppLogger.info("interface","[update]purchase=" + purchase + "exist" + exist + " isIgnoreSameVersion=" + isIgnoreSameVersion);
		long ret = 0;
		if (purchase == null) {
			AppLogger.warn("[update]purchase == null!!!");
			ret = -1;
		} else if(isIgnoreSameVersion && purchase.version == exist.version && purchase.sendStatus != exist.sendStatus){
			AppLogger.warn("[update]purchase.version == exist.version ruturn");
			ret = purchase.id;
		} else {
			// Serializing first keeps the stored JSON columns in step with the object's current
			// fields.
			ExpenseJsonHelper.serializePurchase(purchase);
			long ownId = ApplicationUtils.getServerId();
			if (ownId > 0) {
				purchase.setOwnId(ownId);
			}
			long clientId = ApplicationUtils.getDid();
			if (clientId > 0) {
				purchase.clientId = clientId;
			}
			// Taking the stored row's local id makes the update hit that row even when the
			// incoming object has a different or zero id.
			purchase.setId(exist.id);
			((Dao) dao).update(purchase);
			ret = purchase.id;
			AppLogger.info("interface","[update]end result=" + ret);
		}
		return ret;
	}
	/**
	 * 在数据库中创建一个消费记录方法
	 *
	 * @throws java.sql.SQLException
	 */
	@Override
	public long insert(final Dao dao, Object obj) throws SQLException {
		Purchase purchase = (Purchase) obj;
		AppLogger.info("interface","[insert]purchase=" + purchase);
		long ret = 0;
		if (purchase == null) {
			AppLogger.warn("[insert]purchase == null!!!");
			ret = -1;
		} else {
			ExpenseJsonHelper.serializePurchase(purchase);
			long ownId = ApplicationUtils.getServerId();
			if (ownId > 0) {
				purchase.setOwnId(ownId);
			}
			long clientId = ApplicationUtils.getDid();
			if (clientId > 0) {
				purchase.clientId = clientId;
			}
			// createIfNotExists returns the already stored row when one with the same id exists,
			// so ret can be that row's id rather than a newly created one.
			Purchase stored = (Purchase) dao.createIfNotExists(purchase);
			ret = stored.id;
			AppLogger.info("interface","[insert]end result=" + ret);
		}
		return ret;
	}

	/**
	 * 根据本地id查询消费记录
	 *
	 * @throws java.sql.SQLException
	 */
	@Override
	public Purchase queryById(int id) throws SQLException {
		AppLogger.info("interface","[queryById]id=" + id);
		Purchase purchase = findById(Purchase.class, id);
		// Only a found record is deserialized; a missing id returns null.
		if (purchase == null) {
			purchase = null;
		} else {
			ExpenseJsonHelper.deserializePurchase(purchase);
		}

		return purchase;
	}

	/**
	 * 根据服务端id删除消费记录
	 *
	 * @throws java.sql.SQLException
	 */
	@Override
	public void deleteById(long serverId) throws SQLException {
		AppLogger.info("interface","[deleteByServerId]serverId=" + serverId);
		int result = super.deleteByServerId(Purchase.class, serverId);
		AppLogger.info("interface","[deleteByServerId]result=" + result);
	}

	/**
	 * 根据本地id删除消费记录
	 *
	 * @throws java.sql.SQLException
	 */
	@Override
	public void deleteByType( int localId) throws SQLException {
		AppLogger.info("interface","[deleteById]localId=" + localId);
		int result = super.deleteById(Purchase.class, localId);
		AppLogger.info("interface","[deleteById]result=" + result);
	}

	/**
	 * 根据消费时间和serverId分页查询发送成功的消费记录
	 *
	 * @param purchaseTime : 当前页最后一条消费记录的消费时间
	 * @param prevReqId    : 当前页最后一条消费记录的serverId
	 * @param count        : 查询的数目
	 * @throws java.sql.SQLException
	 */
	@Override
	public List<Purchase> queryPage(long purchaseTime, long prevReqId, int count) throws SQLException {
		AppLogger.info("interface","[queryByPage] purchaseTime = " + purchaseTime + ", prevReqId=" + prevReqId + ", count" + count);
		List<Purchase> marks = new ArrayList<Purchase>();

		final Dao<Purchase, Integer> dao = (Dao<Purchase, Integer>) DaoResolver.daoFor(Purchase.class);
		QueryBuilder<Purchase, Integer> qb = dao.queryBuilder();
		Where where = qb.where();
		// If either cursor value is not positive this is treated as the first page, and only the
		// owner and client restriction applies.
		if (purchaseTime <= 0 || prevReqId <= 0) {
			DaoUtils.restrictToOwnerClient(where);
		} else {
			where.or(
					where.lt("purchase_date", purchaseTime),
					where.eq("purchase_date", purchaseTime).and().lt("server_id", prevReqId));
			// Keyset paging: the next page holds rows with an earlier purchase_date, or the same
			// date and a smaller server_id; with a last row of date 1000 and server id 57, rows at
			// date 999 or at date 1000 with server id 56 qualify.
			DaoUtils.addOwnerClientFilter(where);
		}
		where.and();
		where.eq("send_status", SendStatus.SUCCESS);
		where.and();
		where.eq("is_used", 0);

		// Sorting on both columns in descending order matches the cursor condition above, so pages
		// neither overlap nor skip rows.
		qb.orderBy("purchase_date", false);
		qb.orderBy("server_id", false);
		// A negative count means no limit is applied.
		if (count >= 0) {
			qb.limit((long) count);
		}
		// A SQLite error is logged with the failing SQL and not rethrown, so marks keeps its empty
		// list and the caller gets an empty page.
		try{
			marks = qb.query();
		}catch (SQLiteException se){
			try {
				String sql = qb.prepareStatementString();
				AppLogger.error("[PurchaseDaoImpl.queryByPage]query异常，失败语句是" + sql,se);
			}catch (Exception e){
				AppLogger.error("[PurchaseDaoImpl.queryByPage]query.prepareStatementString异常",se);
			}
		}
		if (marks == null) {
			marks = new ArrayList<Purchase>();
		}

		for (Purchase purchase : marks) {
			ExpenseJsonHelper.deserializePurchase(purchase);
		}

		return marks;
	}

	/**
	 * 查询当前登录用户还未发送成功的消费记录，按发送状态和创建时间倒序排列
	 *
	 * @throws java.sql.SQLException
	 */
	@Override
	public List<Purchase> queryAll() throws SQLException {
		AppLogger.info("interface","[queryUnSuccess]");
		List<Purchase> testResult;

		Dao<Purchase, Integer> dao = (Dao<Purchase, Integer>) DaoResolver.daoFor(Purchase.class);

		QueryBuilder<Purchase, Integer> queryBuilder = dao.queryBuilder();
		Where<Purchase, Integer> where = queryBuilder.where();

		// Selects the current user's rows that are not yet sent successfully, newest created first
		// within each send status.
		DaoUtils.restrictToOwnerClient(where);
		where.and();
		where.ne("send_status", SendStatus.SUCCESS);
		where.and();
		where.eq("is_used", 0);

		queryBuilder.orderBy("send_status", false);
		queryBuilder.orderBy("created_time", false);


		testResult = queryBuilder.query();

		if (testResult == null) {
			testResult = new ArrayList<Purchase>();
		}

		Purchase purchase;
		ApplicationUtils.getCurrentTime();
		for (int i = 0; i < testResult.size(); i++) {
			purchase = testResult.get(i);
			ExpenseJsonHelper.deserializePurchase(purchase);
			// Unsent records that DaoUtils.isSendExpired reports as expired are set to FAILURE and
			// saved back, so both the returned list and the table show the new status.
			if (DaoUtils.isSendExpired(purchase.sendStatus, purchase.createdTime)) {
				purchase.sendStatus = SendStatus.FAILURE;
				save(purchase, purchase.id);
			}
		}

		return testResult;
	}

	/**
	 * 根据serverids数组删除消费记录数据
	 *
	 * @throws java.sql.SQLException
	 */
	@Override
	public void deleteByIds(List<Long> serverIds) throws SQLException {
		AppLogger.info("interface","[batchDelete]serverIds=" + serverIds);
		Dao<Purchase, Integer> dao = (Dao<Purchase, Integer>) DaoResolver.daoFor(Purchase.class);
		DeleteBuilder<Purchase, Integer> db = dao.deleteBuilder();
		Where<Purchase, Integer> wh = db.where();
		// Deletion is restricted to the current owner and client, so server ids belonging to other
		// accounts are left in place.
		DaoUtils.restrictToOwnerClient(wh);
		wh.and();
		wh.in("server_id", serverIds);
		int result = db.delete();
		AppLogger.info("interface","[batchDelete]end result=" + result);
	}

	/**
	 * 统计当前用户已有服务端id的消费记录数量
	 *
	 * @throws java.sql.SQLException
	 */
	@Override
	public long countAll() throws SQLException {
		AppLogger.info("interface","[queryPurcahseNum]");

		Dao<Purchase, Integer> dao = (Dao<Purchase, Integer>) DaoResolver.daoFor(Purchase.class);
		QueryBuilder<Purchase, Integer> qb = dao.queryBuilder();
		Where<Purchase, Integer> wh = qb.where();
		DaoUtils.restrictToOwnerClient(wh);
		wh.and();
		// Excluding server_id 0 counts only records that carry a server id; is_used 0 also leaves
		// out rows flagged as used.
		wh.notIn("server_id", 0);
		wh.and();
		wh.eq("is_used", 0);

		return qb.countOf();
	}
}
