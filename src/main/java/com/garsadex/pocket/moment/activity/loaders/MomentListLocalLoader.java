/*
 * Loads a page of moments from local storage, starting at request.fromId and taking request.count
 * items. It fills their display fields and wraps them in a MomentListResult.
 */
package com.garsadex.pocket.moment.activity.loaders;

import android.content.Context;
import android.util.Log;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.moment.service.MomentService;
import com.garsadex.pocket.moment.vo.MomentLineVo;
import com.garsadex.pocket.moment.vo.MomentListResult;
import com.garsadex.pocket.moment.vo.MomentRequest;

import java.util.List;

public class MomentListLocalLoader extends MomentBaseLoader {

	public MomentListLocalLoader(Context context, MomentRequest request) {
		super(context, request);
	}

	@Override
	public MomentListResult loadResult() {
		Log.i("MomentBaseLoader", " local request:" + request);
		Callback.CallbackInfo info = MomentService.queryLocalMoments(request.fromId, request.count);
		// A failed query returns null here, not a result with error set as the net loader gives.
		if (info.error) {
			return null;
		}
		List<MomentLineVo> lines = info.dataList;
		MomentListResult result = new MomentListResult();
		prepareLines(lines);
		result.list = lines;
		Log.i("MomentBaseLoader", "result:" + lines);
		return result;
	}

}
