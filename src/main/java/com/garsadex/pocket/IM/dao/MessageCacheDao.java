package com.garsadex.pocket.IM.dao;

import com.garsadex.pocket.IM.activity.ImListVO.ImType;
import com.garsadex.pocket.IM.pojo.MessageCache;

import java.sql.SQLException;

/**
 * IM最新消息缓存Dao
 * 
 */
public interface MessageCacheDao {

	/**
	 * 插入消息记录
	 * 
	 * @param bean
	 * @return
	 * @throws SQLException
	 */
	public int insertCache(MessageCache bean) throws SQLException;

	/**
	 * 删除指定类型的会话
	 * 
	 * @param types
	 * @return
	 * @throws SQLException
	 */
	public int deleteByTypes(Iterable<ImType> types) throws SQLException;

	/**
	 * 根据chatId获取缓存类型对象
	 * 
	 * @param chatId
	 * @return
	 * @throws SQLException
	 */
	public MessageCache findByChatId(long chatId) throws SQLException;

	/**
	 * 按类型和ID条件查找缓存类型对象
	 * 
	 * @param chatId
	 * @param type
	 * @return
	 * @throws SQLException
	 */
	public MessageCache findByChatIdAndType(long chatId, ImType type) throws SQLException;

	/**
	 * 按类型获取最新消息
	 * 
	 * @param type
	 * @return
	 * @throws SQLException
	 */
	public MessageCache findLatestByType(ImType type) throws SQLException;

	/**
	 * 按类型查询会话缓存对象
	 * 
	 * @param type
	 * @return
	 * @throws SQLException
	 */
	public MessageCache findByType(ImType type) throws SQLException;

	/**
	 * 更新会话缓存
	 * 
	 * @param bean
	 * @return
	 * @throws SQLException
	 */
	public int updateCache(MessageCache bean) throws SQLException;

}
