/*
 * Base loader for a single moment. Each start forces a background load that calls loadResult,
 * which returns null here and is overridden by subclasses. prepareLine fills the moment's display
 * fields through MomentLineHelper.
 */
package com.garsadex.pocket.moment.activity.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.garsadex.pocket.moment.vo.MomentLineVo;
import com.garsadex.pocket.moment.vo.MomentSingleRequest;
import com.garsadex.pocket.moment.vo.MomentSingleResult;

public class MomentSingleLoader extends AsyncTaskLoader<MomentSingleResult> {

	/**
	 * Read by subclasses in loadResult; it may be null, and both subclasses check for that.
	 */
	public MomentSingleRequest request;
	
	public MomentSingleLoader(Context context, MomentSingleRequest request) {
		super(context);
		this.request = request;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		
		forceLoad();
	}
	
	@Override
	public MomentSingleResult loadInBackground() {
		return loadResult();
	}

	public MomentSingleResult loadResult() {
		return null;
	}
	
	public void prepareLine(MomentLineVo line) {
		MomentLineHelper.fillLine(getContext(), line);
	}

}
