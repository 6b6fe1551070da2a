/*
 * Handles the result of a request that creates a reply. On failure it serializes the reply and
 * stores it with FailedRequestManager as a CREATE request under the reply-create protocol. On
 * success it writes the server id and time from the response into the reply and into its stored
 * row. The reply field must be set before a successful result is delivered.
 */
package com.garsadex.pocket.reply.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.reply.data.ReplyIdPair;
import com.garsadex.pocket.reply.dao.BaseReplyDao;
import com.garsadex.pocket.reply.dao.ReplyDaoImpl;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.vo.ReplyData;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;

import java.io.IOException;
import java.sql.SQLException;

public class ReplyCreateCallback implements Callback {

	public Reply reply;

	@Override
	public <T> void deliver(CallbackInfo<T> info) {
		if (info.error) {
			int protocol = CommonConstants.PROTOCOL_REPLY_CREATE;
			byte[] localContent = null;
			if (reply != null) {
				try {
					// If the reply is null or serialization throws, localContent stays null and
					// nothing is stored.
					localContent = DatabaseUtils.serialize(ReplyData.ReplyConverter.toData(reply));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (localContent != null) {
				try {
					FailedRequestManager manager = new FailedRequestManager();
					// Calls addRequest again until it returns a positive value; besides that, only
					// an SQLException ends the loop.
					long result = manager.addRequest(protocol, FailedRequest.OperateDetailType.CREATE, localContent);
					while (result <= 0) {
						result = manager.addRequest(protocol, FailedRequest.OperateDetailType.CREATE, localContent);
						if (result > 0) {
							break;
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} else {
			// info.data holds the server's answer: firstId becomes the server id, and secondId
			// serves as both the created time and the publish time.
			ReplyIdPair pair = (ReplyIdPair) info.data;
			if (pair != null) {
				reply.setServerId(pair.firstId);
				reply.setCreatedTime(pair.secondId);
				reply.setPublishTime(pair.secondId);
				BaseReplyDao dao = ReplyDaoImpl.instance;
				try {
					// The row is reloaded by local id, so only the three server fields change in
					// the stored copy.
					Reply reply2 = dao.loadReply(reply.getId());
					if (reply2 != null) {
						reply2.setServerId(reply.getServerId());
						reply2.setCreatedTime(reply.getCreatedTime());
						reply2.setPublishTime(reply.getPublishTime());
						long result = dao.update(DaoResolver.daoFor(Reply.class), reply2, reply2);
						while (result <= 0) {
							// Retries while the update reports no rows changed, and stops if the
							// row has since been deleted.
							if (dao.loadReply(reply.getId()) == null) {
								break;
							}
							result = dao.update(DaoResolver.daoFor(Reply.class), reply2, reply2);
							if (result > 0) {
								break;
							}
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
