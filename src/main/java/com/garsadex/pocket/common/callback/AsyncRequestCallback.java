/*
 * Wraps an asynchronous request's outcome so failed calls are stored for retry and replays are
 * cleaned up afterwards. A live call (second constructor) keeps the arguments, operation type and
 * detail type. On an error delivery it serializes the arguments and stores them through
 * FailedRequestManager; on success it passes the info to onSuccess. A replay (first constructor)
 * restores the arguments from the stored FailedRequest's bytes. It deletes that record on success
 * or on an error isPermanentError accepts, and otherwise leaves it queued.
 */
package com.garsadex.pocket.common.callback;

import android.support.annotation.NonNull;

import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;

import java.io.IOException;
import java.sql.SQLException;

/**
 *	异步请求过程中用到的回调
 **/

public class AsyncRequestCallback<R> implements Callback {

	/**
	 * 参数传入的 Request 用于重试
	 */
	public AsyncRequestCallback(@NonNull FailedRequest request) {
		fromLive = false;
		failedRequest = request;
		// 对参数反序列化
		byte[] argsraw = request.byteArray;
		try {
			Object args = DatabaseUtils.deserialize(argsraw);
			if (args != null) {
				result = (R) args;
			}
		} catch (Exception e) {
			AppLogger.error("[AsyncRequestCallback]DatabaseUtils.deserialize\u5931\u8d25", e);
			// result is set only after deserialize returns, so it is still null when deserialize
			// threw; the stored record is then dropped from the queue.
			if (result == null) {
				removeFromQueue();
			}
		}
	}

	/**
	 * 用户首次请求时调用的构造方法
	 */
	public AsyncRequestCallback(int type, FailedRequest.OperateDetailType detailType, @NonNull R r) {
		result = r;
		operateType = type;
		operateDetailType = detailType;
		fromLive = true;
	}

	
	@Override
	public <T> void deliver(final CallbackInfo<T> info) {
		try {
			if (fromLive) {
				if (info.error) {
					AppLogger.info("[AsyncRequestCallback.callback]\u5f02\u6b65\u8bf7\u6c42\u5931\u8d25\uff0c\u8fdb\u5165\u5931\u8d25\u961f\u5217, errorCode=" + info.errorCode);
					final int methodType = operateType;
					byte[] bytes = null;

					// 对参数序列化
					if (result != null) {
						try {
							bytes = DatabaseUtils.serialize(result);
						} catch (IOException e) {
							AppLogger.error("[AsyncRequestCallback.callback]DatabaseUtils.serialize\u5931\u8d25", e);
							bytes = null;
						}
					}
					// If serialization failed, bytes stays null and the request is still queued,
					// without its arguments.
					long re = 0;
					// addRequest is called again until it returns a positive value; a SQLException
					// ends the loop, and the failure is only logged.
					try {
						FailedRequestManager failedRequestManager = new FailedRequestManager();
						// 如果该条记录就没有插入成功，就进行反复插入，直到成功为止
						while (re <= 0) {
							re = failedRequestManager.addRequest(methodType, operateDetailType, bytes);
						}
					} catch (final SQLException e) {
						AppLogger.error("[AsyncRequestCallback.callback]service.insertOrUpdate\u5931\u8d25", e);
					}
				} else {
					AppLogger.info("[AsyncRequestCallback.callback]\u5f02\u6b65\u8bf7\u6c42\u6210\u529f");
					onSuccess(info);
				}
			} else {
				if (info.error) {
					AppLogger.info("[AsyncRequestCallback.callback]\u5931\u8d25\u961f\u5217\u91cd\u8bd5\u5931\u8d25, errorCode=" + info.errorCode);
					if (isPermanentError(info.errorCode)) {
						removeFromQueue();
					}
				} else {
					AppLogger.info("[AsyncRequestCallback.callback]\u5f02\u6b65\u8bf7\u6c42\u6210\u529f");
					removeFromQueue();
					onSuccess(info);
				}
			}
		} catch (Exception e) {
			AppLogger.error("[AsyncRequestCallback.callback]\u5f02\u6b65\u8bf7\u6c42\u672a\u77e5\u5f02\u5e38", e);
			// For a live callback failedRequest is null, so this does nothing; for a replay, an
			// unexpected exception drops the stored record.
			removeFromQueue();
		}
	}

	/**
	 * 移除数据库中的准请求
	 */
	protected void removeFromQueue() {
		// removedFromQueue turns repeat calls into no-ops; it is set only after deleteRequest
		// returns without SQLException, so a failed delete can be tried again.
		if (failedRequest != null && !removedFromQueue) {
			AppLogger.info("[AsyncRequestCallback.delete]\u79fb\u9664\u5931\u8d25\u961f\u5217, request=" + failedRequest);
			try {
				FailedRequestManager failedRequestManager = new FailedRequestManager();
				// 删除一次：记录已不在时返回 0，不再重复
				failedRequestManager.deleteRequest(failedRequest.id);
				removedFromQueue = true;
			} catch (SQLException e) {
				AppLogger.error("[AsyncRequestCallback.callback]service.delete\u5f02\u5e38", e);
			}
		}
	}

	/**
	 * 异步请求成功(或者重试成功的)回调
	 */
	public <T> void onSuccess(final CallbackInfo<T> info) {

	}

	public void onCompleted() {
	}

	public boolean isPermanentError(int errorCode) {
		// Negative codes, such as -1, drop the stored record; zero or positive codes, such as 500,
		// leave it queued for another retry.
		return errorCode < 0;
	}

	protected R result;
	protected FailedRequest failedRequest;

	protected boolean fromLive;
	private boolean removedFromQueue;
	protected int operateType;
	protected FailedRequest.OperateDetailType operateDetailType;
}
