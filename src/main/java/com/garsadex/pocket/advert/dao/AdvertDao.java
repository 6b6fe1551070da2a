/*
 * Adds two app-keyed operations for adverts to BaseDao2: an upsert by app id, and a fetch of the
 * latest advert for an app.
 */
package com.garsadex.pocket.advert.dao;

import com.garsadex.pocket.advert.pojo.Advert;
import com.garsadex.pocket.common.dao.BaseDao2;

import java.sql.SQLException;

public abstract class AdvertDao extends BaseDao2<Advert> {
	public abstract long insertOrUpdateByAppId(Advert t, long appid) throws SQLException;

	public abstract Advert queryLastByAppId(long appid) throws SQLException;
}
