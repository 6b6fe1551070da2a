/*
 * Looks up and batch-saves ReplyCount rows, scoped to the current owner and client through
 * DaoUtils filters. findReplyCount supplies the lookup that the inherited saveReplyCount relies
 * on. batchSaveReplyCounts sends each record through that same find-then-insert-or-update path.
 */
package com.garsadex.pocket.reply.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.pojo.Reply.ReplyKind;
import com.garsadex.pocket.reply.pojo.Reply.ReplyModule;
import com.garsadex.pocket.reply.pojo.ReplyCount;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 评论计数的数据库操作
 */
public class ReplyCountDaoImpl extends BaseReplyCountDao {
	
	public static ReplyCountDaoImpl instance = new ReplyCountDaoImpl();
	
	
	@Override
	public ReplyCount findReplyCount(long subSid, ReplyModule module, ReplyKind type) throws SQLException {
		// ALL is rejected because it is not a stored module; null instead falls back to NOTIFY in
		// the filter below.
		if(module == ReplyModule.ALL) {
			throw new IllegalArgumentException("module cannot be ALL");
		}
		Dao ReplyCountDao = DaoResolver.daoFor(ReplyCount.class);
		QueryBuilder<?, Integer> builder = ReplyCountDao.queryBuilder();
		Where<?, Integer> where = builder.where();
		where.eq("sub_sid", subSid);
		where.and();
		where.eq("module", module != null ? module : ReplyModule.NOTIFY);
		// A null type drops the type condition, so rows of any type match and only the first
		// returned one is used.
		if(type != null) {
			where.and();
			where.eq("type", type);
		}
		DaoUtils.addOwnerClientFilter(where);
		List<?> replyCounts = builder.query();
		// Returns the first match or null; with no orderBy, the database decides which row comes
		// first.
		return (replyCounts != null && replyCounts.size() > 0) ? (ReplyCount) replyCounts.get(0) : null;
	}
	
	/**
	 * Uses the same filter as findReplyCount but matches any sub_sid in subSids and returns every
	 * matching row.
	 */
	@SuppressWarnings("unchecked")
	public List<ReplyCount> findReplyCountsByIds(List<Long> subSids, ReplyModule module, ReplyKind type) throws SQLException {
		if(module == ReplyModule.ALL) {
			throw new IllegalArgumentException("module cannot be ALL");
		}
		Dao ReplyCountDao = DaoResolver.daoFor(ReplyCount.class);
		QueryBuilder<?, Integer> builder = ReplyCountDao.queryBuilder();
		Where<?, Integer> where = builder.where();
		where.in("sub_sid", subSids);
		where.and();
		where.eq("module", module != null ? module : ReplyModule.NOTIFY);
		if(type != null) {
			where.and();
			where.eq("type", type);
		}
		DaoUtils.addOwnerClientFilter(where);
		return	(List<ReplyCount>) builder.query();
	}
	
	public boolean batchSaveReplyCounts(final List<ReplyCount> list) throws SQLException {
		// A null or empty list counts as success with nothing written.
		if (!CollectionUtils.isNotEmpty(list))
			return true;

		return new BatchTaskOptimize<ReplyCount>() {
			@Override
			public boolean processBatch(List<ReplyCount> data) {
				boolean isAllOk = true;
				if (data != null) {
					StringBuilder err = null;
					// Each record is saved on its own, so a record that throws SQLException is
					// noted and the loop still writes the rest.
					for (ReplyCount replyCount : data) {
						try {
							saveReplyCount(replyCount);
						} catch (SQLException e) {
							// The error buffer is created on the first failure, so it is always
							// set whenever isAllOk is false at the log call.
							if (err == null) {
								err = new StringBuilder();
							}
							err.append("subSid = " + replyCount.subSid + ", " + " module = " + replyCount.module + "  "
									+ Log.getStackTraceString(e) + "\n\n");
							isAllOk = false;
						}
					}
					if (!isAllOk) {
						AppLogger.info("ReplyCountDaoImpl", "batchInsertOrUpdate failed\n" + err.toString());
					}
				}
				return isAllOk;
			}
		}.processBatch(list);
	}
	
}
