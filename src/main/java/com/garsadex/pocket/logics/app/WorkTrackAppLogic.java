/*
 * Shows or hides the servertype 87 app and sets its selected flag from a WorkTrackState fetched in
 * the background. start runs WorkTrackApi.queryState through an AsyncLogic. The result callback
 * stores the state in workTrack and calls notifyListener, and processApps reads workTrack each
 * time it runs.
 */
package com.garsadex.pocket.logics.app;

import android.content.Context;

import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.logics.AsyncLogic;
import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.utils.CollectionUtils2;
import com.garsadex.pocket.utils.FilterUtils.Filter2;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;
import com.garsadex.pocket.worktrack.vo.WorkTrackState;

import java.util.List;

/**
 * <br/> Description: 办公轨迹应用项业务逻辑
 *
 */
public class WorkTrackAppLogic extends AppListLogic {
	
	private WorkTrackState workTrack;

	/**
	 * 配置当前业务逻辑，可以覆写此方法以便提供额外业务逻辑的配置
	 * @see {@link com.garsadex.pocket.logics.BaseLogic#configure()}
	 * @see {@link #chainWorkTrack()}
	 * */
	@Override
	public BaseLogic configure() {
		return chainWorkTrack();
	}
	
	@Override
	public AppListLogic chain() {
		return chainWorkTrack();
	}
	
	/**
	 * @param context
	 * @param listener
	 * @see {@link BaseLogic#BaseLogic(Context, LogicListener)}
	 */
	public WorkTrackAppLogic(Context context, LogicListener listener,
			AppListHolder holder) {
		super(context, listener, holder);
		// The loader shares this logic's context and listener; the fetcher and callback are built
		// once and reused by every start.
		loader = new AsyncLogic<Void, Void, WorkTrackState>(context, listener);
		workTrackFetcher = new AsyncLogic.BackgroundTask<Void, WorkTrackState>() {
			@Override
			public WorkTrackState doInBackground(Object client, Void... param) {
				return WorkTrackApi.queryState();
			}
		};
		workTrackCallback = new AsyncLogic.ResultCallback<WorkTrackState>() {
			@Override
			public void onResult(Object client, WorkTrackState result) {
				workTrack = result;
				notifyListener();
			}
		};
	}
	/** 配置当前业务逻辑 */
	public WorkTrackAppLogic chainWorkTrack() {
		super.chain();
		return this;
	}
	
	private AsyncLogic<Void, Void, WorkTrackState> loader;
	private AsyncLogic.BackgroundTask<Void, WorkTrackState> workTrackFetcher;
	private AsyncLogic.ResultCallback<WorkTrackState> workTrackCallback;
	@Override
	public void start() {
		// With no success callback and parallel false, serial is also false, so the job goes to
		// DEFAULT_EXECUTOR; each call starts a new query whose result overwrites workTrack.
		loader.execute(new AsyncLogic.TaskParams<Void, Void, WorkTrackState>(null,
				workTrackFetcher, workTrackCallback, false));
	}

	@Override
	protected void processApps(List<App> apps) {
		if (apps != null) {
			// 获取应用实体并判断去留
			App app = null;
			// Until a state arrives, workTrack is null, so the app is removed and left unselected.
			if (workTrack == null || !workTrack.enabled) {
				app = CollectionUtils2.remove(apps, new Filter2<App>() {

					@Override
					public boolean matches(App a) {
						return a.builtInAppInfo != null && a.builtInAppInfo.servertype == 87;
					}
					
				});
			}
			// 设置应用项的选中状态
			boolean opened = workTrack != null && workTrack.opened;
			// When nothing was removed, the app still in the list is looked up so that its
			// selected flag can be set.
			if (app == null) {
				app = CollectionUtils2.find(apps, new Filter2<App>() {

					@Override
					public boolean matches(App a) {
						return a.builtInAppInfo != null && a.builtInAppInfo.servertype == 87;
					}
					
				});
			}
			// For example, enabled and opened both true keep the app and mark it selected; opened
			// false clears the mark.
			if (app != null) {
				app.isSelected = opened;
			}
		}
	}
}
