/*
 * Handles the result of a request that updates a reply. On failure with a negative code, or on a
 * success that carries a ReplyIdPair, it removes the failed-request record identified by replyId.
 * On success it also copies the server id and time into the reply and into its stored row.
 */
package com.garsadex.pocket.reply.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.reply.data.ReplyIdPair;
import com.garsadex.pocket.reply.dao.BaseReplyDao;
import com.garsadex.pocket.reply.dao.ReplyDaoImpl;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;

import java.sql.SQLException;

public class ReplyUpdateCallback implements Callback {

	public Reply reply;
	/**
	 * Passed to deleteRequest as the failed-request record to remove.
	 */
	public int replyId;

	@Override
	public <T> void deliver(CallbackInfo<T> info) {
		if (info.error) {
			// only negative error codes remove the failed request record
			if (info.errorCode < 0) {
				try {
					FailedRequestManager manager = new FailedRequestManager();
					// Retries the delete once if it does not report a positive count. An
					// SQLException ends the attempt.
					int result = manager.deleteRequest(replyId);
					if (result <= 0) {
						result = manager.deleteRequest(replyId);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} else {
			// A null pair leaves both the failed record and the stored reply unchanged.
			ReplyIdPair pair = (ReplyIdPair) info.data;
			if (pair != null) {
				// delete failed request
				try {
					FailedRequestManager manager = new FailedRequestManager();
					int result = manager.deleteRequest(replyId);
					if (result <= 0) {
						result = manager.deleteRequest(replyId);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// update reply content
				reply.setServerId(pair.firstId);
				reply.setCreatedTime(pair.secondId);
				reply.setPublishTime(pair.secondId);
				BaseReplyDao dao = ReplyDaoImpl.instance;
				try {
					Reply reply2 = dao.findById(Reply.class, reply.getId());
					// The stored row is updated only if its notification id and content still
					// match this reply, so a row whose content differs is left alone.
					if (reply2 != null && reply2.getNotificationId().longValue() == reply.getNotificationId().longValue()
					        && reply2.getContent().equals(reply.getContent())) {
						reply2.setServerId(reply.getServerId());
						reply2.setCreatedTime(reply.getCreatedTime());
						reply2.setPublishTime(reply.getPublishTime());
						long result = ((ReplyDaoImpl) dao).updateReply(DaoResolver.daoFor(Reply.class), reply2, reply2);
						// The update is retried once if updateReply reports no rows changed; a
						// second failure is not retried.
						if (result <= 0) {
							result = ((ReplyDaoImpl) dao).updateReply(DaoResolver.daoFor(Reply.class), reply2, reply2);
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
