package com.garsadex.pocket.roster.vo;

/**
 * 代表联系人数量的vo
 */
public class ContactCountVo {

	/**
	 * 联系人数量
	 */
	public int count;
}
