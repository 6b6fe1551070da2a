/*
 * Deletes the stored failed request named by requestId when the call succeeds, or when it fails
 * with a negative error code; non-negative error codes leave the row stored.
 */
package com.garsadex.pocket.requestfailed.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;

import java.sql.SQLException;

public class ClearFailedRequestCallback implements Callback {

	public int requestId;

	/**
	 * Deletes the stored request; an absent row (zero rows deleted) ends the loop.
	 */
	private void deleteRequest() {
		FailedRequestManager manager = new FailedRequestManager();
		try {
			int result = 0;
			do {
				result = manager.deleteRequest(requestId);
			} while (result < 0);
		} catch (SQLException e) {
			// The SQLException is only printed, so the row may remain.
			e.printStackTrace();
		}
	}

	@Override
	public <T> void deliver(CallbackInfo<T> info) {
		if (info.error) {
			if (info.errorCode < 0) {
				deleteRequest();
			}
		} else {
			deleteRequest();
		}
	}
}
