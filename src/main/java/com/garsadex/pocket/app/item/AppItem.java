/*
 * Wraps each App as a list row with grouping flags. Building an item also edits the App: empty
 * names and descriptions of built-in apps are filled from AppResources by servertype, and
 * className is trimmed and never left null.
 */
package com.garsadex.pocket.app.item;

import android.text.TextUtils;

import com.garsadex.pocket.app.common.AppResources;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * app列表项
 */
public class AppItem {
	/** app */
	public App app;
	/** 位置 */
	public int position;
	/** 是否为分组头 */
	public boolean isGroupHead;
	/** 排序字段 */
	public long sortNo;
	/** 作为分组的字段 */
	public String className;
	/** 特殊应用（servertype为85或152的内置应用） */
	public boolean isSpecial;

	/**
	 * app must not be null since app.no is read at once; sortNo is a copy taken at build time.
	 */
	public AppItem(App app) {
		this.app = app;
		position = 0;
		isGroupHead = false;
		sortNo = app.no;
		className = app.className;
		// 如果appName或者appDesc为空，按servertype动态填充
		if (app.appType == App.AppType.BUILTIN && app.builtInAppInfo != null) {
			String appName = AppResources.getAppName((short) app.builtInAppInfo.servertype);
			String appDesc = AppResources.getAppDesc(app.builtInAppInfo.servertype);
			if (TextUtils.isEmpty(app.appName)) {
				app.appName = appName;
			}
			if (TextUtils.isEmpty(app.appDesc)) {
				app.appDesc = appDesc;
			}
		}
		// 如果应用分类为空，置为空串
		if (app.className == null) {
			app.className = "";
		} else {
			app.className = app.className.trim();
		}

	}

	public static class AppItemBuilder {
		public static List<AppItem> buildItems(List<App> appList) {

			List<AppItem> items = new ArrayList<AppItem>();
			if (CollectionUtils.isNotEmpty(appList)) {
				int i = 0;
				for (App app : appList) {
					AppItem item = new AppItem(app);
					items.add(item);
					// A head starts whenever className differs from the previous item's, so input
					// must already be grouped: classes A, A, B, A give heads at 0, 2 and 3. equals
					// relies on the constructor having replaced a null className with an empty
					// string.
					if (i == 0 || !items.get(i).app.className.equals(items.get(i - 1).app.className)) {
						item.isGroupHead = true;
					}
					if (app.builtInAppInfo != null) {
						if (app.builtInAppInfo.servertype == 85
								|| app.builtInAppInfo.servertype == 152) {
							item.isSpecial = true;
						}
					}
					i++;
				}
			}
			return items;
		}
	}
}
