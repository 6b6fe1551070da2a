/*
 * Keeps one mutable list of App objects, refilled by copying in setApps, with a lazily created
 * shared instance.
 */
package com.garsadex.pocket.logics.app;

import com.garsadex.pocket.app.pojo.App;

import java.util.ArrayList;
import java.util.List;

/**
 * <br/> Description: 应用实体列表包装类，用于保存应用列表
 *
 */
public class AppListHolder {
	
	private List<App> apps = new ArrayList<App>();

	private AppListHolder() {}
	
	/** 创建一个应用实体列表包装对象 */
	public static AppListHolder create() {
		return new AppListHolder();
	}
	
	public void setApps(List<App> apps) {
		synchronized (this.apps) {
			// Clearing and then copying under the list's lock replaces the contents; a null
			// argument makes addAll throw.
			this.apps.clear();
			this.apps.addAll(apps);
		}
	}
	
	public List<App> getApps() {
		// Returns the live internal list, not a copy.
		return apps;
	}

	private static AppListHolder instance;

	/** The holder shared by the app screens. */
	public static synchronized AppListHolder getInstance() {
		if (instance == null) {
			instance = create();
		}
		return instance;
	}
}
