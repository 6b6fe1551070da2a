package com.garsadex.pocket.planwork.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.vo.PwShiftGroupVo;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;

import java.util.List;

/**
 * 班次列表与班次的增删改.
 * 这些请求的协议码不在 ProtocolCodes 中, 所以同 PlanWorkAutoSwitch 一样以失败 (ErrorCodes.DEFAULT_ERROR) 返回并记下日志.
 */
public class PwMonthDataLoader {

	private static final String TAG = "PwMonthDataLoader";

	private static <T> Callback.CallbackInfo<T> unsupported(String what) {
		AppLogger.warn(TAG, "planwork " + what + ": no protocol code for this request");
		Callback.CallbackInfo<T> info = new Callback.CallbackInfo<T>();
		info.error = true;
		info.errorCode = ErrorCodes.DEFAULT_ERROR;
		return info;
	}

	private static void unsupported(String what, Callback callback) {
		Callback.CallbackInfo<Object> info = unsupported(what);
		CallbackUtils.errorCallback(callback, info.errorCode);
	}

	/** 班次列表 (data 为 ArrayList&lt;PwShiftLinkVo&gt;), 从 lastId 之后取 count 个, 0 为全部. */
	public static <T> Callback.CallbackInfo<T> load(long lastId, int count) {
		return unsupported("load shifts");
	}

	public static void createShift(List<PwShiftGroupVo> shiftGroups, Callback callback) {
		unsupported("create shift", callback);
	}

	public static void updateShift(PwShiftLinkVo shift, Callback callback) {
		unsupported("update shift", callback);
	}

	public static void deleteShift(long serverId, Callback callback) {
		unsupported("delete shift", callback);
	}

	public static void queryShiftUsed(long serverId, Callback callback) {
		unsupported("query shift used", callback);
	}
}
