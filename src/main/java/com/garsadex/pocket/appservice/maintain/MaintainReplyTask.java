/*
 * Deletes replies whose linked moment or notification is no longer stored locally. doWork first
 * builds a keep set from the server ids of the replies returned by queryReplies. Then, for MOMENT
 * and then for NOTIFY, it collects the distinct nid values of that module's replies, removes every
 * nid that matches a local Moment or Notification server id, and deletes the replies whose nid is
 * still in the set and whose server id is not in the keep set. The collect, remove and delete
 * helpers must run in that order, because the remove step changes the set that the delete step
 * uses.
 */
package com.garsadex.pocket.appservice.maintain;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.moment.pojo.Moment;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.reply.dao.ReplyDaoImpl;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description:回复表和评论表中的数据清理
 */

public class MaintainReplyTask extends MaintainTask {

	@Override
	protected String getTaskName() {
		return "MaintainReplyTask";
	}

	@Override
	public void doWork() {
		// 查询出的评论在删除时会被保留
		List<Reply> success = new ReplyDaoImpl().queryReplies(Reply.ReplyModule.ALL, 0, 0, 10, ApplicationUtils.getServerId(), ApplicationUtils.getServerId(), Reply.ReplyKind.TXT);
		// The same keep set filters the deletes of both modules.
		Set<Long> successIds = new HashSet<Long>();

		if (CollectionUtils.isNotEmpty(success)) {
			for (Reply v : success) {
				if (v != null) {
					successIds.add(v.serverId);
				}
			}
		}

		AppLogger.debug("maintain", "需要过滤的评论Id集合=" + successIds);

		// 分别处理各自模块的数据
		Set<Long> momentSet = collectReplyNotificationIds(Reply.ReplyModule.MOMENT);
		removeExistingMomentIds(momentSet);
		deleteReplies(Reply.ReplyModule.MOMENT, momentSet, successIds);

		Set<Long> notifySet = collectReplyNotificationIds(Reply.ReplyModule.NOTIFY);
		removeExistingNotifyIds(notifySet);
		deleteReplies(Reply.ReplyModule.NOTIFY, notifySet, successIds);
	}

	/**
	 * 去除本地存在与key集合中的id
	 *
	 * @param deleteIdSet 等待过滤本地的ID的集合，里面的值将会被删除
	 */
	@SuppressWarnings("unchecked")
	private void removeExistingMomentIds(Set<Long> deleteIdSet) {
		try {
			if (deleteIdSet != null && deleteIdSet.size() > 0) {
				QueryBuilder<?, Integer> builder = DaoResolver.daoFor(Moment.class).queryBuilder();
				// Only server_id is selected, so the returned Moment objects carry just that
				// field; the whole table is read to subtract its ids from the set.
				builder.selectColumns("server_id");
				List<Moment> momentList = (List<Moment>) builder.query();
				if (CollectionUtils.isNotEmpty(momentList)) {
					for (Moment moment : momentList) {
						deleteIdSet.remove(moment.serverId);
					}
				}
			}
		} catch (SQLException e) {
			AppLogger.error("maintain", e);
		}
	}

	/**
	 * 去除本地存在与key集合中的id
	 *
	 * @param deleteIdSet 等待过滤本地的ID的集合，里面的值将会被删除
	 */
	@SuppressWarnings("unchecked")
	private void removeExistingNotifyIds(Set<Long> deleteIdSet) {
		try {
			if (deleteIdSet != null && deleteIdSet.size() > 0) {
				QueryBuilder<?, Integer> builder = DaoResolver.daoFor(Notification.class).queryBuilder();
				builder.selectColumns("server_id");
				List<Notification> tmp = (List<Notification>) builder.query();
				if (CollectionUtils.isNotEmpty(tmp)) {
					for (Notification value : tmp) {
						deleteIdSet.remove(value.getServerId());
					}
				}
			}
		} catch (SQLException e) {
			AppLogger.error("maintain", e);
		}
	}

	/**
	 * 将指定模块下所有评论关联的nid去重后提取到一个集合中
	 */
	@SuppressWarnings("unchecked")
	private Set<Long> collectReplyNotificationIds(Reply.ReplyModule module) {

		Set<Long> deleteIdSet = new HashSet<Long>();
		try {
			QueryBuilder<?, Integer> builder = DaoResolver.daoFor(Reply.class).queryBuilder();
			builder.selectColumns("nid");
			// distinct makes each nid appear once, and the query is limited to rows whose module
			// column equals the given enum value.
			builder.distinct();
			builder.where().eq("module", module);
			List<Reply> res = (List<Reply>) builder.query();
			if (CollectionUtils.isNotEmpty(res)) {
				for (Reply value : res) {
					deleteIdSet.add(value.notificationId);
				}
			}
		} catch (SQLException e) {
			AppLogger.error("maintain", e);
		}
		return deleteIdSet;
	}

	private void deleteReplies(Reply.ReplyModule module, Set<Long> deleteIdSet, Set<Long> filterIdSet) {

		// A null or empty set only logs, so no delete is ever built with an empty nid list.
		if (deleteIdSet == null || deleteIdSet.size() == 0) {
			AppLogger.debug("maintain", "没有需要删除的评论关联module: " + module);
		} else {
			try {
				Dao<?, Integer> dao = DaoResolver.daoFor(Reply.class);

				AppLogger.debug("maintain", "需要删除的评论关联的module:" + module + ", deleteIdSet size 为" + deleteIdSet.size());

				DeleteBuilder<?, Integer> builder = dao.deleteBuilder();
				Where<?, Integer> where = builder.where();
				where.in("nid", deleteIdSet);
				where.and();
				where.notIn("server_id", filterIdSet);
				// Deletes rows whose nid is in the remaining set and whose server_id is not in the
				// keep set, so kept replies survive even when their parent no longer exists.
				builder.delete();

				AppLogger.debug("maintain", "删除评论成功，module:" + module);
			} catch (SQLException e) {
				AppLogger.error("maintain", e);
			}
		}
	}
}
