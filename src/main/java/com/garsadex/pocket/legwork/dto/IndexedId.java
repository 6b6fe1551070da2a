/*
 * Pairs an int index with a long id, both set by the constructor.
 */
package com.garsadex.pocket.legwork.dto;

/**
 * 带索引的ID
 */
public class IndexedId {
	/**
	 * 索引
	 */
	public int index;
	/**
	 * ID
	 */
	public long id;

	public IndexedId(int index, long id) {
		this.index = index;
		this.id = id;
	}
}
