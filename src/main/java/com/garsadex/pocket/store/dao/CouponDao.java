/*
 * Stores coupons through an ORMLite DAO from DaoResolver, and every query and delete goes through
 * a DaoUtils owner/client filter call. Saving runs saveCoupon, then findByCouponId, then either
 * insertCoupon or updateCoupon. Both write paths pass the coupon through
 * DaoUtils.serializeCouponConditions with a Gson instance and stamp the ApplicationUtils server id
 * and did values before writing. batchSave runs saveCoupon for many coupons inside one
 * callBatchTasks call. queryAll parses stored rules back with a Gson built the same way, and
 * getBestCoupon picks one active coupon by type, num and end time.
 */
package com.garsadex.pocket.store.dao;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.parser.CouponJsonParser;
import com.garsadex.pocket.store.entity.Coupon;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class CouponDao extends BaseDao2 {

	/**
	 * Shared instance created on the first getInstance call; synchronization stops concurrent
	 * first calls from creating two.
	 */
	private static CouponDao instance;

	public static synchronized CouponDao getInstance() {
		if (instance == null) {
			instance = new CouponDao();
		}
		return instance;
	}

	/**
	 * BaseDao2 entry points; the casts mean any argument that is not a Coupon fails with
	 * ClassCastException.
	 */
	@Override
	public long insert(Dao dao, Object obj) throws SQLException {
		return insertCoupon(dao, (Coupon) obj);
	}

	@Override
	public long update(Dao dao, Object obj, Object originalObj) throws SQLException {
		return updateCoupon(dao, (Coupon) obj, (Coupon) originalObj);
	}

	/**
	 * Overwrites the row of originalCoupon with coupon's data. Coupon takes originalCoupon's id
	 * before the update, so originalCoupon must be non-null whenever coupon is. Returns that id,
	 * or -1 for a null coupon.
	 */
	public long updateCoupon(Dao<?, Integer> dao, Coupon coupon, Coupon originalCoupon) throws SQLException {
		long id = -1;
		if (coupon == null) {
			AppLogger.info("CouponDao", "coupon == null");
		} else {
			Gson gson = new GsonBuilder().setExclusionStrategies(new CouponJsonParser.GsonExclusionStrategy()).create();
			DaoUtils.serializeCouponConditions(coupon, gson);

			// The server id and did are copied only when positive; a value of 0 or less leaves the
			// coupon's existing ownId and clientId as they are.
			long ownId = ApplicationUtils.getServerId();
			if (ownId > 0) {
				coupon.setOwnId(ownId);
			}
			long did = ApplicationUtils.getDid();
			if (did > 0) {
				coupon.clientId = did;
			}
			coupon.setId(originalCoupon.id);
			((Dao<Coupon, Integer>) dao).update(coupon);
			id = coupon.id;
		}
		return id;
	}

	/**
	 * Creates a new row and returns its id, or -1 when coupon is null or createIfNotExists returns
	 * null.
	 */
	public long insertCoupon(Dao<?, Integer> dao, Coupon coupon) throws SQLException {
		long id = -1;
		if (coupon == null) {
			AppLogger.info("CouponDao", "coupon == null");
		} else {
			// Zeroing the id first keeps an id the object already carries from making
			// createIfNotExists match an existing row instead of creating one.
			coupon.setId(0);
			Gson gson = new GsonBuilder().setExclusionStrategies(new CouponJsonParser.GsonExclusionStrategy()).create();
			DaoUtils.serializeCouponConditions(coupon, gson);

			long ownId = ApplicationUtils.getServerId();
			if (ownId > 0) {
				coupon.setOwnId(ownId);
			}
			long did = ApplicationUtils.getDid();
			if (did > 0) {
				coupon.clientId = did;
			}
			Coupon savedCoupon = ((Dao<Coupon, Integer>) dao).createIfNotExists(coupon);
			if (savedCoupon != null) {
				id = savedCoupon.id;
			}
		}
		return id;
	}

	/**
	 * 查询 stat 为 1 的优惠券，按获取时间倒序
	 */
	public List<Coupon> queryAll() throws SQLException {
		// Rules are decoded by DaoUtils.parseCouponRules with the same Gson exclusion strategy
		// that insertCoupon and updateCoupon use when serializing.
		Dao<Coupon, Integer> dao = (Dao<Coupon, Integer>) DaoResolver.daoFor(Coupon.class);
		QueryBuilder<Coupon, Integer> qb = dao.queryBuilder();
		Where<Coupon, Integer> where = qb.where();
		where.eq("stat", 1);
		DaoUtils.addOwnerClientFilter(where);
		qb.orderBy("gained_time", false);
		List<Coupon> coupons = qb.query();
		Gson gson = new GsonBuilder().setExclusionStrategies(new CouponJsonParser.GsonExclusionStrategy()).create();
		DaoUtils.parseCouponRules(coupons, gson);
		return coupons;
	}

	/**
	 * Returns the first coupon whose coupon_id matches under the owner/client filter, or null for
	 * an empty id or no match; further matching rows are ignored.
	 */
	public Coupon findByCouponId(String couponId) throws SQLException {
		Coupon coupon = null;
		if (TextUtils.isEmpty(couponId)) {
			AppLogger.info("CouponDao", "couponId not valid");
		} else {
			Dao<Coupon, Integer> dao = (Dao<Coupon, Integer>) DaoResolver.daoFor(Coupon.class);
			QueryBuilder<Coupon, Integer> qb = dao.queryBuilder();
			Where<Coupon, Integer> where = qb.where();
			where.eq("coupon_id", couponId);
			DaoUtils.addOwnerClientFilter(where);
			List<Coupon> result = qb.query();
			coupon = (result != null && result.size() > 0) ? result.get(0) : null;
		}
		return coupon;
	}

	/**
	 * Upsert keyed by the couponId argument, not by coupon.couponId: the row found under that
	 * argument is overwritten with coupon. Returns the row id, or -1 for a null coupon or empty
	 * couponId.
	 */
	public long saveCoupon(Coupon coupon, String couponId) throws SQLException {
		long id = -1;
		if (coupon == null) {
			AppLogger.info("CouponDao", "coupon == null");
		} else if (TextUtils.isEmpty(couponId)) {
			AppLogger.info("CouponDao", "couponId not valid");
		} else {
			Dao<Coupon, Integer> dao = (Dao<Coupon, Integer>) DaoResolver.daoFor(Coupon.class);
			Coupon tmpCoupon = findByCouponId(couponId);
			if (tmpCoupon == null) {
				id = insertCoupon(dao, coupon);
			} else {
				id = updateCoupon(dao, coupon, tmpCoupon);
			}
		}
		return id;
	}

	/**
	 * Returns true only if every save succeeds; a list that isNotEmpty rejects returns false
	 * without touching the database.
	 */
	public boolean batchSave(final List<Coupon> coupons) {
		if (!CollectionUtils.isNotEmpty(coupons)) {
			return false;
		}
		BatchTaskOptimize<Coupon> optimize = new BatchTaskOptimize<Coupon>() {
			@Override
			public boolean processBatch(final List<Coupon> list) {
				boolean result = false;
				try {
					// All saves run inside one ORMLite callBatchTasks call, and its Boolean result
					// becomes the batch result.
					result = DaoResolver.daoFor(Coupon.class).callBatchTasks(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							boolean result = true;
							for (Coupon coupon : list) {
								try {
									// A failed save is printed and marks the batch false, but the
									// loop goes on, so later coupons are still saved. Only
									// SQLException is caught here; any other exception leaves
									// call() and reaches the outer catch, which leaves result
									// false.
									saveCoupon(coupon, coupon.couponId);
								} catch (SQLException e) {
									e.printStackTrace();
									result = false;
								}
							}
							return result;
						}
					});
				} catch (Exception e) {
					AppLogger.info("CouponDao", Log.getStackTraceString(e));
				}
				return result;
			}
		};
		// The overridden processBatch is called directly with the whole list, so every coupon goes
		// through a single callBatchTasks call.
		return optimize.processBatch(coupons);
	}

	/**
	 * 返回最优优惠券：优先 type 为 1 的（num 升序），否则 type 为 2 的（num 降序），num 相同时取结束时间最早的
	 */
	public Coupon getBestCoupon() throws SQLException {
		// Example: active type-1 coupons with num 5 and 3 give the one with 3. With no type-1
		// coupon, type-2 coupons with num 10 and 20 give the one with 20. Ties on num go to the
		// earlier end_time. Returns null when neither query finds a row.
		Coupon coupon = null;
		Dao<Coupon, Integer> dao = (Dao<Coupon, Integer>) DaoResolver.daoFor(Coupon.class);
		QueryBuilder<Coupon, Integer> qb = dao.queryBuilder();
		Where<Coupon, Integer> where = qb.where();
		where.eq("type", 1);
		where.and();
		where.eq("stat", 1);
		DaoUtils.addOwnerClientFilter(where);
		qb.orderBy("num", true);
		qb.orderBy("end_time", true);
		qb.limit(1L);
		List<Coupon> result = qb.query();
		if (result != null && result.size() > 0) {
			coupon = result.get(0);
		} else {
			// reset clears the first query's where clause, ordering and limit, so the fallback is
			// built from scratch; without it the type-2 conditions and descending num order would
			// stack on the old ones.
			qb.reset();
			where = qb.where();
			where.eq("type", 2);
			where.and();
			where.eq("stat", 1);
			DaoUtils.addOwnerClientFilter(where);
			qb.orderBy("num", false);
			qb.orderBy("end_time", true);
			qb.limit(1L);
			result = qb.query();
			if (result != null && result.size() > 0) {
				coupon = result.get(0);
			}
		}
		return coupon;
	}

	/**
	 * 删除所有优惠券
	 * 
	 * @throws SQLException
	 */
	public int deleteAll() throws SQLException {
		Dao<Coupon, Integer> dao = (Dao<Coupon, Integer>) DaoResolver.daoFor(Coupon.class);
		DeleteBuilder<Coupon, Integer> db = dao.deleteBuilder();
		Where<Coupon, Integer> where = db.where();
		// No column condition is added beyond DaoUtils.restrictToOwnerClient, so the delete covers
		// whatever rows that call allows; returns the number removed.
		DaoUtils.restrictToOwnerClient(where);
		return db.delete();
	}

	/**
	 * 通过优惠券Id 删除优惠券
	 * 
	 * @throws SQLException
	 */
	public int deleteByCouponId(String couponId) throws SQLException {
		Dao<Coupon, Integer> dao = (Dao<Coupon, Integer>) DaoResolver.daoFor(Coupon.class);
		DeleteBuilder<Coupon, Integer> db = dao.deleteBuilder();
		Where<Coupon, Integer> where = db.where();
		where.eq("coupon_id", couponId);
		// Returns the deleted row count, which is 0 when nothing matched.
		DaoUtils.addOwnerClientFilter(where);
		return db.delete();
	}
}
