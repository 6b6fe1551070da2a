package com.garsadex.pocket.reply.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;

import java.sql.SQLException;

/**
 * Removes the failed request record when the retried request fails with a negative error code.
 */
public class ReplyRetryCallback implements Callback {

	/**
	 * Id of the failed-request record to remove.
	 */
	public int failedId;

	@Override
	public <T> void deliver(CallbackInfo<T> info) {
		if (info.error) {
			// Errors that are not negative keep the record so it can be retried again.
			if (info.errorCode < 0) {
				try {
					FailedRequestManager manager = new FailedRequestManager();
					// Repeats while the delete reports a negative count. A count of zero means no
					// record is left to remove. An SQLException ends the loop.
					int result = manager.deleteRequest(failedId);
					while (result < 0) {
						result = manager.deleteRequest(failedId);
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
}
