/*
 * Replays one stored clock request: onCompleted parses the saved bytes back into PB_PwClockReq and
 * resubmits its clock with this object as the callback, and deliver then decides from the outcome
 * whether the stored request is deleted.
 */
package com.garsadex.pocket.planwork.callback;

import android.util.Log;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.protobuf.PB_PwClockReq;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.sql.SQLException;

/**
 * 重试发送失败的排班打卡: 存下的请求为 PB_PwClockReq. 成功或服务端拒绝 (错误码小于0) 后删去存下的请求,
 * 其它错误时留待下次重试.
 */
public class PlanWorkSignInCallback implements Callback {

	private static final String TAG = "PlanWorkSignInCallback";
	private final FailedRequest request;

	public PlanWorkSignInCallback(FailedRequest request) {
		this.request = request;
	}

	/** 重新发送. */
	public void onCompleted() throws IOException {
		if (request == null || request.byteArray == null) return;
		PB_PwClockReq req = new Wire().parseFrom(request.byteArray, PB_PwClockReq.class);
		// A parsed request without a clock is deleted right away rather than kept for another
		// retry.
		if (req == null || req.clock == null) {
			delete();
			return;
		}
		PlanWorkAutoSwitch.submitClock(req.clock, this);
	}

	@Override
	public <T> void deliver(CallbackInfo<T> info) {
		// A null info is treated like success. For example, errorCode -3 deletes the request,
		// while errorCode 5 keeps it and only logs.
		if (info == null || !info.error || info.errorCode < 0) {
			delete();
		} else {
			AppLogger.info(TAG, "retry sign in failed: " + info.errorCode);
		}
	}

	private void delete() {
		try {
			new FailedRequestManager().deleteRequest(request.id);
		} catch (SQLException e) {
			AppLogger.error(TAG, Log.getStackTraceString(e));
		}
	}
}
