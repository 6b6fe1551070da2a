/*
 * Data access for Notification records, adding a lookup by numeric id to the inherited base
 * operations.
 */
package com.garsadex.pocket.notify.dao;

import com.garsadex.pocket.common.dao.BaseDao;
import com.garsadex.pocket.notify.pojo.Notification;

import java.sql.SQLException;

/**
 * Notification 的 DAO
 * 
 */
public interface NotificationDao extends BaseDao<Notification> {

    Notification queryById(long nid) throws SQLException;

}
