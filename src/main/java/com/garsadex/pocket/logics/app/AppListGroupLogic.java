/*
 * Coordinates several AppListLogic instances over a shared AppListHolder. The group registers
 * itself as each member's finish listener. When any member finishes, the holder's list is copied,
 * run through every member's processApps in set order, and passed to the AppsCallback.
 */
package com.garsadex.pocket.logics.app;

import android.content.Context;

import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * <br/> Description: 应用项过滤业务逻辑结合包，用于收集、封装各种应用项处理业务逻辑
 *
 */
public class AppListGroupLogic extends BaseLogic implements AppListLogic.OnFinishedListener {

	private AppListHolder appHolder;
	
	/** 配置当前业务流程 */
	public AppListGroupLogic chainGroup() {
		super.configure();
		return this;
	}
	
	@Override
	public BaseLogic configure() {
		return chainGroup();
	}
	
	/**
	 * @param context
	 * @param listener
	 * @see {@link BaseLogic#BaseLogic(Context, LogicListener)}
	 */
	public AppListGroupLogic(Context context, LogicListener listener,
			Collection<AppListLogic> logics,
			AppListHolder holder) {
		super(context, listener);
		
		appHolder = holder;
		
		// Drops duplicate logics but keeps the given order, which sets the order in which members
		// filter.
		appLogics = new LinkedHashSet<AppListLogic>();
		if (logics != null) {
			appLogics.addAll(logics);
		}
		for (AppListLogic logic : appLogics) {
			// Overwrites any finish listener the logic had, since AppListLogic holds only one.
			logic.setListener(this);
		}
	}
	
	private Set<AppListLogic> appLogics;
	
	private AppsCallback callback;
	/** 设置应用项处理完毕之后的回调 */
	public AppListGroupLogic setCallback(AppsCallback callback) {
		this.callback = callback;
		return this;
	}
	
	/** 触发所有已经添加的应用项业务逻辑执行 */
	public void startAll() {
		for (AppListLogic logic : appLogics) {
			logic.start();
		}
	}
	
	/** 触发所有应用项以指定的应用项集执行 */
	public void dispatchApps(List<App> apps) {
		// setApps copies the elements, so the holder keeps the unfiltered list while members edit
		// the list passed in.
		appHolder.setApps(apps);
		for (AppListLogic logic : appLogics) {
			logic.loadApps(apps);
		}
	}
	
	@Override
	public void onFinished(AppListLogic logic) {
		// Filtering a fresh copy leaves the holder untouched: with 10 stored apps and one removed,
		// the callback gets 9 and the holder still has 10.
		ArrayList<App> apps = new ArrayList<App>(appHolder.getApps());
		for (AppListLogic l : appLogics) {
			l.loadApps(apps);
		}
		if (callback != null) {
			callback.onApps(apps);
		}
	}
	
	/** 通知此逻辑组合所有应用项逻辑都已经执行完毕 */
	public static interface AppsCallback {
		public void onApps(List<App> apps);
	}
}
