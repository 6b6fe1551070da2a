/*
 * Turns a related-schedule sync response into a list of ScheduleVo for the wrapped callback.
 * Errors pass through unchanged and a missing response is reported as a stream error. Otherwise
 * the valid and invalid server lists are converted, combined by
 * ScheduleServiceHelper.buildScheduleVos and delivered as success.
 */
package com.garsadex.pocket.schedule.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.protobuf.PB_SdRelateSynRsp;
import com.garsadex.pocket.schedule.helper.ScheduleServiceHelper;
import com.garsadex.pocket.schedule.transform.ScheduleTransform;
import com.garsadex.pocket.schedule.vo.ScheduleVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户日程列表请求回调
 */
public class ScheduleCustomListCallback extends NoopCallback {

	final String tag = "ScheduleCustomListCallback";

	public Callback callback;

	public ScheduleCustomListCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public <T> void deliver(Callback.CallbackInfo<T> ci) {
		if (ci.error) {
			callback.deliver(ci);
		} else {
			PB_SdRelateSynRsp response = (PB_SdRelateSynRsp) ci.data;
			if (response == null) {
				CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
			} else {
				// A missing list becomes an empty one, so buildScheduleVos always receives two
				// non-null lists.
				List validList = (response.valid_sd_infos != null) ? ScheduleTransform
						.fromSdInfoList(response.valid_sd_infos, null) : new ArrayList<>();

				List inValidList = (response.invalid_sd_infos != null) ? ScheduleTransform.fromSdInfoList(
						response.invalid_sd_infos, null) : new ArrayList<>();

				// 构造vo列表
				List<ScheduleVo> voResult = ScheduleServiceHelper.buildScheduleVos(
						validList, inValidList);
				
				CallbackUtils.successCallback(callback, voResult);
			}
		}
	}

}
