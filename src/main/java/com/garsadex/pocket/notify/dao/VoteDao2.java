/*
 * Stores Vote rows in the local database through ORMLite. The generic insert and update entry
 * points cast to Vote and hand off to insertVote and updateVote, which serialize the vote and
 * stamp the device id before writing. Reads and deletes go by server id. OperationCallback sits
 * between a network reply and the caller's Callback: when the server reports success, it mirrors
 * the change into the local table through the inherited save or deleteByServerId and reports the
 * local outcome. Otherwise it forwards the reply unchanged.
 */
package com.garsadex.pocket.notify.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.model.ChangeType;
import com.garsadex.pocket.notify.pojo.Vote;

import java.sql.SQLException;

/**
 * 处理本地数据库相关操作接口实现类
 * 
 */
public class VoteDao2 extends BaseDao2 implements VoteDao{
	private static final String TAG = VoteDao2.class.getSimpleName();
	public static VoteDao instance = new VoteDao2();
	
	@Override
	public long insert(Dao dao,Object obj) throws SQLException{
		return insertVote(dao, (Vote)obj);
	};
	
	@Override
	public long update(Dao dao,Object param,Object obj) throws SQLException{
		return updateVote(dao,(Vote)param,(Vote) obj);
	};
	
	/**
	 * Returns the vote's server id, not a row count, when at least one row was updated, and -1
	 * otherwise. Example: obj has id 0 and vote has id 7, so obj takes id 7. If that row is
	 * updated, the result is obj.getServerId().
	 */
	public long updateVote(Dao<?, Integer> dao, Vote obj, Vote vote) throws SQLException {
		long result = -1;
		//更新id小于0返回-1
		if (obj.getId() <= 0){
			//如果参数没有id，但是vote中有id 则把id设置给参数
			if (vote !=null){
				// A missing id on the parameter is borrowed from the second vote. Only when that
				// vote is null does the method give up.
				obj.setId(vote.getId());
			}else{
				AppLogger.error(TAG, "update: id less than 0 ");
				return result;
			}
		}
		// Serialization and the device id are applied before the write, so the stored row carries
		// both.
		NotifyDaoUtils.serializeVote(obj);
		obj.clientId = ApplicationUtils.getDid();
		//更新个数大于0，返回id
		if (((Dao) dao).update(obj)>0){
			result = obj.getServerId();
		}
		return result;
	}

	/**
	 * Returns the server id of the object ORMLite hands back, or -1 for a null vote or a null
	 * result. The local id is never returned.
	 */
	public long insertVote(Dao<?, Integer> dao, Vote obj) throws SQLException {
		long result = -1;
		//空插入返回-1
		if (obj == null) return result;
		//插入时id=0
		obj.setId(0);
		NotifyDaoUtils.serializeVote(obj);
		long userId = MoaApplication.getInstance2().getCurrentUserId();
		// The owner is set only when a user is logged in. Otherwise the vote keeps whatever ownId
		// it already had.
		if (userId > 0) {
			obj.setOwnId(userId);
		}
		obj.clientId = ApplicationUtils.getDid();
		Vote vote = (Vote) ((Dao) dao).createIfNotExists(obj);
		//创建时返回服务器id,否则返回-1
		if (vote != null) {
			result = vote.getServerId();
		}
		return result;
	}
	
	/** Updates the vote stored under serverId, or inserts it; a null vote is ignored (-1). */
	public long saveOrUpdate(Vote vote, long serverId) throws SQLException {
		return vote == null ? -1 : save(vote, serverId);
	}

	/**
	 * A negative serverId returns null without a query, but 0 is queried. deserializeVote is
	 * called even when no row matched and vote is null.
	 */
	public Vote queryByServerId(long serverId) throws SQLException {
		Vote vote = null;
		if (serverId < 0) {
			return null;
		}
		vote = (Vote) queryByServerId(Vote.class, serverId);
		NotifyDaoUtils.deserializeVote(vote);
		return vote;
	}

	public int removeByServerId(long serverId) throws SQLException {
		int result = -1;
		//服务器id<0的情况下返回-1
		if (serverId < 0) return result;
		DeleteBuilder<?, Integer> builder = DaoResolver.daoFor(Vote.class)
				.deleteBuilder();
		Where<?, Integer> where = builder.where();
		where.eq("server_id", serverId);
		DaoUtils.addOwnerClientFilter(where);
		result = builder.delete();
		return result;
	}
	
	/**
	 * Fields must be filled before the callback is passed to a network call. INSERT needs vote,
	 * UPDATE needs vote with its server id, and DELETE needs serverId. As a non-static inner class
	 * it needs an enclosing VoteDao2, hence new VoteDao2().new OperationCallback().
	 */
	public class OperationCallback implements Callback {
		 public Callback callback;
		 public ChangeType operation;
		 public Vote vote;
		 public long serverId;

		@Override
		public <T> void deliver(CallbackInfo<T> info) {
			// A null reply or an error reply is forwarded to the caller untouched.
			if (info !=null && info.error || info == null) {
				callback.deliver(info);
			}else{
				switch (operation) {
				case INSERT:
					// For INSERT, data must be a Long holding the new server id. Only a value
					// above 0 counts as accepted.
					long returnedServerId = ((Long)info.data).longValue();
					if (returnedServerId > 0) {
						// 设置返回的服务器主键
						vote.setServerId(returnedServerId);
						try {
							// 将存储本地数据库
							long localId = save(vote, returnedServerId);
							if (localId > 0) {
								CallbackUtils.successCallback(callback, Long.valueOf(localId));
							}else{
								//插入失败返回-1
								CallbackUtils.successCallback(callback, Long.valueOf(-1));
							}
						} catch (SQLException e) {
							CallbackUtils.sqlExceptionErrorCallback(callback);
							e.printStackTrace();
						}
					}else{
						callback.deliver(info);
					}
					break;
				case UPDATE:
					// For UPDATE and DELETE, data must be an Integer row count from the server. A
					// count of 0 forwards the reply as is.
					int rows = ((Integer)info.data).intValue();
					if (rows > 0) {
						try {
							long id = save(vote, vote.getServerId());
							if (id > 0) {
								CallbackUtils.successCallback(callback, Long.valueOf(id));
							}else{
								CallbackUtils.successCallback(callback, Long.valueOf(-1));
							}
						} catch (SQLException e) {
							CallbackUtils.sqlExceptionErrorCallback(callback);
							e.printStackTrace();
						}
					}else{
						callback.deliver(info);
					}
					break;
				case DELETE:
					rows = ((Integer)info.data).intValue();
					if (rows > 0) {
						try {
							// The local row is removed by the serverId set on this callback, not
							// by anything in the reply.
							long serId = deleteByServerId(Vote.class, serverId);
							if (serId > 0) {
								CallbackUtils.successCallback(callback, Long.valueOf(serId));
							}else{
								//返回删除失败
								CallbackUtils.successCallback(callback, Long.valueOf(-1));
							}
						} catch (SQLException e) {
							CallbackUtils.sqlExceptionErrorCallback(callback);
							e.printStackTrace();
						}
					}else{
						callback.deliver(info);
					}
					break;

				// For any other ChangeType the caller's callback is never invoked.
				default:
					break;
				}
			}
		}
		
	}
	
}
