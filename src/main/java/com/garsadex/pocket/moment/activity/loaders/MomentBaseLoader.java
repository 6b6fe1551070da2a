/*
 * Base loader for a list of moments. Each start forces a fresh background load, which calls
 * loadResult. Subclasses override loadResult to fetch a MomentListResult and call prepareLines to
 * fill display fields before returning it.
 */
package com.garsadex.pocket.moment.activity.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.garsadex.pocket.moment.vo.MomentLineVo;
import com.garsadex.pocket.moment.vo.MomentListResult;
import com.garsadex.pocket.moment.vo.MomentRequest;

import java.util.List;

public class MomentBaseLoader extends AsyncTaskLoader<MomentListResult> {

	public MomentRequest request;

	public MomentBaseLoader(Context context, MomentRequest request) {
		super(context);
		this.request = request;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		// Runs on every start, so a result from an earlier load is never reused.
		forceLoad();
	}

	@Override
	public MomentListResult loadInBackground() {
		return loadResult();
	}

	public MomentListResult loadResult() {
		return null;
	}

	public void prepareLines(List<MomentLineVo> lines) {
		MomentLineHelper.fillLines(getContext(), lines);
	}

}
