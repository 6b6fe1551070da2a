/*
 * Prunes locally stored IM data in up to four steps run by doWork: stale message-cache rows
 * together with their messages, group chats above 1000 messages, contact conversations above 400
 * messages, and discussion-group messages chosen by rank and age. Each step creates its own DAOs
 * and catches and logs any exception, so one failing step does not prevent the next. Age checks
 * compare against the device clock plus ApplicationUtils.getServerTimeOffset.
 */
package com.garsadex.pocket.appservice.maintain;

import android.support.annotation.NonNull;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.discuss.DiscussHelper;
import com.garsadex.pocket.IM.activity.message.ImItemComparator;
import com.garsadex.pocket.IM.comparator.MessageCacheComparator;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.dao.MessageCacheDaoImpl;
import com.garsadex.pocket.IM.handler.ImGroupMessageService;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.pojo.MessageCache;
import com.garsadex.pocket.IM.vo.IdVersionVo;
import com.garsadex.pocket.IM.vo.NamedIdVersionVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Description:清理过期的IM消息
 * sid 为 645985 时只清理讨论组消息，其他情况下还会清理消息缓存、组聊消息和联系人消息
 */

public class MaintainImTask extends MaintainTask {

	@Override
	protected String getTaskName() {
		return "MaintainImTask";
	}

	@Override
	public void doWork() {
		boolean isCityType = AppSession.getCurrentServerId() == 645985;
		if (!isCityType) {
			// 1. 删除“消息缓存表”历史数据及其对应的消息
			deleteOldCacheMessages();
			// 2. 删除“组消息表”历史数据
			cleanGroupMessages();
			// 3. 清理联系人消息
			cleanUserMessages();
		}
		// 4. 删除讨论组历史消息
		deleteDiscussedMessages();
	}

	/**
	 * 删除超出数量限制或过期的消息缓存，以及它们对应的消息
	 */
	private void deleteOldCacheMessages() {
		try {
			MessageCacheDaoImpl cacheDao = new MessageCacheDaoImpl();

			List<MessageCache> caches = cacheDao.listActiveCaches();
			if (CollectionUtils.isNotEmpty(caches)) {
				// Sorting must come before trimming, because the trim helpers take entries from
				// the tail and so depend on MessageCacheComparator's order to choose which caches
				// go.
				Collections.sort(caches, new MessageCacheComparator());

				List<MessageCache> staleCaches = trimCacheList(caches);

				if (CollectionUtils.isNotEmpty(staleCaches)) {

					IMUserMessageDaoImpl messageDao = new IMUserMessageDaoImpl();
					GroupChatMessageDaoImpl groupMessageDao = new GroupChatMessageDaoImpl();

					for (MessageCache cache : staleCaches) {
						if (cache != null) {
							// Each cache is deleted in its own call with its own try block, so one
							// failure does not stop the remaining caches.
							deleteCacheMessage(cache, messageDao, groupMessageDao);
						}
					}
				}
			}
		} catch (Exception e) {
			AppLogger.error("exception", e);
		}
	}

	/**
	 * Messages are deleted before the cache row; if the message delete throws, the cache row is
	 * kept and the exception is logged.
	 */
	private void deleteCacheMessage(MessageCache cache, IMUserMessageDaoImpl messageDao, GroupChatMessageDaoImpl groupMessageDao) {
		try {
			// 1. IM消息实际表中删除对应数据
			deleteMessageByType(cache, messageDao, groupMessageDao);
			// 2. 消息缓存表中删除对应数据
			MessageCacheDaoImpl cacheDao = new MessageCacheDaoImpl();
			cacheDao.delete(cache);
		} catch (Exception e) {
			AppLogger.error("exception", e);
		}
	}

	private void deleteMessageByType(MessageCache cache, IMUserMessageDaoImpl messageDao, GroupChatMessageDaoImpl groupMessageDao) throws SQLException {
		if (cache != null) {
			// 1. IM消息实际表中删除对应数据
			long serverId = cache.serverId;
			// USER caches delete the conversation between the cache's serverId and the current
			// user, the four group-like types delete by target server id, and any other type
			// deletes no messages, although the caller still removes the cache row.
			if (cache.imType == ImListVO.ImType.USER) {
				// 个人
				int r = messageDao.deleteConversation(serverId, AppSession.getCurrentServerId());
				AppLogger.debug("maintain", "userChatMessageDao.delete(long, long) serverId = " + serverId + ", result = " + r);

			} else if (cache.imType == ImListVO.ImType.GROUP //群组
					|| cache.imType == ImListVO.ImType.PRIVATE_TEAM // 私有团队
					|| cache.imType == ImListVO.ImType.PUBLIC_TEAM // 种子团队
					|| cache.imType == ImListVO.ImType.IM_GROUP // 讨论组
					) {
				int r = groupMessageDao.deleteByToServerId(serverId);
				AppLogger.debug("maintain", "groupChatMessageDao.deleteMessage(long) serverId = " + serverId + ", result = " + r);
			}
		}
	}

	/**
	 * Two regimes: with 150 or fewer caches, only expired caches past the first 88 are picked;
	 * above 150, everything past the first 150 is picked regardless of age. Example: 200 caches
	 * give the last 50, while 120 caches give at most the 32 tail entries that are old enough.
	 */
	private List<MessageCache> trimCacheList(List<MessageCache> caches) {
		if (!CollectionUtils.isNotEmpty(caches)) {
			return new ArrayList<>(0);
		}
		int size = caches.size();
		if (size <= 150) {
			return pickExpired(caches);
		}
		return takeLast(caches, 150, size);
	}

	/**
	 * Walks backwards from the last index and collects non-null entries until size - expect are
	 * found; nulls are skipped without being counted, so the walk can reach further back than size
	 * - expect positions.
	 */
	@NonNull
	private List<MessageCache> takeLast(List<MessageCache> caches, int expect, int size) {
		int willReturn = size - expect;

		int i = 0;
		List<MessageCache> results = new ArrayList<MessageCache>(willReturn);
		int index = size - 1;
		while (i < willReturn) {
			if (caches.get(index) != null) {
				results.add(caches.get(index));
				i++;
			}
			index--;
		}
		return results;
	}

	/**
	 * 从尾部取超出88条的部分，其中创建时间超过180天的缓存才会被返回
	 */
	private List<MessageCache> pickExpired(List<MessageCache> caches) {
		// Examines the last size - 88 non-null entries and keeps only those whose createdTime is
		// more than 15,552,000,000 ms behind the server-adjusted now. Example: 100 caches, so the
		// last 12 are examined.
		int size = caches.size();
		int logicSize = 88;
		if (size <= logicSize) {
			return new ArrayList<>(0);
		}

		int index = size - 1;
		int cleanedSize = size - logicSize;
		List<MessageCache> results = new ArrayList<>(cleanedSize);
		int i = 0;

		while (i < cleanedSize) {
			if (caches.get(index) != null) {
				// The product 6*30*24*60*60 is 15,552,000 and fits in an int; the final 1000L
				// makes the multiplication long, so there is no overflow.
				if (System.currentTimeMillis() + ApplicationUtils.getServerTimeOffset() - caches.get(index).createdTime > 6 * 30 * 24 * 60 * 60 * 1000L) {
					results.add(caches.get(index));
				}
				i++;
			}
			index--;
		}
		return results;
	}

	/**
	 * 清除群组超过1000，除取最近的1000条之外的其他数据
	 */
	private void cleanGroupMessages() {
		try {

			GroupChatMessageDaoImpl dao = new GroupChatMessageDaoImpl();
			// 获取各组聊的消息数量
			List<IdVersionVo> ids = dao.countMessagesPerGroup();

			// version is compared as the message count of each group and targetId is used as the
			// group id.
			if (CollectionUtils.isNotEmpty(ids)) {
				ArrayList<Long> temp = new ArrayList<Long>();
				for (IdVersionVo id : ids) {
					if (id != null && id.version > 1000) {
						temp.add(id.targetId);
					}
				}

				if (temp.size() != 0) {
					// 根据组聊id获取不满足情况的msgServerId
					ArrayList<IMGroupChatMessage> messageList = new ArrayList<IMGroupChatMessage>(temp.size());

					for (Long id : temp) {
						if (id != null) {
							// Fetches the message at offset 1000 in that group; its msgServerId
							// then becomes the bound that deleteOlderMessages receives for the
							// group.
							IMGroupChatMessage gcMsg = dao.findMessageAtOffset(id, 1000L);
							if (gcMsg != null) {
								messageList.add(gcMsg);
							}
						}
					}

					if (messageList.size() != 0) {
						for (IMGroupChatMessage msg : messageList) {
							if (msg != null) {
								int r = dao.deleteOlderMessages(msg.msgServerId, msg.groupServerId);

								AppLogger.debug("maintain", String.format(
										Locale.getDefault(),
										"deleteLessThanMessageServerId msgServerId = %d, to = %d, result = %d",
										msg.msgServerId, msg.groupServerId, r
								));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			AppLogger.error("exception", e);
		}
	}

	/**
	 * 清理联系人IM表中数据
	 */
	private void cleanUserMessages() {
		try {

			IMUserMessageDaoImpl dao = new IMUserMessageDaoImpl();
			List<NamedIdVersionVo> countList = dao.listConversationCounts();

			if (CollectionUtils.isNotEmpty(countList)) {
				// 可能存在重复的，key值为vo.name
				HashMap<String, NamedIdVersionVo> tmpDistinctMap = new HashMap<String, NamedIdVersionVo>();
				// Rows with a null name are dropped, and duplicates are merged by adding their
				// version to the first vo seen, which changes that DAO object in place. Example:
				// rows for one name with 250 and 200 give 450, which passes the 400 threshold
				// although neither row alone would.
				for (NamedIdVersionVo vo : countList) {
					if (vo != null) {
						if (vo.name == null) {
							continue;
						}

						NamedIdVersionVo tmp = tmpDistinctMap.get(vo.name);
						if (tmp == null) {
							tmpDistinctMap.put(vo.name, vo);

						} else {
							tmp.version += vo.version;
						}
					}
				}

				ArrayList<NamedIdVersionVo> temp = new ArrayList<>();
				for (Map.Entry<String, NamedIdVersionVo> entry : tmpDistinctMap.entrySet()) {
					if (entry != null && entry.getValue() != null
							&& entry.getValue().version > 400) {
						temp.add(entry.getValue());
					}
				}

				if (temp.size() != 0) {

					ArrayList<IMUserChatMessage> temp2 = new ArrayList<IMUserChatMessage>();

					for (NamedIdVersionVo vo : temp) {
						if (vo != null) {
							// Only the first vo stored for each name supplies extraSid and
							// targetId, so the offset query uses that pair even when the summed
							// count came from several rows.
							IMUserChatMessage tmp = dao.queryMessageAtOffset(vo.extraSid, vo.targetId, 400);
							if (tmp != null) {
								temp2.add(tmp);
							}
						}
					}

					if (temp2.size() != 0) {

						for (IMUserChatMessage vo : temp2) {
							// Messages without a to are skipped because the delete needs
							// to.serverId.
							if (vo != null && vo.to != null) {

								int result = dao.deleteBefore(vo.msgServerId, vo.fromServerId, vo.to.serverId);

								AppLogger.debug("maintain", String.format(
										Locale.getDefault(),
										"deleteLessThanMsgServerId msgServerId = %d, from = %d , to = %d, result = %d",
										vo.msgServerId, vo.fromServerId, vo.to.serverId, result
								));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			AppLogger.error("exception", e);
		}
	}

	/**
	 * Loads the local group messages, selects ids to drop and deletes them in one deleteByIds
	 * call; when nothing is selected, no DAO is created.
	 */
	private void deleteDiscussedMessages() {
		try {
			ImGroupMessageService groupMessageService = new ImGroupMessageService();

			// 查询本地的组消息
			List<IMGroupChatMessage> messages = groupMessageService.loadLocalGroupMessages();

			List<Long> msgIds = selectStaleMessageIds(messages);
			if (msgIds.size() > 0) {
				GroupChatMessageDaoImpl dao = new GroupChatMessageDaoImpl();
				dao.deleteByIds(msgIds);
			}
		} catch (Exception e) {
			AppLogger.error("exception", e);
		}
	}

	/**
	 * 排序后第100条之后的全部选出，第30条之后超过90天的也选出
	 */
	private List<Long> selectStaleMessageIds(List<IMGroupChatMessage> messages) {
		// After sorting with ImItemComparator, every entry from index 100 on is selected, and
		// separately every entry from index 30 on whose lastTime is more than 7,776,000,000 ms
		// behind the server-adjusted now. An old entry at index 100 or later is added by both
		// loops, so the list can hold the same sid twice. Zero sids are never selected. Example:
		// 120 items give indices 100–119, plus any old ones among 30–119.
		if (messages == null) {
			return new ArrayList<>();
		}
		List<ImListVO> vos = new ArrayList<>();
		for (IMGroupChatMessage msg : messages) {
			if (msg == null) {
				continue;
			}
			// Messages that DiscussHelper cannot convert, which gives null, are left out of the
			// sort and so are never selected.
			ImListVO vo = new DiscussHelper().convertMessage(msg);
			if (vo != null) {
				vos.add(vo);
			}
		}

		Collections.sort(vos, new ImItemComparator());
		int size = vos.size();
		List<Long> out = new ArrayList<>();
		if (size > 100) {
			for (int i = size - 1; i >= 100; i--) {
				ImListVO vo = vos.get(i);
				if (vo != null && vo.sid != 0) {
					out.add(vo.sid);
				}
			}
		}

		long time = ApplicationUtils.getServerTimeOffset() + System.currentTimeMillis();
		for (int i = size - 1; i >= 30; i--) {
			ImListVO vo = vos.get(i);
			if (vo != null && vo.sid != 0) {
				if (time - vo.lastTime > 3 * 30 * 24 * 60 * 60 * 1000L) {
					out.add(vo.sid);
				}
			}
		}
		return out;
	}
}
