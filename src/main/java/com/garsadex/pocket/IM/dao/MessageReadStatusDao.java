/*
 * Stores MessageReadStatus rows through an ORMLite Dao that the caller passes in. It plugs into
 * BaseDao2's generic insert and update entry points by casting the untyped objects and handing
 * them to createStatus and updateStatus. Both of those stamp updatedTime with the current time
 * before they write.
 */
package com.garsadex.pocket.IM.dao;

import com.j256.ormlite.dao.Dao;
import com.garsadex.pocket.IM.pojo.MessageReadStatus;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;

public class MessageReadStatusDao extends BaseDao2 {
	/**
	 * Shared instance. The constructor stays public, so other instances can still be created.
	 */
	public static final MessageReadStatusDao instance = new MessageReadStatusDao();
	
	public MessageReadStatusDao() {
	}
	
	/**
	 * Tag used in the error log entries of both write methods.
	 */
	final String tag = "MessageReadStatusDaoImpl";

	@Override
	public long insert(Dao primaryDao, Object obj) throws SQLException {
		// The cast throws ClassCastException when obj is not a MessageReadStatus.
		return this.createStatus(primaryDao, (MessageReadStatus) obj);
	}

	@Override
    public long update(Dao primaryDao, Object old, Object newObj) throws SQLException {
        return this.updateStatus(primaryDao, (MessageReadStatus) old, (MessageReadStatus) newObj);
    }
	/**
	 * 更新消息已读状态
	 * 
	 * @param dao
	 * @param old
	 * @param newObj
	 * @return
	 * @throws SQLException
	 */
    public long updateStatus(Dao<?, Integer> dao, MessageReadStatus old, MessageReadStatus newObj)
            throws SQLException {
        long key = -1;
        if (dao != null && old != null && newObj != null) {
            Dao<MessageReadStatus, Integer> messageReadStatusDao = (Dao<MessageReadStatus, Integer>) dao;
            // The row written is old with newObj's id copied in, so newObj contributes only its
            // id. Returns ORMLite's updated-row count, or -1 when any argument is null.
            old.id = newObj.id;
            old.updatedTime = System.currentTimeMillis();
            key = messageReadStatusDao.update(old);
        } else {
            AppLogger.error("error-> " + tag, "dao is null");
        }
        return key;
    }
	/**
	 * 插入一个成员状态。
	 * 
	 * @param dao
	 * @param status
	 * @return
	 * @throws SQLException
	 */
	public long createStatus(Dao<?, Integer> dao, MessageReadStatus status) throws SQLException {
		long key = -1;
		if (dao != null && status != null) {
			Dao<MessageReadStatus, Integer> messageStatusDao = (Dao<MessageReadStatus, Integer>) dao;
			// The time is stamped before setOwnerFields and create, so the inserted row carries
			// it. Returns ORMLite's created-row count, or -1 when dao or status is null.
			status.updatedTime = System.currentTimeMillis();
			DaoUtils.setOwnerFields(status);
			key = messageStatusDao.create(status);
		} else {
			AppLogger.error("error-> " + tag, "dao is null");
		}
		return key;
	}
}
