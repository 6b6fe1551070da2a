package com.garsadex.pocket.IM.dao;

import com.garsadex.pocket.IM.pojo.IMUserChatMessage;

import java.sql.SQLException;

/**
 * 个人聊天消息记录操作Dao
 * 
 */
public interface IMUserChatMessageDao {
	/**
	 * 插入聊天消息
	 * 
	 * @param message
	 * @return
	 * @throws SQLException
	 */
	public int insertMessage(IMUserChatMessage message) throws SQLException;

	/**
	 * 删除与某个个人的聊天消息
	 * 
	 * @param userId
	 * @return
	 * @throws java.sql.SQLException
	 */
	public int deleteByUserId(long userId) throws SQLException;
	
	/**
	 * 删除两个人的聊天消息
	 * 
	 * @param userId1
	 * @param userId2
	 * @return
	 * @throws java.sql.SQLException
	 */
	public int deleteByUserRange(long userId1, long userId2) throws SQLException;
}
