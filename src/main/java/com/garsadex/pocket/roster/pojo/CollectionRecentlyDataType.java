/*
 * Kind of a CollectionRecently entry, stored by constant name in its type column.
 */
package com.garsadex.pocket.roster.pojo;

/**
 * 收藏或最近数据类型
 */
public enum CollectionRecentlyDataType {
	COLLECTION, RECENTLY;
}
