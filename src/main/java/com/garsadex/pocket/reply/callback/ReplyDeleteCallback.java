/*
 * On a failed request to delete replies, serializes the listing and stores it with
 * FailedRequestManager as a DELETE request under the reply-delete protocol. A successful result
 * needs no work here.
 */
package com.garsadex.pocket.reply.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.reply.data.ReplyListing;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;

import java.io.IOException;
import java.sql.SQLException;

public class ReplyDeleteCallback implements Callback {
	public ReplyListing listing;

	@Override
	public <T> void deliver(CallbackInfo<T> info) {
		if (info.error) {
			int protocol = CommonConstants.PROTOCOL_REPLY_DELETE;
			byte[] localContent = null;
			if (listing != null) {
				try {
					localContent = DatabaseUtils.serialize(listing);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The request is stored even when the listing is null or its serialization fails, in
			// which case its content is null.
			try {
				FailedRequestManager manager = new FailedRequestManager();
				long result = manager.addRequest(protocol, FailedRequest.OperateDetailType.DELETE, localContent);
				// Repeats until addRequest returns a positive value or throws an SQLException.
				while (result <= 0) {
					result = manager.addRequest(protocol, FailedRequest.OperateDetailType.DELETE, localContent);
					if (result > 0) {
						break;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
