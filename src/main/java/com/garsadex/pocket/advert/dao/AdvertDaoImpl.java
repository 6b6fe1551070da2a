/*
 * Stores adverts locally as one logical row per app id. insertOrUpdateByAppId looks up the
 * existing row through queryLastByAppId, then either inserts or overwrites that row's id. Both
 * write paths first turn the attachment list into JSON and stamp server and device ids from
 * ApplicationUtils, and reads parse the JSON back into attachments.
 */
package com.garsadex.pocket.advert.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.advert.pojo.Advert;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.List;

public class AdvertDaoImpl extends AdvertDao {
	private static AdvertDao instance;


	@Override
	public long update(Dao dao, Object t, Object exists) throws SQLException {
		return updateExisting((Dao<?, Integer>) dao, (Advert) t, (Advert) exists);
	}

	/**
	 * Created on the first call; later calls return the same instance.
	 */
	public static AdvertDao getInstance() {
		if (instance == null) {
			instance = new AdvertDaoImpl();
		}
		return instance;
	}

	/**
	 * Null adverts and negative appids throw IllegalArgumentException. The existing row is found
	 * before writing, so a second call for appid 5 overwrites the row made by the first instead of
	 * adding another.
	 */
	@Override
	public long insertOrUpdateByAppId(Advert t, long appid) throws SQLException {
		if (t == null)
			throw new IllegalArgumentException("T is null");
		if (appid < 0)
			throw new IllegalArgumentException("appid must >= 0; appid = " + appid);
		Dao<?, Integer> dao = DaoResolver.daoFor(t.getClass());
		long id = -1;

		Advert oldA = queryLastByAppId(appid);
		if (oldA == null) {
			id = insert(dao, t);
		} else {
			id = updateExisting(dao, t, oldA);
		}
		return id;
	}

	@Override
	public Advert queryLastByAppId(long appid) throws SQLException {
		AppLogger.info("interface", "[queryLastByAppId]appID=" + appid);

		Advert result = null;
		Dao<Advert, Integer> dao = DaoResolver.daoFor(Advert.class);

		QueryBuilder<?, Integer> queryBuilder = dao.queryBuilder();
		Where<?, Integer> where = queryBuilder.where();
		// and() joins the clause added by restrictToOwnerClient with the appid equality that
		// follows, so a row must satisfy both.
		DaoUtils.restrictToOwnerClient(where);
		where.and();
		where.eq("appid", appid);

		List<?> list = queryBuilder.query();
		if (CollectionUtils.isNotEmpty(list)) {
			AppLogger.info("interface", "[queryLastByAppId]end result has rusult");
			// No orderBy is set, so "last" is the final row in the order the database returns;
			// parseAttrs then fills attachments from the stored JSON.
			result = (Advert) list.get(list.size() - 1);
			AdvertJsonHelper.parseAttrs(result);
		} else {
			AppLogger.info("interface", "[queryLastByAppId]end result == null");
		}
		return result;
	}

	/**
	 * 更新
	 * 
	 * @param dao
	 * @param t
	 * @param exist
	 *            上一个数据
	 * @return
	 * @throws SQLException
	 */
	public long updateExisting(Dao<?, Integer> dao, Advert t, Advert exist) throws SQLException {
		// The incoming advert takes the existing row's id, so the update rewrites that row in
		// place; ownId and clientId change only when getServerId or getDid return a positive
		// value.
		AppLogger.info("interface", "[update]advert=" + t + "exist" + exist);
		long result = -1;

		if (t == null) {
			AppLogger.error("[update]advert == null!!!");
			return result;
		}

		AdvertJsonHelper.serializeAttrs(t);
		long serverId = ApplicationUtils.getServerId();
		if (serverId > 0) {
			t.setOwnId(serverId);
		}
		long did = ApplicationUtils.getDid();
		if (did > 0) {
			t.clientId = did;
		}

		// 设置ID，这样就可以进行修改了
		t.setId(exist.id);
		((Dao) dao).update(t);

		result = t.id;
		AppLogger.info("interface", "[update]end result=" + result);
		return result;
	}

	/**
	 * 插入
	 * 
	 * @param dao
	 * @param t
	 * @return
	 * @throws SQLException
	 */
	@Override
	public long insert(Dao dao, Object obj) throws SQLException {
		// Prepares the advert the same way updateExisting does; the object returned by
		// createIfNotExists supplies the id, and a null advert gives -1.
		Advert t = (Advert) obj;
		AppLogger.info("interface", "[insert]advert=" + t);
		long result = -1;

		if (t == null) {
			AppLogger.error("[insert]advert == null!!!");
			return result;
		}

		AdvertJsonHelper.serializeAttrs(t);
		long serverId = ApplicationUtils.getServerId();
		if (serverId > 0) {
			t.setOwnId(serverId);
		}
		long did = ApplicationUtils.getDid();
		if (did > 0) {
			t.clientId = did;
		}

		Advert a = (Advert) ((Dao) dao).createIfNotExists(t);

		result = a.id;
		AppLogger.info("interface", "[insert]end result=" + result);
		return result;
	}
}
