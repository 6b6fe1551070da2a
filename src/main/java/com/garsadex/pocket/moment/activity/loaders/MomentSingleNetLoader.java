/*
 * Fetches one moment by id from the server. A failure is reported through the result's error and
 * errorCode, while success carries the moment with its display fields filled. Only a null request
 * yields null.
 */
package com.garsadex.pocket.moment.activity.loaders;

import android.content.Context;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.moment.service.MomentService;
import com.garsadex.pocket.moment.vo.MomentLineVo;
import com.garsadex.pocket.moment.vo.MomentSingleRequest;
import com.garsadex.pocket.moment.vo.MomentSingleResult;

public class MomentSingleNetLoader extends MomentSingleLoader {

	public MomentSingleNetLoader(Context context, MomentSingleRequest request) {
		super(context, request);
	}
	@Override
	public MomentSingleResult loadResult() {
		
		if (request == null) {
			return null;
		}
		
		Callback.CallbackInfo info = MomentService.queryNetMoment(request.momentId);
		
		MomentSingleResult result = new MomentSingleResult();
		if (info.error) {
			// info.error is true on this branch, so this simply marks the result as failed.
			result.error = info.error;
			result.errorCode = info.errorCode;
		} else {
			result.moment = (MomentLineVo) info.data;
			prepareLine(result.moment);
		}
		
		return result;
	}

}
