/*
 * Holds optional id bounds, optional counts and a result limit.
 */
package com.garsadex.pocket.roster.vo;

/**
 * Description:联系人按id范围过滤器
 *
 */
public class ContactIdRangeFilter {

	public Long lowerId;

	public Long upperId;

	public Integer lowerCount;

	public Integer upperCount;

	public int limit;

}
