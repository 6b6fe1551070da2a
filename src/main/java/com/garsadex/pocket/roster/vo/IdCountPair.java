package com.garsadex.pocket.roster.vo;

/**
 * 记录id 记录数量
 */
public class IdCountPair {
	/**
	 * 记录id
	 */
	public long id;

	/**
	 * 包含的记录数量
	 */
	public int count;
}
