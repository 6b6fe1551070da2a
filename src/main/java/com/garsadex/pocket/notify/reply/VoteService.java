/*
 * Entry point for vote operations, combining network calls with the local vote table. Detail,
 * statistics and info requests run VoteNetService calls on a BackgroundTask and turn an
 * IOException into a connect-error callback. Insert and delete first check the network, then send
 * the request with a VoteDao2.OperationCallback, which copies a successful result into the local
 * database before answering the caller. Local lookups run on a new thread.
 */
package com.garsadex.pocket.notify.reply;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.dao.VoteDao2;
import com.garsadex.pocket.notify.model.ChangeType;
import com.garsadex.pocket.notify.net.VoteNetService;
import com.garsadex.pocket.notify.pojo.Vote;
import com.garsadex.pocket.protobuf.PB_OptionResult;
import com.garsadex.pocket.protobuf.PB_VoteInfoType;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.BackgroundTask;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * 投票service，为本地数据库以及服务器提供接口
 * 
 */
public class VoteService {
	public static final String TAG = VoteService.class.getSimpleName();
	
	/**
	 * 请求投票详情
	 */
	public void sendVoteInfo(final long voteId, final PB_VoteInfoType vt, final int type, final long myid,final int optId,
			final Callback callback) {
		// All arguments are forwarded unchecked.
		new BackgroundTask() {
			@Override
			public void run()  {
				try {
					// An IOException is printed and reported to callback as a connect error.
					VoteNetService.getVoteDetail(voteId, vt, type, myid,optId, callback);
				} catch (IOException e) {
					e.printStackTrace();
					CallbackUtils.connectErrorCallback(callback);
				}
			}
		}.execute();
	}

	/**
	 * 获取投票统计
	 * 
	 * @param id
	 *            投票id
	 * @param callback
	 */
	public void queryStatistics(final long id, final Callback callback) {
		// For an id of 0 or less the error is only logged. The callback is never invoked.
		if (id <= 0) {
			//服务器需要id
			AppLogger.error(TAG, "queryStatistics: serverId <= 0");
		}else{
			new BackgroundTask() {
				@Override
				public void run()  {
					try {
						VoteNetService.getVoteCount(id, callback);
					} catch (IOException e) {
						e.printStackTrace();
						CallbackUtils.connectErrorCallback(callback);
					}
				}
			}.execute();
		}
	}

	/**
	 * 获取投票信息
	 * 
	 * @param id
	 *            投票id
	 * @param callback
	 */
	public void getVoteInfo(final long id, final Callback callback) {
		// Unlike queryStatistics, the request is still sent after an id of 0 or less is logged.
		if (id <= 0) {
			AppLogger.error(TAG, "getVoteInfo: serverId <= 0");
		}
		new BackgroundTask() {
			@Override
			public void run()  {
				try {
					VoteNetService.getVoteInfo(id, callback);
				} catch (IOException e) {
					e.printStackTrace();
					CallbackUtils.connectErrorCallback(callback);
				}
			}
		}.execute();
	}

	/**
	 * 上传投票
	 * 
	 * @param voteId
	 *            投票id
	 * @param optIdList
	 *            选项id列表
	 * @param callback
	 */
	public void uploadVote(final long voteId,final long localId, final List<PB_OptionResult> optIdList, 
			final boolean isAnonymous,final Callback callback) {
		if (voteId <= 0) {
			//服务器需要id
			AppLogger.error(TAG, "uploadVote: serverId <= 0");
		}else{
			// The call is asynchronous, so no IOException is handled here. For a non-positive
			// voteId, the callback is never invoked.
			VoteNetService.updateVoteAsync(voteId,localId, optIdList,isAnonymous, callback);
		}
	}

	/**
	 * 保存投票至服务器
	 * 
	 * @param vote
	 *            提交对象
	 * @param callback
	 *            回调
	 */
	public void insertVote(final Vote vote, final Callback callback) {
		// Network availability is checked before the null checks, so when offline even a null vote
		// or null callback reaches noNetErrorCallback.
		if (!NetChangeReciver.isNetworkAvailable()) {
		  CallbackUtils.noNetErrorCallback(callback);
		  return;
		}
		if (vote == null) {
			AppLogger.error(TAG, "insertVote: vote is null ");
			return;
		}
		if (callback == null) {
			AppLogger.error(TAG, "insertVote: callback is null ");
			return;
		}
		//网络可用，则执行存储至服务器
		VoteDao2.OperationCallback opCallback = new VoteDao2().new OperationCallback();
		opCallback.callback = callback;
		opCallback.operation = ChangeType.INSERT;
		opCallback.vote = vote;
		VoteNetService.saveVoteAsync(vote, opCallback);
	}

	/**
	 * 删除服务器相关投票
	 * 
	 * @param sid
	 *            投票serverId
	 * @param callback
	 *            回调
	 */
	public void deleteVote(final long sid, final Callback callback) {
		if (!NetChangeReciver.isNetworkAvailable()) {
			CallbackUtils.noNetErrorCallback(callback);
			return;
		}
		// A non-positive sid is only logged, and the callback is never invoked.
		if (sid <= 0) {
			AppLogger.error(TAG, "deleteVote: serverId is less than 0 ");
			return;
		}
		if (callback == null) {
			AppLogger.error(TAG, "deleteVote: callback is null ");
			return;
		}
		//网络可用，则执行删除操作
		VoteDao2.OperationCallback opCallback = new VoteDao2().new OperationCallback();
		opCallback.callback = callback;
		opCallback.operation = ChangeType.DELETE;
		opCallback.serverId = sid;
		// When the server reports deleted rows, opCallback removes the local row with the same
		// sid.
		VoteNetService.deleteVoteAsync(sid, opCallback);
	}

	/**
	 * 从本地数据库中查询投票
	 * 
	 * @param serverId
	 *            投票id,唯一值
	 * @param callback
	 *            回调
	 */
	public void getLocalVote(final long serverId, final Callback callback) {
		// A plain Thread is used, so the callback runs on that worker thread. info.data is null
		// when no row matches or serverId is negative, and the error flag keeps its default.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Vote vote = new VoteDao2().queryByServerId(serverId);
					Callback.CallbackInfo<Vote> info = new Callback.CallbackInfo<Vote>();
					info.data = vote;
					callback.deliver(info);
				} catch (SQLException e) {
					CallbackUtils.sqlExceptionErrorCallback(callback);
					AppLogger.error("[getVoteLocale]queryByServerId fail!!!", e);
				}
			}
		}).start();
	}
	
}
