package com.garsadex.pocket.uin.common.filter;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity.FilterItem;
import com.garsadex.pocket.uin.common.model.ChooserItem;

/**
 * 构造筛选栏
 * 
 */
public class FilterBarFactory {

	/**
	 * 获取年列表筛选条件
	 * 
	 * @param context
	 * @param filterId
	 * @param title
	 * @return
	 */
	public static FilterItem<ChooserItem> createYearFilter(Context context, int filterId,
			String title) {
		FilterItem<ChooserItem> yearFilterItem = new FilterItem<ChooserItem>();
		yearFilterItem.filterId = filterId;
		yearFilterItem.options = TimeFilterOptions.buildYearOptions(context);
		// Both of these modes are ones that createYearRangeFilter and createArrayFilter do not
		// set; those builders keep whatever defaults FilterItem has.
		yearFilterItem.selectionMode = 0;
		yearFilterItem.displayMode = 2;
		// An empty or null title leaves the FilterItem's default title in place.
		if (!TextUtils.isEmpty(title)) {
			yearFilterItem.title = title;
		}
		return fill(yearFilterItem);
	}

	/**
	 * 创建年份筛选器
	 * 
	 * @param context
	 * @param filterId
	 * @param yearCount
	 * @param index
	 * @param showYearof0
	 * @param title
	 * @return
	 */
	public static FilterItem<ChooserItem> createYearRangeFilter(Context context, int filterId,
			int yearCount, int index, boolean showYearof0, String title) {
		FilterItem<ChooserItem> yearFilterItem = new FilterItem<ChooserItem>();
		yearFilterItem.filterId = filterId;
		yearFilterItem.options = TimeFilterOptions.buildYearRange(context, yearCount, index,
				showYearof0);
		yearFilterItem.selectionMode = 0;
		if (!TextUtils.isEmpty(title)) {
			yearFilterItem.title = title;
		}
		return fill(yearFilterItem);
	}

	/**
	 * 获取"仅我负责的，仅我参与的"的筛选条件
	 * 
	 * @param context
	 * @param filterId
	 * @return
	 */
	public static FilterItem<String> createMemberQueryFilter(Context context, int filterId) {
		FilterItem<String> fi = new FilterItem<String>();
		fi.filterId = filterId;
		fi.options = TimeFilterOptions.getQueryAsMemberOptions(context);
		fi.displayMode = 1;
		fi.selectionMode = 0;
		return fill(fi);
	}
	
	/**
	 * 创建本人或下属本人，是否作为 的筛选条件
	 * @param context
	 * @param title
	 * @param selectIndex
	 * @param filterId
	 * @return
	 */
	public static FilterItem<String> createCurrentUserFilter(Context context, String title,int selectIndex, int filterId) {
		FilterItem<String> fi = new FilterItem<String>();
		fi.filterId = filterId;
		fi.options = TimeFilterOptions.getQueryAsMemberOptions(context);
		// Puts the current contact's name at index 1, right after the first option; this depends
		// on the list being resizable.
		fi.options.add(1,ApplicationUtils.getCurrentContact().getName());
		fi.selectAll = true;
		// selectIndex refers to positions in the list after that insert.
		fi.defaultIndex = selectIndex;
		if (!TextUtils.isEmpty(title)) {
			fi.title = title;
		}
		fi.displayMode = 1;
		fi.selectionMode = 0;
		return fill(fi);
	}

	/**
	 * 创建字符串数组筛选条件
	 * 
	 * @param context
	 * @param filterId
	 * @param resId
	 * @param title
	 * @return
	 */
	public static FilterItem<String> createArrayFilter(Context context, int filterId, int resId,
			String title) {
		FilterItem<String> fi = new FilterItem<String>();
		fi.filterId = filterId;
		fi.options = TimeFilterOptions.getStringArrayOptions(context, resId);
		fi.selectionMode = 0;
		if (!TextUtils.isEmpty(title)) {
			fi.title = title;
		}
		return fill(fi);
	}

	/**
	 * 创建自定义筛选条件
	 * @param context
	 * @param filterId
	 * @param title
	 * @return
	 */
	public static FilterItem<String> createCustomFilter(Context context, int filterId, String title) {
		FilterItem<String> fi = new FilterItem<String>();
		fi.filterId = filterId;
		// The custom filter gets no options list here.
		fi.selectionMode = 3;
		fi.displayMode = 3;
		// Unlike the other builders, the title is assigned even when null or empty.
		fi.title = title;
		return fill(fi);
	}

	/**
	 * The list screens (BaseListLNFilterBarActivity) read an item under other names than the
	 * factory sets: the key as itemId/menuId/id, the options as values/choices/items, the title as
	 * defaultText, selectionMode as type, displayMode as mode/itemType, defaultIndex as
	 * selectedIndex and selectAll as needDivider/includeSelf. The factory fills them all.
	 */
	private static <T> FilterItem<T> fill(FilterItem<T> fi) {
		fi.itemId = fi.filterId;
		fi.menuId = fi.filterId;
		fi.id = fi.filterId;
		fi.values = fi.options;
		fi.choices = fi.options;
		fi.items = fi.options;
		fi.defaultText = fi.title;
		fi.type = fi.selectionMode;
		fi.mode = fi.displayMode;
		fi.itemType = fi.displayMode;
		fi.selectedIndex = fi.defaultIndex;
		fi.needDivider = fi.selectAll;
		fi.includeSelf = fi.selectAll;
		return fi;
	}

	/** The search face at the end of the bar; hint is its text. */
	public static FilterItem<String> createSearchItem(Context context, int filterId, String hint) {
		FilterItem<String> fi = createCustomFilter(context, filterId, hint);
		// Position 3 is the search place of the list screens.
		fi.position = 3;
		return fi;
	}
}
