/*
 * Stores, finds, batches and deletes Reply rows for the current owner and device client. Writes go
 * through insert and updateReply. These set a null module to NOTIFY, pack replyToIds and
 * attachments into string columns with ReplyDaoUtils, and stamp the owner and client id. Reads
 * unpack those columns after loading. save chooses insert or update by looking up the server id
 * and module. Like-records are addressed by module, notification id, the LIKE type and the current
 * server user as creator.
 */
package com.garsadex.pocket.reply.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.pojo.Reply.ReplyKind;
import com.garsadex.pocket.reply.pojo.Reply.ReplyModule;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 评论的数据库操作
 */
public class ReplyDaoImpl extends BaseReplyDao {
	private static final String TAG = ReplyDaoImpl.class.getSimpleName();
	
	public static ReplyDaoImpl instance = new ReplyDaoImpl();

	/* <基本操作> ------------------------------------------------------------------------------------------ */

	@Override
	public long update(Dao dao, Object value, Object existing) throws SQLException {
		return updateReply((Dao<?, Integer>) dao, (Reply) value, (Reply) existing);
	}
	
	@Override
	public Reply loadReply(int id) throws SQLException {
		// The loaded row's string columns are unpacked back into attachmentList and replyToIds;
		// both helpers accept a null reply.
		Reply reply = findById(Reply.class, id);
		ReplyDaoUtils.fromJsonAttachments(reply);
		ReplyDaoUtils.parseReplyTo(reply);
		return reply;
	}
	

	/**
	 * 插入或更新 Reply，serverId 为 0 时直接插入
	 */
	@Override
	public long save(Reply value, long serverId) throws SQLException {
		if(value == null) {
			throw new IllegalArgumentException("T is null");
		}
		if(serverId < 0) {
			throw new IllegalArgumentException("serverId must > 0; serverId = " + serverId );
		}
		
		Dao dao = DaoResolver.daoFor(value.getClass());
		long ret;
		
		// A server id of 0 is inserted without a lookup; a positive id is looked up with the
		// reply's module (null meaning NOTIFY). For example, serverId 42 with a stored NOTIFY row
		// 42 updates that row, and with no such row it inserts.
		if(serverId == 0) {
			ret = insert(dao, value);
		} else {
			Reply exist = findReply(serverId, value.getModule());
			ret = (exist == null) ? insert(dao, value) : updateReply(dao, value, exist);
		}
		return ret;
	}
	
	/**
	 * 更新本地reply
	 * 
	 * <br/><br/>
	 * <i><small><b>（经过此函数处理的reply变化）</b></small></i>
	 * <li><font color='green'>reply.replyToStr</font>：会被新数据取代</li>
	 * <li><font color='green'>reply.jsonAttachs</font>：会被新数据取代</li>
	 * <li><font color='green'>reply.clientId</font>：使用默认的客户端id取代</li>
	 * <li><font color='green'>reply.module</font>：为空时改为 NOTIFY</li>
	 */
	public synchronized long updateReply(Dao<?, Integer> dao, Reply value, Reply exist) throws SQLException {
		if(value == null) {
			AppLogger.info(TAG, "update error: reply is null");
			return -1;
		}
		// exist must carry a local id, which is copied onto value so that the update by id hits
		// the stored row.
		if(exist.getId() <= 0) {
			throw new IllegalArgumentException("reply's id must init, id = " + value.getId());
		}
		value.setId(exist.getId());
		
		// module 为空时默认改为 NOTIFY
		value.setModule(value.getModule() == null ? Reply.ReplyModule.NOTIFY : value.getModule());
		
		
		// 将 replyToIds 拼接成 replyToStr，附件列表转成 json
		ReplyDaoUtils.formatReplyTo(value);
		ReplyDaoUtils.toJsonAttachments(value);
		
		long ownerId = MoaApplication.getInstance2().getCurrentUserId();
		if(ownerId > 0) {
			value.setOwnId(ownerId);
		}
		// Only the update path sets updatedTime; insert keeps whatever value the reply carries.
		long now = System.currentTimeMillis();
		value.setUpdatedTime(now);
		
		value.clientId = ApplicationUtils.getDid();
		
		int count = ((Dao) dao).update(value);
		
		// On success returns the local row id, unlike the ReplyCount update, which returns a
		// count; returns -1 when no row changed.
		return count > 0 ? value.getId() : -1;
	}
	
	/**
	 * 插入本地reply
	 * 
	 * <br/><br/>
	 * <i><small><b>（经过此函数处理的reply变化）</b></small></i>
	 * <li><font color='green'>reply.replyToStr</font>：会被新数据取代</li>
	 * <li><font color='green'>reply.jsonAttachs</font>：会被新数据取代</li>
	 * <li><font color='green'>reply.clientId</font>：使用默认的客户端id取代</li>
	 * <li><font color='green'>reply.module</font>：为空时改为 NOTIFY</li>
	 */
	@Override
	public synchronized long insert(Dao dao, Object obj) throws SQLException {
		Reply value = (Reply) obj;
		if(value == null) {
			AppLogger.info(TAG, "insert error: reply is null");
			return -1;
		}
		
		// A reply without a notification id is refused with -1, so every inserted row is tied to a
		// notification.
		if(value.getNotificationId() == null) {
			AppLogger.info(TAG, "insert error: reply must has a notification id");
			return -1;
		}
		
		// Resetting the id to 0 stops a leftover local id from making createIfNotExists return an
		// existing row instead of inserting.
		value.setId(0);
		
		// module 为空时默认改为 NOTIFY
		value.setModule(value.getModule() == null ? Reply.ReplyModule.NOTIFY : value.getModule());

		ReplyDaoUtils.formatReplyTo(value);
		ReplyDaoUtils.toJsonAttachments(value);
		
		long ownerId = MoaApplication.getInstance2().getCurrentUserId();
		if(ownerId > 0) {
			value.setOwnId(ownerId);
		}
		
		value.clientId = ApplicationUtils.getDid();
		Reply info = (Reply) ((Dao) dao).createIfNotExists(value);
		
		return info != null ? info.getId() : -1;
	}
	
	/**
	 * 查询
	 * 
	 * @param serverId		Reply server id
	 */
	public Reply findReply(long serverId, ReplyModule module) throws SQLException {
		// Server ids of zero or below return null without querying.
		if(serverId <= 0) {
			return null;
		}
		
		module = module != null ? module : ReplyModule.NOTIFY;
		
		Dao replyDao = DaoResolver.daoFor(Reply.class);
		QueryBuilder<?, Integer> builder = replyDao.queryBuilder();
		Where<?, Integer> where = builder.where()
				.eq("server_id", serverId);
		DaoUtils.addOwnerClientFilter(where);

		where.and()
				.eq("module", module);
		
		List list = builder.query();
		// Only the first match is used; with none, info is null and both unpack helpers tolerate
		// that.
		Reply info = (list == null || list.size() < 1) ? null : (Reply) list.get(0);
		ReplyDaoUtils.parseReplyTo(info);
		ReplyDaoUtils.fromJsonAttachments(info);
		
		return info;
	}

	/**
	 * 批量保存
	 * <p/>
	 * <font color='red'><b>注意：</b></font> list 内部元素会被改变
	 */
	public boolean batchSaveReplies(final List<Reply> list) throws SQLException {
		if(!CollectionUtils.isNotEmpty(list))
			return true;

        return new BatchTaskOptimize<Reply>() {
            @Override
            public boolean processBatch(final List<Reply> replies) {
                // The whole list runs inside one callBatchTasks call. An exception escaping it is
                // printed and turned into false.
                try {
                    return DaoResolver.daoFor(Reply.class).callBatchTasks(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            if (replies == null) {
                                return true;
                            }

                            boolean isAllOk = true;
                            // Each reply is saved with its own server id, so 0 inserts and other
                            // ids update or insert. save also changes each reply's id, module and
                            // clientId. An SQLException marks failure but does not stop the rest.
                            for (Reply reply : replies) {
                                try {
                                    ReplyDaoImpl.this.save(reply, reply.getServerId());
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                    isAllOk = false;
                                }
                            }
                            return isAllOk;
                        }
                    }).booleanValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }.processBatch(list);
	}

	/* </基本操作> ------------------------------------------------------------------------------------------ */
	
	
	/* <自定义> ------------------------------------------------------------------------------------------ */
	
	public boolean batchDeleteByServerIds(final ReplyModule module, final List<Long> ids) throws SQLException {
		// A null or empty id list counts as success with nothing deleted.
		if(!CollectionUtils.isNotEmpty(ids)) {
			return true;
		}
		
		return new BatchTaskOptimize<Long>() {
			@Override
			public boolean processBatch(final List<Long> batch) {
				try {
					return DaoResolver.daoFor(Reply.class).callBatchTasks(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							if(batch == null) {
								return true;
							}
							
							boolean isAllOk = true;
							// Each id is deleted through deleteByServerId with the same module,
							// all within the one batch call.
							for(long id : batch) {
								try {
									deleteByServerId(module, id);
								} catch (SQLException e) {
									e.printStackTrace();
									isAllOk = false;
								}
							}
							return isAllOk;
						}
					}).booleanValue();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}.processBatch(ids);
	}
	
	/**
	 * 获取当前用户的点赞记录
	 * <p/>
	 * <li> 通过 module, notificationId 判断是否数据库中已存在，若不存在则创建，存在则返回已有记录的 id
	 */
	public long saveOrGetReply(Reply reply) throws SQLException {
		
		// Looks for the current server user's LIKE reply for this module and notification. If one
		// exists, its local id is returned and reply is not written; otherwise reply goes through
		// insert, which returns -1 if it has no notification id.
		Dao replyDao = DaoResolver.daoFor(Reply.class);
		QueryBuilder<?, Integer> builder = replyDao.queryBuilder();
		Where<?, Integer> where = builder.where()
				.eq("module", reply.module)
				.and()
				.eq("nid", reply.notificationId)
				.and()
				.eq("type", ReplyKind.LIKE)
				.and()
				.eq("created_by", String.valueOf(ApplicationUtils.getServerId()));
		
		List list = builder.query();
		if(!CollectionUtils.isNotEmpty(list)) {
			return insert(replyDao, reply);
		} else {
			reply = (Reply) list.get(0);
			return reply.id;
		}
	}
	
	/**
	 * Writes sid into server_id on the current server user's LIKE rows for this module and
	 * notification, limited to the owner/client scope.
	 */
	public void updateServerIdByNotificationId(long sid, ReplyModule module, long notificationId) throws SQLException {
		Dao replyDao = DaoResolver.daoFor(Reply.class);
		UpdateBuilder<?, Integer> builder = replyDao.updateBuilder();
		Where<?, Integer> where = builder.where()
				.eq("module", module)
				.and()
				.eq("nid", notificationId)
				.and()
				.eq("type", ReplyKind.LIKE)
				.and()
				.eq("created_by", String.valueOf(ApplicationUtils.getServerId()));

		DaoUtils.addOwnerClientFilter(where);
				
		builder.updateColumnValue("server_id", sid);
		builder.update();
	}
	
	/**
	 * Removes the current server user's LIKE rows for this module and notification within the
	 * owner/client scope, and returns the deleted row count.
	 */
	public long deleteByNotificationId(ReplyModule module, long notificationId) throws SQLException {
		Dao replyDao = DaoResolver.daoFor(Reply.class);
		DeleteBuilder<?,Integer> builder = replyDao.deleteBuilder();
		Where<?, Integer> where = builder.where()
				.eq("module", module)
				.and()
				.eq("nid", notificationId)
				.and()
				.eq("type", ReplyKind.LIKE)
				.and()
				.eq("created_by", String.valueOf(ApplicationUtils.getServerId()));
		
		DaoUtils.addOwnerClientFilter(where);
		
		return builder.delete();
	}
	
	/**
	 * The -1 arguments and null type drop the creator, sub uid and type filters. beginSid is an
	 * exclusive upper bound on server_id; for example, beginSid 100 with limit 20 gives at most 20
	 * rows below 100, highest first.
	 */
	public List<Reply> listReplies(ReplyModule module, long notificationId, long beginSid, int limit) {
		return queryReplies(module, notificationId, beginSid, limit, -1, -1, null);
	}
	
	public List<Reply> queryReplies(ReplyModule module, long notificationId, long beforeServerId, int limit, long excludeCreatorId, long subUid, ReplyKind type) {
		List list = null;
		try {
			QueryBuilder<?, Integer> builder = DaoResolver.daoFor(Reply.class).queryBuilder();
			Where where = builder.where();
			
			
			
			// added records whether a condition already exists so that and() is only placed
			// between conditions; rec1 keeps the latest condition for the subUid clause.
			boolean added = false;
			// 最近加入的一个条件
			Where rec1 = null;
			// notification id
			if(notificationId > 0) {
				rec1 = where.eq("nid", notificationId);
				added = true;
			}
			
			// module
			if(module != ReplyModule.ALL) {
				// ALL leaves module unfiltered; null is treated as NOTIFY.
				if(added) {
					where.and();
				}
				added = true;
				rec1 = where.eq("module", module != null ? module : ReplyModule.NOTIFY);
			}
			
			if(beforeServerId > 0) {
				if(added) {
					where.and();
				}
				
				added = true;
				// The comparison is strictly less than, so the row with beforeServerId itself is
				// left out.
				rec1 = where.lt("server_id", beforeServerId);
			}
			
			if(excludeCreatorId > 0) {
				if(added) {
					where.and();
				}
				added = true;
				// created_by is compared as text, so the creator id is turned into a string.
				rec1 = where.ne("created_by", "" + excludeCreatorId);
			}
			
			if(type != null) {
				if(added) {
					where.and();
				}
				added = true;
				rec1 = where.eq("type", type);
			}
			
			// Matches subUid either inside reply_to_str (pattern %subUid%) or in sub_uid, and
			// joins that to rec1 with a two-argument and. The clause is only added when an earlier
			// condition exists.
			if(subUid > 0) {
				if(added) {
					where.and(rec1, where.or(
							DaoUtils.addLike(where, "reply_to_str", "%" + subUid + "%"),
							where.eq("sub_uid", subUid)));
				}
				added = true;
			}
			
			// Which DaoUtils owner/client helper is applied depends on whether any condition was
			// added above.
			if(added){
				DaoUtils.addOwnerClientFilter(where);
			}else{
				DaoUtils.restrictToOwnerClient(where);
			}

			if(limit > 0) {
				builder.limit((long) limit);
			}
			// Sorting newest server ids first lets the smallest id in one page serve as
			// beforeServerId for the next page.
			builder.orderBy("server_id", false);
			
			list = builder.query();
			if(list != null && list.size() > 0) {
				for(Object obj : list) {
					ReplyDaoUtils.fromJsonAttachments((Reply) obj);
				}
			} else {
				// An empty result is returned as null, as is an SQL error, so callers must check
				// for null rather than test the size.
				list = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	/**
	 * 获取指定 notificationId 集合对应的评论回复记录
	 * 
	 * @param module
	 *            所属模块
	 * @param set
	 *            notificationId 集合
	 * @return
	 */
	public List<Reply> listReplyByNotificationIds(ReplyModule module, Set<Long> set) throws SQLException {
		// Returns every owner/client-scoped row for the module (null meaning NOTIFY) whose nid is
		// in set, with replyToIds and attachments unpacked; the list is never null.
		Dao replyDao = DaoResolver.daoFor(Reply.class);
		QueryBuilder<?, Integer> builder = replyDao.queryBuilder();

		Where<?, Integer> where = builder.where();
		DaoUtils.restrictToOwnerClient(where);
		
		where.and();
		where.eq("module", module != null ? module : ReplyModule.NOTIFY);
		
		where.and();
		where.in("nid", set);
		
		List list = builder.query();
		
		if(list == null) {
			list = new ArrayList<Reply>();
		}
		for(int i=0; i<list.size(); i++) {
			ReplyDaoUtils.parseReplyTo((Reply) list.get(i));
			ReplyDaoUtils.fromJsonAttachments((Reply) list.get(i));
		}
		
		return list;
	}
	
	/**
	 * Same filter as listReplyByNotificationIds, but only the selected columns are read, so the
	 * other fields of each returned Reply stay unset.
	 */
	public List<Reply> listReplySummaries(ReplyModule module, Set<Long> notificationIds) throws SQLException {
		Dao replyDao = DaoResolver.daoFor(Reply.class);
		QueryBuilder<?, Integer> builder = replyDao.queryBuilder();
		builder.selectColumns("id",
				"created_time",
				"created_by",
				"server_id",
				"nid",
				"type",
				"content");

		Where<?, Integer> where = builder.where();
		DaoUtils.restrictToOwnerClient(where);
		
		where.and();
		where.eq("module", module != null ? module : ReplyModule.NOTIFY);
		where.and();
		where.in("nid", notificationIds);
		
		List list = builder.query();
		
		if(list == null) {
			list = new ArrayList<Reply>();
		}
		for(int i=0; i<list.size(); i++) {
			ReplyDaoUtils.parseReplyTo((Reply) list.get(i));
			ReplyDaoUtils.fromJsonAttachments((Reply) list.get(i));
		}
		
		return list;
	}
	
	/**
	 * 根据server ID删除
	 * 
	 * @param serverId		所删除评论的serverId
	 */
	public synchronized long deleteByServerId(ReplyModule module, long serverId) throws SQLException {
		long count = 0;
		
		// Server ids of zero or below return -1 without touching the database.
		if(serverId <= 0) {
			AppLogger.info(TAG, "delete error: serverId <= 0");
			return -1;
		}
		try {
			// 未指定模块时默认为 NOTIFY
			if(module == null) {
				module = Reply.ReplyModule.NOTIFY;
			}
			DeleteBuilder<?, Integer> builder = DaoResolver.daoFor(Reply.class).deleteBuilder();
			Where<?, Integer> where = builder.where().eq("server_id", serverId);
			DaoUtils.addOwnerClientFilter(where);
			
			// ALL deletes the server id in every module; a null module was already mapped to
			// NOTIFY above.
			if(module != ReplyModule.ALL) {
				where.and();
				where.eq("module", module);
			}
			
			count = builder.delete();
		} catch(SQLException e) {
			// SQL errors are printed and swallowed, so a failed delete returns 0, the same as a
			// delete that matched nothing.
			e.printStackTrace();
		}
		
		return count;
	}
	
	/* </自定义> ------------------------------------------------------------------------------------------ */
}
