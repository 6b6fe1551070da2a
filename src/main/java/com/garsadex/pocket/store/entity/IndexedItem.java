/*
 * Pairs display values with sort positions. buildIndexedList gives each selected value the
 * position it holds among a map's values, or a position after all of them if it is absent, and
 * sortByIndex orders the list by that position with nulls last.
 */
package com.garsadex.pocket.store.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 带索引的对象，一般用于表示带排序功能的对象
 */
public class IndexedItem {
	//排序用的索引
	public int index;

	//在映射中对应的key，不在映射中时为空
	public String key;

	//对应的值
	public String value;

	public IndexedItem(int i, String key, String v) {
		index = i;
		this.key = key;
		value = v;
	}

	public IndexedItem(int i, String v) {
		index = i;
		value = v;
	}

	/**
	 * 简单构建带相应索引值的容器
	 */
	public static List<IndexedItem> buildIndexedList(Context ctx, Collection<String> selectedPermissions, LinkedHashMap<String, String> allPermissions) {
		// A null selection returns null, and allPermissions must be non-null. With values [A, B,
		// C] and selection [C, X, A, Y], the items get indices 2, 3, 0 and 4, so sorting gives A,
		// C, X, Y. Absent values keep a null key, and a value repeated in the map matches its
		// first position.
		if (selectedPermissions == null) return null;
		List<String> allPermissionsStrings = new ArrayList<String>(allPermissions.values());
		List<String> keys = new ArrayList<String>(allPermissions.keySet());
		
		int index = allPermissionsStrings.size();

		List<IndexedItem> indexedList = new ArrayList<IndexedItem>();
		//遍历权限数组，将权限按对应位置插入indexedList
		for (String perm : selectedPermissions) {
			int i = allPermissionsStrings.indexOf(perm);
			IndexedItem item;
			if (i < 0) {
				//菜单中不存在的权限，放到最后面
				item = new IndexedItem(index, perm);
				index++;
			} else {
				item = new IndexedItem(i, keys.get(i), perm);
			}

			indexedList.add(item);
		}

		return indexedList;
	}

	/**
	 * 按照带索引对象的index字段进行排序
	 */
	public static void sortByIndex(List<IndexedItem> indexedList) {
		if (indexedList == null) return;
		Collections.sort(indexedList, new IndexComparator());
	}

	private static class IndexComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareByIndex((IndexedItem) o1, (IndexedItem) o2);
		}

		public int compareByIndex(IndexedItem lhs, IndexedItem rhs) {
			if (lhs == null && rhs == null) return 0;
			else if (lhs == null) return 1;
			else if (rhs == null) return -1;

			return lhs.index - rhs.index;
		}
	}
}
