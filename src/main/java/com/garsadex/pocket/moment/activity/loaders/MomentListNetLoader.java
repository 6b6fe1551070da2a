/*
 * Loads a page of moments from the server. A first-page request resets the service's list state
 * first, and a failure comes back inside the result with its error code instead of as null.
 */
package com.garsadex.pocket.moment.activity.loaders;

import android.content.Context;
import android.util.Log;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.moment.service.MomentService;
import com.garsadex.pocket.moment.vo.MomentListResult;
import com.garsadex.pocket.moment.vo.MomentRequest;

public class MomentListNetLoader extends MomentBaseLoader {
	public MomentListNetLoader(Context context, MomentRequest request) {
		super(context, request);
	}

	public void clearCacheIfFirstPage(MomentRequest request) {
		// A fromId of zero or below marks the first page.
		if (request.fromId <= 0) {
			MomentService.resetListState(null);
			MomentService.refreshListState((Callback)null);
		}
	}

	@Override
	public MomentListResult loadResult() {
		Log.i("MomentBaseLoader", " net request:" + request);
		if (request == null) {
			return null;
		}
		clearCacheIfFirstPage(request);
		MomentListResult result = new MomentListResult();

		// onlyMine is sent as 1 or 0, and the filtered flag is sent negated. An unfiltered request
		// sends an empty category, so filtered=false gives true and "".
		Callback.CallbackInfo info = MomentService.queryNetMoments((request.onlyMine ? 1 : 0), request.fromId,request.count,!request.filtered, !request.filtered ? "" : request.category);
		if (info.error) {
			result.error = true;
			result.errorCode = info.errorCode;
		} else {
			result.list = info.dataList;
			prepareLines(result.list);
		}

		return result;
	}
     
	
}
