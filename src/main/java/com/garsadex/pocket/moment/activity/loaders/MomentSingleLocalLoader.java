/*
 * Reads one moment by id from local storage and returns it with its display fields filled. It
 * returns null when the request is null, the query fails or no moment is found.
 */
package com.garsadex.pocket.moment.activity.loaders;

import android.content.Context;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.moment.service.MomentService;
import com.garsadex.pocket.moment.vo.MomentLineVo;
import com.garsadex.pocket.moment.vo.MomentSingleRequest;
import com.garsadex.pocket.moment.vo.MomentSingleResult;

public class MomentSingleLocalLoader extends MomentSingleLoader {

	public MomentSingleLocalLoader(Context context, MomentSingleRequest request) {
		super(context, request);
	}

	@Override
	public MomentSingleResult loadResult() {
		
		if (request == null) {
			return null;
		}
		
		Callback.CallbackInfo info = MomentService.queryLocalMoment(request.momentId);
		if (info.error) {
			return null;
		}
		MomentLineVo line = (MomentLineVo) info.data;
		if (line == null) {
			return null;
		}
		
		// Filled only after the null check, because fillLine dereferences the line.
		prepareLine(line);
		
		MomentSingleResult result = new MomentSingleResult();
		result.moment = line;
		return result;
	}

}
