package com.garsadex.pocket.IM.dao;

import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;

import java.sql.SQLException;
import java.util.List;

/**
 * 群组聊天信息DAO
 * 
 */
public interface IMGroupChatMessageDao {
	/**
	 * 获取消息最大ID和最小ID
	 */
	public static class IdRange {
		/**
		 * Both ends are plain longs with no ordering enforced here.
		 */
		public long startId;
		public long endId;
	}

	/**
	 * 查询某个会话下某段时间内的消息列表
	 * 
	 * @param groupId
	 * @param start
	 * @param end
	 * @return
	 * @throws SQLException
	 */
	public List<IMGroupChatMessage> queryMessages(long groupId, long start, long end) throws SQLException;

	/**
	 * 取得消息总数
	 * 
	 * @return
	 * @throws SQLException
	 */
	public long countMessages() throws SQLException;

	/**
	 * select id from XXX where XX = ? order by id desc limit pos, 1
	 * 
	 * @param groupId
	 * @param cutId
	 * @param pos
	 * @return
	 */
	public long findLatestId(long cutId, long groupId, int pos) throws SQLException;

	/**
	 * 删除某个范围内的消息
	 * 
	 * @param groupId
	 * @param start
	 * @param end
	 * @return
	 * @throws SQLException
	 */
	public int deleteRange(long groupId, long start, int end) throws SQLException;

	/**
	 * 删除指定会话下的消息
	 * 
	 * @param groupId
	 * @return
	 */
	public int deleteByGroupId(long groupId) throws SQLException;

	/**
	 * 删除指定ID的消息
	 * 
	 * @return
	 */
	public int deleteByIds(Iterable<Long> ids) throws SQLException;

	/**
	 * 插入聊天消息
	 * 
	 * @param message
	 * @return
	 * @throws SQLException
	 */
	public int insertMessage(IMGroupChatMessage message) throws SQLException;

	/**
	 * 获取全部消息
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<IMGroupChatMessage> listAll() throws SQLException;
}
