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
		return yearFilterItem;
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
		return yearFilterItem;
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
		return fi;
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
		return fi;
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
		return fi;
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
		return fi;
	}

}
