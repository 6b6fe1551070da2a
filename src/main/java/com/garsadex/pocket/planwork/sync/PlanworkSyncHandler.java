/*
 * Builds the PW_SYNC request and handles its reply as a Callback. A good reply is optionally
 * stored through PlanWorkAutoSwitch.saveSync and announced with a PwDateChangeEvent, then passed
 * on to the wrapped callback.
 */
package com.garsadex.pocket.planwork.sync;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.event.PwDateChangeEvent;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.protobuf.PB_PwSyncCtrl;
import com.garsadex.pocket.protobuf.PB_PwSyncReq;
import com.garsadex.pocket.protobuf.PB_PwSyncRsp;

import org.greenrobot.eventbus.EventBus;

/**
 * 排班同步 (PW_SYNC): 请求的生成与应答的处理 (存到本地, 通知排班首页).
 */
public class PlanworkSyncHandler implements Callback {

	private static final String TAG = "PlanworkSyncHandler";
	private final boolean save;
	private final boolean notify;
	private final Callback callback;

	/** save: 存到本地; notify: 通知排班首页刷新; callback 可为 null. */
	public PlanworkSyncHandler(boolean save, boolean notify, Callback callback) {
		this.save = save;
		this.notify = notify;
		this.callback = callback;
	}

	/** 同步今天的排班; clocks 为 true 时连打卡一起. now 只用于日志. */
	public static PB_PwSyncReq buildSyncRequest(boolean clocks, long now) {
		AppLogger.info(TAG, "build sync request at " + now);
		PB_PwSyncCtrl ctrl = new PB_PwSyncCtrl();
		ctrl.clocks = clocks;
		ctrl.server_time = true;
		ctrl.future_days = 0;
		PB_PwSyncReq req = new PB_PwSyncReq();
		req.sync_ctrl = ctrl;
		return req;
	}

	@Override
	public <T> void deliver(CallbackInfo<T> info) {
		if (info != null && !info.error && info.data instanceof PB_PwSyncRsp) {
			PB_PwSyncRsp rsp = (PB_PwSyncRsp) info.data;
			// A reply can carry a negative result even when info.error is false. That case reports
			// the result code through CallbackUtils.errorCallback and returns, so nothing is
			// saved, no event is posted and the wrapped callback never sees this info.
			if (rsp.result != null && rsp.result < 0) {
				CallbackUtils.errorCallback(callback, rsp.result);
				return;
			}
			if (save) PlanWorkAutoSwitch.saveSync(rsp);
			if (notify) EventBus.getDefault().post(new PwDateChangeEvent(false));
		}
		// Every other case reaches here, including errors and non-sync data, which skip the save
		// and the event. A null info is forwarded as is.
		if (callback != null) callback.deliver(info);
	}
}
