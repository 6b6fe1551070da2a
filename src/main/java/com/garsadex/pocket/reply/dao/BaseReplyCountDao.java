/*
 * Adapts the parent DAO's generic insert, save and update hooks to ReplyCount rows, and adds a
 * find-then-write path keyed on sub server id, module and type. saveReplyCount asks the subclass's
 * findReplyCount for an existing row. It then hands the ORMLite dao from DaoResolver to
 * updateReplyCount or insertReplyCount. Both write paths stamp the device client id, and the
 * current user as owner when one is logged in, before writing.
 */
package com.garsadex.pocket.reply.dao;

import com.j256.ormlite.dao.Dao;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.pojo.ReplyCount;

import java.sql.SQLException;

/**
 * 评论计数的数据库操作基类
 */
public  abstract class BaseReplyCountDao extends BaseDao2{
	
	/**
	 * The value is cast to ReplyCount, so any other type throws ClassCastException here; the
	 * update hook below casts both of its arguments the same way.
	 */
	@Override
	public long insert(Dao dao, Object value) throws SQLException {
		return insertReplyCount(dao, (ReplyCount) value);
	}

	@Override
	@Deprecated
	public long save(Object value, long serverId) throws SQLException {
		return saveWithServerId((ReplyCount) value, serverId);
	}

	@Override
	public long update(Dao dao, Object value, Object existing) throws SQLException {
		return updateReplyCount(dao, (ReplyCount) value, (ReplyCount) existing);
	}
	
	
	
	
	
	/* <基本操作> ------------------------------------------------------------------------------------------ */
	
	/**
	 * 
	 * @deprecated		请尽量使用 {@link #saveReplyCount(ReplyCount)}
	 */
	@Deprecated
	public long saveWithServerId(ReplyCount replyCount, long serverId) throws SQLException {
		return super.save(replyCount, serverId);
	}
	
	/**
	 * 更新本地ReplyCount
	 * <p/>
	 * Notice
	 * 已存在的记录必须包含id，不然会抛出异常
	 * <p/>
	 * 更新 replyCount.id, replyCount.ownId, replyCount.clientId
	 */
	public long updateReplyCount(Dao<?, Integer> dao, ReplyCount replyCount, ReplyCount exist) throws SQLException {
		// A null record is logged and reported as -1 rather than thrown.
		if(replyCount == null) {
			AppLogger.info("ReplyCountDao", "replyCount == null");
			return -1;
		}
		
		// exist must be a stored row: its id is copied onto replyCount so that ORMLite's update by
		// id targets that row.
		if(exist.getId() <= 0) {
			throw new IllegalArgumentException("replyCount.id must > 0");
		}
		
		long ownerId = MoaApplication.getInstance2().getCurrentUserId();
		// The owner is only overwritten when a user is signed in (id above 0); otherwise the ownId
		// already on replyCount is kept.
		if(ownerId > 0) {
			replyCount.ownId = ownerId;
		}
		
		
		replyCount.id = exist.id;
		replyCount.clientId = ApplicationUtils.getDid();
		
		int count = ((Dao) dao).update(replyCount);
		
		// Returns the number of rows updated, not the row id, or -1 when no row matched.
		return count > 0 ? count : -1;
	}
	
	/**
	 * 插入本地ReplyCount
	 * 
	 * 更新 replyCount.ownId, replyCount.clientId
	 */
	public long insertReplyCount(Dao<?, Integer> dao, ReplyCount replyCount) throws SQLException {
		if(replyCount == null) {
			AppLogger.info("ReplyCountDao", "replyCount == null");
			return -1;
		}
		
		long ownerId = MoaApplication.getInstance2().getCurrentUserId();
		if(ownerId > 0) {
			replyCount.ownId = ownerId;
		}
		
		
		replyCount.clientId = ApplicationUtils.getDid();
		
		// createIfNotExists inserts only when no row with this id exists and returns the stored
		// object, whose id becomes the result.
		ReplyCount info = (ReplyCount) ((Dao) dao).createIfNotExists(replyCount);
		
		return info != null ? info.getId() : -1;
	}
	
	/* </基本操作> ------------------------------------------------------------------------------------------ */
	
	
	
	
	
	/* <自定义> ------------------------------------------------------------------------------------------ */
	
	/**
	 * 查询
	 * 
	 * @param subSid		下属对象server id
	 * @param module		模块
	 * @param type		评论类型
	 */
	public abstract ReplyCount findReplyCount(long subSid, Reply.ReplyModule module, Reply.ReplyKind type) throws SQLException;
	
	/**
	 * 保存或更新replyCount
	 * 
	 * <p/>
	 * 通过 subSid, module, type 判断是否数据库中已存在，若不存在则创建，存在则更新
	 */
	public long saveReplyCount(ReplyCount replyCount) throws SQLException {
		// Holding the class lock makes the lookup and the following insert or update one step for
		// all saveReplyCount callers. Without it, two calls for the same key could both miss and
		// both insert.
		synchronized (BaseReplyCountDao.class) {
			if(replyCount == null) {
				AppLogger.info("ReplyCountDao", "replyCount == null");
				return -1;
			}
			
			// subSid is part of the lookup key, so a value of zero or below throws, while a null
			// record only returns -1.
			if(replyCount.subSid <= 0) {
				throw new IllegalArgumentException("replyCount.subSid must > 0");
			}
			
			ReplyCount existing = findReplyCount(replyCount.subSid, replyCount.module, replyCount.type);
			Dao dao = DaoResolver.daoFor(ReplyCount.class);
			
			if(existing != null) {
				return updateReplyCount(dao, replyCount, existing);
			} else {
				return insertReplyCount(dao, replyCount);
			}
		}
	}
	
	
	/* </自定义> ------------------------------------------------------------------------------------------ */
	
}
