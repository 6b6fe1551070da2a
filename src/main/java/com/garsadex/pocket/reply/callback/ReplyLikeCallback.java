/*
 * Sends a like or unlike for a reply and applies the server's answer locally. The inherited result
 * field holds LikeParams, which carry the reply and the like state to send. onCompleted issues the
 * setLike request with this object as its callback. onSuccess updates or deletes local rows by
 * module and notification id, depending on whether the operation is CREATE or DELETE.
 */
package com.garsadex.pocket.reply.callback;

import com.garsadex.pocket.common.callback.AsyncRequestCallback;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.legwork.dto.ReplyRequests;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.dao.ReplyDaoImpl;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;

import java.io.Serializable;
import java.sql.SQLException;

public class ReplyLikeCallback extends AsyncRequestCallback<ReplyLikeCallback.LikeParams> {

	public ReplyLikeCallback(int protocolCode, FailedRequest.OperateDetailType operateDetailType, LikeParams resultObj) {
		super(protocolCode, operateDetailType, resultObj);
	}

	public ReplyLikeCallback(FailedRequest fr) {
		super(fr);
	}

	@Override
	public <T> void onSuccess(Callback.CallbackInfo<T> info) {
		if (result != null) {
			if (operateDetailType == FailedRequest.OperateDetailType.CREATE) // 当前是新建操作
			{
				// For CREATE, info.data is cast to Long and written as the server id of the rows
				// that match the reply's module and notification id.
				long serverId = (Long) info.data;
				try {
					ReplyDaoImpl.instance.updateServerIdByNotificationId(serverId, result.reply.module,
					        result.reply.notificationId.longValue());
				} catch (SQLException e) {
					// An SQL error is logged, and the local rows keep their previous state.
					AppLogger.error("[ComReplyLikeCallback.callbackSuccess]ImplDaoInstanceFactory.getReplyDao().updateLike异常", e);
				}
			} else if (operateDetailType == FailedRequest.OperateDetailType.DELETE) // 当前是删除操作
			{
				try {
					ReplyDaoImpl.instance.deleteByNotificationId(result.reply.module, result.reply.notificationId.longValue());
				} catch (SQLException e) {
					AppLogger.error("[ComReplyLikeCallback.callbackSuccess]ImplDaoInstanceFactory.getReplyDao().deleteLike异常", e);
				}
			}
		}
	}

	@Override
	public void onCompleted() {
		// result must be non-null here, with its reply, the reply's notificationId and the liked
		// flag set.
		ReplyRequests.setLike(result.reply.module, result.reply.notificationId.longValue(), result.reply.subUid, result.liked, this);
	}

	/**
	 * Parameters for one like operation: reply supplies the module, notification id and subUid,
	 * and liked is the state sent to the server.
	 */
	public static class LikeParams implements Serializable {

		public Reply reply;
		public boolean liked;

	}
}
